<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Session ended</title></head>
<body>
<p>Your session has ended. <a href="loginPage.imss" target="_top">Log on again</a>.</p>
</body></html>
