<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="com.pelsavio.imss.ui.framework.UIStates" %>
<%!
	static final String[] AREAS = { "Subject", "Body", "Header", "Attachment content" };
	static final String[] HEADERS = { "From", "To", "Cc", "Subject" };
%>
<% int type = UIStates.getInstance(request).getKeywordType(); %>
<html><head><title>Keywords</title></head>
<body>
<h1><%= type >= 0 && type < AREAS.length ? AREAS[type] : "" %> keywords</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrKeywordSave">
<% if (type == 2) { %>
  Headers:
<%   for (int i = 0; i < HEADERS.length; i++) { %>
  <label><html:multibox property="selectedHeaderType" value="<%= HEADERS[i] %>"/> <%= HEADERS[i] %></label>
<%   } %>
  other: <html:text property="otherHeader"/><br/>
<% } %>
  Available:
  <select name="selectedKeywordList" id="available" multiple="multiple" size="8">
  <logic:present name="ruleKeywordList">
  <logic:iterate id="k" name="ruleKeywordList" type="com.pelsavio.imss.ui.modelobjects.policy.Keyword">
    <option value="<bean:write name="k" property="id"/>"><bean:write name="k" property="name"/></option>
  </logic:iterate>
  </logic:present>
  </select>
  <input type="submit" formaction="ruleAttrKeywordAdd.imss" value="Add"/>
  <input type="submit" formaction="ruleAttrKeywordCreate.imss" value="New"/>
  <input type="submit" formaction="ruleAttrKeywordEdit.imss" value="Edit"/>
  <input type="submit" formaction="ruleAttrKeywordCopy.imss" value="Copy"/>
  <input type="submit" formaction="ruleAttrKeywordDelete.imss" value="Delete"/><br/>
  Chosen:
  <select name="selectedChoosedKeyword" id="chosen" multiple="multiple" size="8">
  <logic:present name="ruleKeywordChoosed">
  <logic:iterate id="k" name="ruleKeywordChoosed" type="com.pelsavio.imss.ui.modelobjects.policy.Keyword">
    <option value="<bean:write name="k" property="id"/>"><bean:write name="k" property="name"/></option>
  </logic:iterate>
  </logic:present>
  </select>
  <input type="submit" formaction="ruleAttrKeywordRemove.imss" value="Remove"/><br/>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
