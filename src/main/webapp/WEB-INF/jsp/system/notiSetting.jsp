<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Notification settings</title></head>
<body>
<h1>Notification settings</h1>
<html:errors/>
<% if (request.getAttribute("saveErr") != null) { %><p class="error"><bean:write name="saveErr"/></p><% } %>
<html:form action="/saveNotiSetting">
  Recipients: <html:text property="toAddrs"/><br/>
  Sender: <html:text property="senderEmail"/><br/>
  SMTP server: <html:text property="serverIP"/> port <html:text property="smptport"/><br/>
  Preferred charset: <html:text property="prefCharSet"/><br/>
  Message header: <html:textarea property="msgHeader"/><br/>
  Message footer: <html:textarea property="msgFooter"/><br/>
  SNMP server: <html:text property="snmpServer"/> community <html:text property="snmpCommunity"/><br/>
  <html:submit value="Save"/>
</html:form>
</body></html>
