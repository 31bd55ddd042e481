<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>End-user quarantine</title></head>
<body>
<h1>Quarantined messages</h1>
<p>Logged on as <bean:write name="userObject" property="userName" scope="session"/></p>
<p>Mail addresses:
<logic:iterate id="mail" name="userObject" property="emails" scope="session"><bean:write name="mail"/> </logic:iterate></p>
<logic:present name="isDlMaintain" scope="session">
<p>Maintaining this distribution list (applied for by <bean:write name="submitter" scope="session"/>).</p>
</logic:present>
<h2>Distribution list</h2>
<logic:present name="import_error"><p class="error"><bean:write name="import_error"/></p></logic:present>
<form action="euqDlApply.imss" method="post">
  Distribution list address: <input type="text" name="distributionList"/>
  <input type="submit" value="Apply for an authentication code"/>
</form>
</body></html>
