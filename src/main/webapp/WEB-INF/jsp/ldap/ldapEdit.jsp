<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<bean:define id="baseName" name="connLdapForm" property="BaseName" type="java.lang.String"/>
<html><head><title>LDAP server</title></head>
<body>
<h1>LDAP server</h1>
<html:errors/>
<logic:present name="saveErr"><p class="error"><bean:write name="saveErr"/></p></logic:present>
<html:form action="/saveLdap">
LDAP server type: <html:select property="LDAPType"><html:option value="0">Microsoft Active Directory</html:option><html:option value="1">OpenLDAP</html:option><html:option value="2">Sun iPlanet Directory</html:option><html:option value="6">Microsoft AD Global Catalog</html:option></html:select><br/>
Description: <html:text property="Description"/><br/>
Enable LDAP server 1: <html:checkbox property="EnableLDAP1" value="yes"/> server: <html:text property="LDAPServer1"/> port: <html:text property="LDAPPort1"/><br/>
Enable LDAP server 2: <html:checkbox property="EnableLDAP2" value="yes"/> server: <html:text property="LDAPServer2"/> port: <html:text property="LDAPPort2"/><br/>
Cache expiration (minutes): <html:text property="CacheExpiration"/><br/>
Admin account: <html:text property="AdminAccount"/> Password: <html:password property="AdminPwd" redisplay="true"/><br/>
Base DNs (one per line): <textarea name="BaseName"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(baseName.replace("\\r\\n", "\n")) %></textarea><br/>
Authentication: <html:radio property="AuthMethod" value="simple"/> Simple <html:radio property="AuthMethod" value="kerberos"/> Kerberos<br/>
Kerberos realm: <html:text property="KerberoAuthRealm"/> Default domain: <html:text property="DefaultDomain"/><br/>
KDC server: <html:text property="KDCServer"/> KDC port: <html:text property="KDCPort"/><br/>
<html:submit value="OK"/>
</html:form>
<p><a href="ldapList.imss">Back to the list</a></p>
</body></html>
