<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%!
	static final String[][] GROUPS = {
		{ "audioList", "Audio", "audio/mpeg", "audio/x-wav", "audio/midi" },
		{ "MIMEDocList", "Documents", "application/msword", "application/pdf", "application/vnd.ms-excel", "text/html" },
		{ "MIMEImgList", "Images", "image/gif", "image/jpeg", "image/png" },
		{ "videoList", "Video", "video/mpeg", "video/quicktime", "video/x-msvideo" } };
%>
<html><head><title>Attachment MIME content type</title></head>
<body>
<h1>Attachment MIME content type</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrMIMESave">
  <label><html:radio property="matchMethod" value="0"/> Matches a selected type</label>
  <label><html:radio property="matchMethod" value="1"/> Matches none of the selected types</label><br/>
<% for (int g = 0; g < GROUPS.length; g++) { %>
  <fieldset><legend><%= GROUPS[g][1] %></legend>
<%   for (int i = 2; i < GROUPS[g].length; i++) { String v = GROUPS[g][i]; %>
    <label><html:multibox property="<%= GROUPS[g][0] %>" value="<%= v %>"/> <%= v %></label>
<%   } %>
  </fieldset>
<% } %>
  <label><html:checkbox property="includeOtherMIME"/> Other types</label>
  <html:textarea property="otherMIMEType"/><br/>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
