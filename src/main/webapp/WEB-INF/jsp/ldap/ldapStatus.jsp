<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.pelsavio.imss.ui.modelobjects.system.ConnLDAP" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>LDAP synchronization status</title></head>
<body>
<h1>LDAP synchronization status</h1>
<p>Status: <span class="syncStatus"><logic:equal name="syncStatus" scope="session" value="">done</logic:equal><logic:equal
 name="syncStatus" scope="session" value="synchronizing">synchronizing</logic:equal><logic:equal
 name="syncStatus" scope="session" value="fail">failed</logic:equal></span></p>
<table>
<tr><th>Server</th><th>Enabled</th><th>Last update</th></tr>
<logic:present name="ldapServerList" scope="session">
<logic:iterate id="ldap" name="ldapServerList" property="ldapList" scope="session" type="com.pelsavio.imss.ui.modelobjects.system.ConnLDAP">
<tr class="ldap"><td><bean:write name="ldap" property="serverAddress"/></td><td><%= ldap.isEnable() ? "yes" : "no" %></td>
<td><bean:write name="ldap" property="lastUpdateTime"/></td></tr>
</logic:iterate>
</logic:present>
</table>
<p><a href="ldapList.imss">Back to the list</a></p>
</body></html>
