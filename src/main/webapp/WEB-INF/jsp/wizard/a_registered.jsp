<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Registered</title></head>
<body>
<h1>Registered</h1>
<p>This appliance is registered with the parent server <logic:present name="wizMasterIP" scope="session"><bean:write name="wizMasterIP" scope="session"/></logic:present>.</p>
<form action="wizardAfterRegister.imss" method="post"><input type="submit" value="Finish"/></form>
</body></html>
