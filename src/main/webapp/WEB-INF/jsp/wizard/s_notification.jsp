<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Notification settings</title></head>
<body>
<h1>Notification settings</h1>
<html:form action="/setupWizardStep1">
<logic:present name="saveErr" scope="request"><p class="msg"><bean:write name="saveErr" scope="request"/></p></logic:present>
Recipients: <html:text property="toAddrs"/><br/>
Sender: <html:text property="senderEmail"/><br/>
SMTP server: <html:text property="serverIP"/><br/>
SMTP port: <html:text property="smptport"/><br/>
Preferred charset: <html:text property="prefCharSet"/><br/>
Message header: <html:textarea property="msgHeader"/><br/>
Message footer: <html:textarea property="msgFooter"/><br/>
SNMP server: <html:text property="snmpServer"/><br/>
SNMP community: <html:text property="snmpCommunity"/><br/>
<p><input type="submit" name="direct" value="previou"/> <input type="submit" name="direct" value="skip"/> <input type="submit" name="direct" value="next"/></p>
</html:form>
</body></html>
