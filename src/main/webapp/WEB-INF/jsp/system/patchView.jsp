<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Patch license agreement</title></head>
<body>
<h1><bean:write name="patchInfo" property="title" scope="session"/></h1>
<logic:present name="saveErr"><p class="error"><bean:write name="saveErr"/></p></logic:present>
<p><bean:write name="patchInfo" property="interruption" scope="session"/></p>
<p><a href="download/EULA.txt">License agreement</a></p>
<form action="applyPatch.imss" method="post"><input type="submit" value="I accept"/></form>
<form action="disagreePatch.imss" method="post"><input type="submit" value="I do not accept"/></form>
</body></html>
