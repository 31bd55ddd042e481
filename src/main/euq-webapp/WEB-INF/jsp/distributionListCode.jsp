<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Distribution list: authentication code</title></head>
<body>
<h1>Distribution list <logic:present name="distributionList" scope="session"><bean:write name="distributionList" property="userName" scope="session"/></logic:present></h1>
<p>An authentication code was sent to the distribution list. Enter it to maintain the list's quarantine.</p>
<logic:present name="import_error"><p class="error"><bean:write name="import_error"/></p></logic:present>
<form action="euqDlLogin.imss" method="post">
  Authentication code: <input type="text" name="authenticationCode"/>
  <input type="submit" value="Log On"/>
</form>
<logic:present name="isOthersMaintain"><logic:equal name="isOthersMaintain" value="true">
<form action="euqDlKick.imss" method="post">
  Authentication code: <input type="text" name="authenticationCode"/>
  <input type="submit" value="Log On and end the other session"/>
</form>
</logic:equal></logic:present>
</body></html>
