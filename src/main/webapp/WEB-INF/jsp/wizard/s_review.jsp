<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Review</title></head>
<body>
<h1>Review</h1>
<logic:present name="enableIPFilterErr" scope="request"><p class="msg"><bean:write name="enableIPFilterErr" scope="request"/></p></logic:present>
<logic:present name="euq_error" scope="request"><p class="msg"><bean:write name="euq_error" scope="request"/></p></logic:present>
<table>
<tr><td>LDAP server type</td><td class="ldap_LDAPType"><logic:present name="ldap_LDAPType" scope="request"><bean:write name="ldap_LDAPType" scope="request"/></logic:present></td></tr>
<tr><td>LDAP server 1 enabled</td><td class="ldap_EnableLDAP1"><logic:present name="ldap_EnableLDAP1" scope="request"><bean:write name="ldap_EnableLDAP1" scope="request"/></logic:present></td></tr>
<tr><td>LDAP server 1</td><td class="ldap_LDAPServer1"><logic:present name="ldap_LDAPServer1" scope="request"><bean:write name="ldap_LDAPServer1" scope="request"/></logic:present></td></tr>
<tr><td>LDAP port 1</td><td class="ldap_LDAPPort1"><logic:present name="ldap_LDAPPort1" scope="request"><bean:write name="ldap_LDAPPort1" scope="request"/></logic:present></td></tr>
<tr><td>LDAP server 2 enabled</td><td class="ldap_EnableLDAP2"><logic:present name="ldap_EnableLDAP2" scope="request"><bean:write name="ldap_EnableLDAP2" scope="request"/></logic:present></td></tr>
<tr><td>LDAP server 2</td><td class="ldap_LDAPServer2"><logic:present name="ldap_LDAPServer2" scope="request"><bean:write name="ldap_LDAPServer2" scope="request"/></logic:present></td></tr>
<tr><td>LDAP port 2</td><td class="ldap_LDAPPort2"><logic:present name="ldap_LDAPPort2" scope="request"><bean:write name="ldap_LDAPPort2" scope="request"/></logic:present></td></tr>
<tr><td>Cache expiration</td><td class="ldap_CacheExpiration"><logic:present name="ldap_CacheExpiration" scope="request"><bean:write name="ldap_CacheExpiration" scope="request"/></logic:present></td></tr>
<tr><td>Admin account</td><td class="ldap_AdminAccount"><logic:present name="ldap_AdminAccount" scope="request"><bean:write name="ldap_AdminAccount" scope="request"/></logic:present></td></tr>
<tr><td>Base DN</td><td class="ldap_BaseName"><logic:present name="ldap_BaseName" scope="request"><bean:write name="ldap_BaseName" scope="request"/></logic:present></td></tr>
<tr><td>Authentication</td><td class="ldap_AuthMethod"><logic:present name="ldap_AuthMethod" scope="request"><bean:write name="ldap_AuthMethod" scope="request"/></logic:present></td></tr>
<tr><td>Kerberos realm</td><td class="ldap_KerberoAuthRealm"><logic:present name="ldap_KerberoAuthRealm" scope="request"><bean:write name="ldap_KerberoAuthRealm" scope="request"/></logic:present></td></tr>
<tr><td>Default domain</td><td class="ldap_DefaultDomain"><logic:present name="ldap_DefaultDomain" scope="request"><bean:write name="ldap_DefaultDomain" scope="request"/></logic:present></td></tr>
<tr><td>KDC server</td><td class="ldap_KDCServer"><logic:present name="ldap_KDCServer" scope="request"><bean:write name="ldap_KDCServer" scope="request"/></logic:present></td></tr>
<tr><td>KDC port</td><td class="ldap_KDCPort"><logic:present name="ldap_KDCPort" scope="request"><bean:write name="ldap_KDCPort" scope="request"/></logic:present></td></tr>
<tr><td>Internal addresses</td><td class="interAddrCount"><logic:present name="interAddrCount" scope="request"><bean:write name="interAddrCount" scope="request"/></logic:present></td></tr>
<tr><td>Management agent</td><td class="tmcm_EnableTMCMAgent"><logic:present name="tmcm_EnableTMCMAgent" scope="request"><bean:write name="tmcm_EnableTMCMAgent" scope="request"/></logic:present></td></tr>
<tr><td>Management server</td><td class="tmcm_TMCMServer"><logic:present name="tmcm_TMCMServer" scope="request"><bean:write name="tmcm_TMCMServer" scope="request"/></logic:present></td></tr>
<tr><td>SSL</td><td class="tmcm_Protocol"><logic:present name="tmcm_Protocol" scope="request"><bean:write name="tmcm_Protocol" scope="request"/></logic:present></td></tr>
<tr><td>Port</td><td class="tmcm_TMCMServerPort"><logic:present name="tmcm_TMCMServerPort" scope="request"><bean:write name="tmcm_TMCMServerPort" scope="request"/></logic:present></td></tr>
<tr><td>User</td><td class="tmcm_TMCMUser"><logic:present name="tmcm_TMCMUser" scope="request"><bean:write name="tmcm_TMCMUser" scope="request"/></logic:present></td></tr>
<tr><td>Proxy</td><td class="tmcm_EnableProxy"><logic:present name="tmcm_EnableProxy" scope="request"><bean:write name="tmcm_EnableProxy" scope="request"/></logic:present></td></tr>
<tr><td>Proxy type</td><td class="tmcm_ProxyType"><logic:present name="tmcm_ProxyType" scope="request"><bean:write name="tmcm_ProxyType" scope="request"/></logic:present></td></tr>
<tr><td>Proxy server</td><td class="tmcm_ProxyServer"><logic:present name="tmcm_ProxyServer" scope="request"><bean:write name="tmcm_ProxyServer" scope="request"/></logic:present></td></tr>
<tr><td>Proxy port</td><td class="tmcm_ProxyPort"><logic:present name="tmcm_ProxyPort" scope="request"><bean:write name="tmcm_ProxyPort" scope="request"/></logic:present></td></tr>
<tr><td>Proxy user</td><td class="tmcm_ProxyUser"><logic:present name="tmcm_ProxyUser" scope="request"><bean:write name="tmcm_ProxyUser" scope="request"/></logic:present></td></tr>
<tr><td>Virus scan activation code</td><td class="ac_vsapi"><logic:present name="ac_vsapi" scope="request"><bean:write name="ac_vsapi" scope="request"/></logic:present></td></tr>
<tr><td>Spam prevention activation code</td><td class="ac_sps"><logic:present name="ac_sps" scope="request"><bean:write name="ac_sps" scope="request"/></logic:present></td></tr>
</table>
<form action="setupWizardStep6.imss" method="post"><input type="hidden" name="direct" value="init"/><input type="submit" value="Back"/></form>
<form action="setupWizardSave.imss" method="post"><input type="submit" value="Finish"/></form>
</body></html>
