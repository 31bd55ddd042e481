<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Central management</title></head>
<body>
<h1>Central management</h1>
<html:form action="/setupWizardStep5">
Enable the management agent: <html:checkbox property="EnableTMCMAgent" value="yes"/><br/>
Server: <html:text property="TMCMServer"/><br/>
Protocol: <html:radio property="Protocol" value="0"/> HTTP port <html:text property="HttpPort"/> <html:radio property="Protocol" value="1"/> HTTPS port <html:text property="HttpsPort"/><br/>
User name: <html:text property="TMCMUser"/><br/>
Password: <html:password property="TMCMPwd" redisplay="true"/><br/>
Use a proxy: <html:checkbox property="EnableProxy" value="yes"/><br/>
Proxy type: <html:radio property="ProxyType" value="http"/> HTTP <html:radio property="ProxyType" value="socks4"/> SOCKS4 <html:radio property="ProxyType" value="socks5"/> SOCKS5<br/>
Proxy server: <html:text property="ProxyServer"/><br/>
Proxy port: <html:text property="ProxyPort"/><br/>
Proxy user name: <html:text property="ProxyUser"/><br/>
Proxy password: <html:password property="ProxyPwd" redisplay="true"/><br/>
<p><input type="submit" name="direct" value="previou"/> <input type="submit" name="direct" value="skip"/> <input type="submit" name="direct" value="next"/></p>
</html:form>
</body></html>
