<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>MTA settings</title></head>
<body>
<h1>MTA settings</h1>
<p><a href="initMTA.imss">General</a> | <a href="initMTAConn.imss">Connections</a> | <a href="initMTARule.imss">Message rules</a> | <a href="initMTADelivery.imss">Domain-based delivery</a></p>
<html:errors/>
<logic:present name="errorMsg" scope="request"><p class="error"><bean:write name="errorMsg" scope="request"/></p></logic:present>
<html:form action="/saveMTA">
  <html:checkbox property="applySetting"/> Apply the settings to the MTA<br/>
  Root domain: <html:text property="rootDomain"/><br/>
  Greeting message: <html:text property="greetingMsg" size="60"/><br/>
  Mail queue folder: <html:text property="queuePath"/><br/>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
