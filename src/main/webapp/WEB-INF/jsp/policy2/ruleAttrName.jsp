<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%!
	static final String[] RECOMMENDED = { "exe", "com", "bat", "pif", "scr", "vbs", "js" };
	static final String[] COMMONS = { "doc", "xls", "ppt", "pdf", "zip", "txt" };
%>
<html><head><title>Attachment name or extension</title></head>
<body>
<h1>Attachment name or extension</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrNameSave">
  <label><html:radio property="matchMethod" value="0"/> Matches a selected name</label>
  <label><html:radio property="matchMethod" value="1"/> Matches none of the selected names</label><br/>
  <fieldset><legend>Recommended</legend>
<% for (int i = 0; i < RECOMMENDED.length; i++) { %>
    <label><html:multibox property="recommended" value="<%= RECOMMENDED[i] %>"/> <%= RECOMMENDED[i] %></label>
<% } %>
  </fieldset>
  <fieldset><legend>Common</legend>
<% for (int i = 0; i < COMMONS.length; i++) { %>
    <label><html:multibox property="commons" value="<%= COMMONS[i] %>"/> <%= COMMONS[i] %></label>
<% } %>
  </fieldset>
  <label><html:checkbox property="includeUserList"/> These names (separated by ";" or lines)</label>
<logic:present name="manualName" scope="request">
  <textarea name="manualName"><bean:write name="manualName" scope="request"/></textarea><br/>
</logic:present>
<logic:notPresent name="manualName" scope="request">
  <html:textarea property="manualName"/><br/>
</logic:notPresent>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
<html:form action="/ruleAttrNameImport">
  <html:hidden property="manualName"/>
  <html:submit value="Import names"/>
</html:form>
</body></html>
