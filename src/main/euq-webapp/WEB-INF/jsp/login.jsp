<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html><head><title>End-user quarantine: log on</title></head>
<body>
<h1>End-user quarantine: log on</h1>
<html:errors/>
<form action="login.imss" method="post">
  User name or e-mail address: <input type="text" name="userid"/><br/>
  Password: <input type="password" name="password"/><br/>
  <input type="submit" value="Log On"/>
</form>
</body></html>
