<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<html><head><title>Policy error</title></head>
<body>
<h1>The rule could not be read</h1>
<% Object msg = request.getAttribute("errorMsg"); %>
<p class="error"><%= msg == null ? "The stored rule is missing or could not be read." : StringEscapeUtils.escapeHtml(msg.toString()) %></p>
<p><a href="policyList.imss">Rule list</a></p>
</body></html>
