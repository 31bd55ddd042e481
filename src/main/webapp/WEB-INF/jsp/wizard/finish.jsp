<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Setup finished</title></head>
<body>
<h1>Setup finished</h1>
<logic:present name="configureFinish" scope="request"><p>The settings were saved.</p></logic:present>
<logic:present name="enableIPFilterErr" scope="request"><p class="msg"><bean:write name="enableIPFilterErr" scope="request"/></p></logic:present>
<logic:present name="euq_error" scope="request"><p class="msg"><bean:write name="euq_error" scope="request"/></p></logic:present>
<p><a href="main.imss">Back to the console</a></p>
</body></html>
