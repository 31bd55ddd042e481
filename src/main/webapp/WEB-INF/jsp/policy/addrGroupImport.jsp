<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%!	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); } %>
<html><head><title>Import addresses</title></head>
<body>
<h1>Import addresses into the group</h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error"><%= h(request.getAttribute("errorMsg")) %></p><% } %>
<% String url = (String) request.getAttribute("actionURL"); %>
<form action="<%= url == null ? "/ruleAddrGroupImportSave.imss" : h(url) %>" method="post" enctype="multipart/form-data">
File (one address per line): <input type="file" name="importFilePath"/><br/>
<input type="radio" name="importMergeType" value="merge" checked="checked"/> Add to the list
<input type="radio" name="importMergeType" value="overwrite"/> Replace the list<br/>
<input type="submit" value="Import"/></form>
<p><a href="addrGroupContent.imss">Back</a></p>
</body></html>
