<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.pelsavio.imss.ui.modelobjects.system.ConnLDAP" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html><head><title>LDAP servers</title></head>
<body>
<h1>LDAP servers</h1>
<html:errors/>
<logic:present name="saveErr"><logic:notEqual name="saveErr" value=""><p class="error"><bean:write name="saveErr"/></p></logic:notEqual></logic:present>
<logic:equal name="syncStatus" scope="session" value="synchronizing"><p class="syncStatus">Synchronizing</p></logic:equal>
<logic:present name="warnPostfix" scope="session"><p class="warning">No LDAP server will be enabled: unknown recipients will no longer be rejected.</p></logic:present>
<logic:present name="warnEUQ" scope="session"><p class="warning">End-user quarantine logs on through LDAP and will be turned off unless exactly one LDAP server entry is enabled.</p></logic:present>
<logic:present name="warnEUQSSO" scope="session"><p class="warning">End-user quarantine single sign-on will be turned off: the enabled server is not Active Directory.</p></logic:present>
<logic:present name="warnEUQKerbSSO" scope="session"><p class="warning">End-user quarantine Kerberos single sign-on will be turned off: the enabled server uses simple authentication.</p></logic:present>
<logic:present name="warnPrefilter" scope="session"><p class="warning">Scheduled recipient synchronization of the prefilter domains will be turned off.</p></logic:present>
<table>
<tr><th>#</th><th><a href="sortLdap.imss?type=address">Server</a></th><th><a href="sortLdap.imss?type=type">Type</a></th>
<th><a href="sortLdap.imss?type=status">Enabled</a></th><th>Last update</th><th></th></tr>
<logic:present name="ldapServerList" scope="session">
<logic:iterate id="ldap" name="ldapServerList" property="ldapList" scope="session" indexId="i" type="com.pelsavio.imss.ui.modelobjects.system.ConnLDAP">
<tr class="ldap"><td><bean:write name="i"/></td>
<td><a href="editLdap.imss?index=<bean:write name="i"/>"><bean:write name="ldap" property="serverAddress"/></a></td>
<td><%= ldap.getValue("LDAP_type") %></td>
<td><%= ldap.isEnable() ? "yes" : "no" %></td>
<td><bean:write name="ldap" property="lastUpdateTime"/></td>
<td><a href="deleteLdap.imss?selectedLdap=<bean:write name="i"/>">Delete</a></td></tr>
</logic:iterate>
</logic:present>
</table>
<p><a href="addLdap.imss">Add</a> <a href="deleteLdap.imss?selectedLdap=a">Delete all</a>
 <a href="ldapStatusList.imss">Status</a></p>
<form action="saveAndSynLdap.imss" method="post"><input type="submit" value="Save and synchronize"/></form>
<form action="cancelSaveLdap.imss" method="post"><input type="submit" value="Cancel"/></form>
</body></html>
