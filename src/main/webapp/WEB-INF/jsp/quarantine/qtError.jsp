<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%
	String kind = request.getParameter("kind");
	String sfx = "A".equals(kind) ? "_A" : "P".equals(kind) ? "_P" : "";
%>
<html><head><title>Message query</title></head>
<body>
<% if (request.getAttribute("saveErr") != null) { %><p class="error"><bean:write name="saveErr"/></p><% } %>
<p><a href="goPageQtQuery<%= sfx %>.imss?page=current">Back to the list</a></p>
</body></html>
