<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html><head><title>Database connections</title></head>
<body>
<h1>Database connections</h1>
<html:errors/>
<logic:present name="saveErr"><logic:notEqual name="saveErr" value="1"><p class="error"><bean:write name="saveErr"/></p></logic:notEqual>
<logic:equal name="saveErr" value="1"><p>The settings were saved.</p></logic:equal></logic:present>
<p>Admin database: <bean:write name="dbType" ignore="true"/> on <bean:write name="server" ignore="true"/>,
  user <bean:write name="username" ignore="true"/></p>
<h2>EUQ databases</h2>
<form action="delEuqDB.imss" method="post">
<table>
<tr><th></th><th>Server</th><th>Port</th><th>Database</th><th>User</th></tr>
<logic:present name="connEuqDBList" scope="session">
<logic:iterate id="db" name="connEuqDBList" scope="session">
<tr><td><input type="checkbox" name="selectedEuqDB" value="<bean:write name="db" property="id"/>"/></td>
<td><a href="initUpdEuqDBFrame.imss?id=<bean:write name="db" property="id"/>"><bean:write name="db" property="server"/></a></td>
<td><bean:write name="db" property="port"/></td><td><bean:write name="db" property="dbName"/></td>
<td><bean:write name="db" property="username"/></td></tr>
</logic:iterate>
</logic:present>
</table>
<input type="submit" value="Delete"/>
</form>
<a href="initAddEuqDBFrame.imss">Add</a>
</body></html>
