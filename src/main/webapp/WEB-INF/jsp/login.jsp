<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html><head><title>Log on</title></head>
<body>
<h1>Log on</h1>
<html:errors/>
<form action="login.imss" method="post">
  User name: <input type="text" name="userName"/><br/>
  Password: <input type="password" name="password"/><br/>
  <input type="submit" value="Log On"/>
</form>
</body></html>
