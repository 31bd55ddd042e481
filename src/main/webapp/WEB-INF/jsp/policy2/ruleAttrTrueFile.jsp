<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%!
	static final String[][] GROUPS = {
		{ "exeList", "Executables", "EXE", "COM", "ELF", "MSI" },
		{ "docList", "Documents", "DOC", "XLS", "PPT", "PDF", "RTF" },
		{ "imageList", "Images", "GIF", "JPEG", "PNG", "BMP" },
		{ "mediaList", "Media", "MP3", "WAV", "AVI", "MPEG" },
		{ "compressList", "Compressed", "ZIP", "RAR", "GZIP", "ARJ" } };
%>
<html><head><title>Attachment true file type</title></head>
<body>
<h1>Attachment true file type</h1>
<html:form action="/ruleAttrTrueFileSave">
  <label><html:radio property="matchMethod" value="0"/> Matches a selected type</label>
  <label><html:radio property="matchMethod" value="1"/> Matches none of the selected types</label><br/>
<% for (int g = 0; g < GROUPS.length; g++) { %>
  <fieldset><legend><%= GROUPS[g][1] %></legend>
<%   for (int i = 2; i < GROUPS[g].length; i++) { String v = GROUPS[g][i]; %>
    <label><html:multibox property="<%= GROUPS[g][0] %>" value="<%= v %>"/> <%= v %></label>
<%   } %>
  </fieldset>
<% } %>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
