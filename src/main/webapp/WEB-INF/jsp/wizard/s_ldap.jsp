<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>LDAP settings</title></head>
<body>
<h1>LDAP settings</h1>
<html:form action="/setupWizardStep3">
<logic:present name="saveErr" scope="request"><p class="msg"><bean:write name="saveErr" scope="request"/></p></logic:present>
LDAP server type: <html:select property="LDAPType"><html:option value="0">Microsoft Active Directory</html:option><html:option value="1">OpenLDAP</html:option><html:option value="2">Sun iPlanet Directory</html:option><html:option value="6">Microsoft AD Global Catalog</html:option></html:select><br/>
Enable LDAP server 1: <html:checkbox property="EnableLDAP1" value="yes"/> server: <html:text property="LDAPServer1"/><br/>
port: <html:text property="LDAPPort1"/><br/>
Enable LDAP server 2: <html:checkbox property="EnableLDAP2" value="yes"/> server: <html:text property="LDAPServer2"/><br/>
port: <html:text property="LDAPPort2"/><br/>
Cache expiration (minutes): <html:text property="CacheExpiration"/><br/>
Admin account: <html:text property="AdminAccount"/><br/>
Password: <html:password property="AdminPwd" redisplay="true"/><br/>
Base DNs (one per line): <html:textarea property="BaseName"/><br/>
Authentication: <html:radio property="AuthMethod" value="simple"/> Simple <html:radio property="AuthMethod" value="kerberos"/> Kerberos<br/>
Kerberos realm: <html:text property="KerberoAuthRealm"/><br/>
Default domain: <html:text property="DefaultDomain"/><br/>
KDC server: <html:text property="KDCServer"/><br/>
KDC port: <html:text property="KDCPort"/><br/>
<p><input type="submit" name="direct" value="previou"/> <input type="submit" name="direct" value="skip"/> <input type="submit" name="direct" value="next"/></p>
</html:form>
</body></html>
