<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>End-user quarantine access</title></head>
<body>
<h1>End-user quarantine access</h1>
<html:messages id="msg" message="false"><p><bean:write name="msg"/></p></html:messages>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<logic:present name="invalidFile"><p class="error">The keytab file is not valid.</p></logic:present>
<logic:present name="euqKerbEnableFailed"><p class="error">The keytab file could not be saved.</p></logic:present>
<logic:present name="euq_kerberos_off"><p class="error">Kerberos single sign-on was turned off: no keytab principal.</p></logic:present>
<logic:present name="ntp_setting"><p>NTP is off; Kerberos needs synchronised clocks.</p></logic:present>
<p>Mode: <bean:write name="euqAdminMode" ignore="true"/>.
 LDAP is Active Directory: <bean:write name="ldapIsAD" ignore="true"/>.
 Kerberos authentication: <bean:write name="kerbAuth" ignore="true"/>.
 EUQ authentication: <bean:write name="euqAuthType" ignore="true"/>.
 Keytab principal: <bean:write name="euqSSOPrincipal" scope="session" ignore="true"/></p>

<h2>Settings</h2>
<html:form action="/euqAccess">
  <input type="hidden" name="actionType" value="searchSave"/>
  <html:checkbox property="enableAccess"/> Enable end-user access<br/>
  <html:checkbox property="enableNtlm"/> NTLM single sign-on
  <html:checkbox property="enableKerberos"/> Kerberos single sign-on<br/>
  <html:checkbox property="enableDeliver"/> Deliver released messages<br/>
  <html:checkbox property="enableProxyAddr"/> Use proxyAddresses<br/>
  <html:checkbox property="enableAll"/> All LDAP groups<br/>
  <html:checkbox property="enableDlMaintain"/> Let members maintain distribution lists<br/>
  <html:checkbox property="adminNotSpam"/> Admin "not spam": <html:text property="adminNotSpam_Ctrl"/><br/>
  Keep days: <html:text property="keepDays"/><br/>
  Maximum approved senders: <html:text property="maxApprovedSenders"/><br/>
  Log-on message: <html:textarea property="euqLoginMsg"/><br/>
  <input type="submit" value="Save"/>
</html:form>

<h2>LDAP groups</h2>
<html:form action="/euqAccess">
  <input type="hidden" name="actionType" value="search"/>
  <html:text property="ldapSearchString"/> <input type="submit" value="Search"/>
</html:form>
<form action="euqAccess.imss" method="post"><input type="hidden" name="actionType" value="switchToBrowse"/><input type="submit" value="Browse"/></form>
<form action="euqAccess.imss" method="post"><input type="hidden" name="actionType" value="switchToSearch"/><input type="submit" value="Search mode"/></form>
<form action="euqAccess.imss" method="post">
  <input type="hidden" name="actionType" value="searchAdd"/>
  <logic:present name="tmpLdapGrps" scope="session">
  <logic:iterate id="grp" name="tmpLdapGrps" scope="session">
    <input type="checkbox" name="ldapGrpSelected" value="<bean:write name="grp"/>"/> found: <bean:write name="grp"/><br/>
  </logic:iterate>
  </logic:present>
  <input type="submit" value="Add"/>
</form>
<form action="euqAccess.imss" method="post">
  <input type="hidden" name="actionType" value="searchDelete"/>
  <logic:present name="selectedLdapGrps" scope="session">
  <logic:iterate id="grp" name="selectedLdapGrps" scope="session" indexId="i">
    <input type="checkbox" name="selectedDeleteGroups" value="<bean:write name="i"/>"/> selected: <bean:write name="grp"/><br/>
  </logic:iterate>
  </logic:present>
  <input type="submit" value="Remove"/>
</form>

<h2>Kerberos keytab</h2>
<html:form action="/uploadEuqKeytab" enctype="multipart/form-data">
  <html:file property="keytabFile"/> <input type="submit" value="Upload"/>
</html:form>
</body></html>
