<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Update source</title></head>
<body>
<h1>Update source</h1>
<html:form action="/wizardStep5">
Source: <html:radio property="updSrcType" value="trend"/> Trend update server <html:radio property="updSrcType" value="other"/> Other: <html:text property="otherUpdSource"/><br/>
Use a proxy: <html:checkbox property="useProxy"/><br/>
Proxy type: <html:radio property="proxyType" value="http"/> HTTP <html:radio property="proxyType" value="socks4"/> SOCKS4 <html:radio property="proxyType" value="socks5"/> SOCKS5<br/>
Proxy server: <html:text property="proxyAddr"/><br/>
Proxy port: <html:text property="proxyPort"/><br/>
Proxy user name: <html:text property="proxyUserName"/><br/>
Proxy password: <html:password property="proxyPwd" redisplay="true"/><br/>
<p><input type="submit" name="direct" value="previou"/> <input type="submit" name="direct" value="skip"/> <input type="submit" name="direct" value="next"/></p>
</html:form>
</body></html>
