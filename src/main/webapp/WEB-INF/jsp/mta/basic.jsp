<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="com.pelsavio.imss.ui.framework.GlobalAccess" %>
<html><head><title>MTA settings</title></head>
<body>
<h1>MTA settings</h1>
<p><a href="initMTA.imss">General</a> | <a href="initMTAConn.imss">Connections</a> | <a href="initMTARule.imss">Message rules</a> | <a href="initMTADelivery.imss">Domain-based delivery</a></p>
<html:errors/>
<logic:present name="errorMsg" scope="request"><p class="error"><bean:write name="errorMsg" scope="request"/></p></logic:present>
<html:form action="/saveMTA">
<%-- each part only where the code keeps it: the apply flag on platform 1 off the appliance, the root
     domain on platform 2, the queue folder off the appliance --%>
<% if (GlobalAccess.getPlatform() == 1 && !GlobalAccess.isAppliance()) { %>
  <html:checkbox property="applySetting"/> Apply the settings to the MTA<br/>
<% } if (GlobalAccess.getPlatform() == 2) { %>
  Root domain: <html:text property="rootDomain"/><br/>
<% } %>
  Greeting message: <html:text property="greetingMsg" size="60"/><br/>
<% if (!GlobalAccess.isAppliance()) { %>
  Mail queue folder: <html:text property="queuePath"/><br/>
<% } %>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
