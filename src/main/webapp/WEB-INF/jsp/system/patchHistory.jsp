<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Patch history</title></head>
<body>
<h1>Patch history of <bean:write name="hostname" ignore="true"/></h1>
<logic:present name="saveErr"><p class="error"><bean:write name="saveErr"/></p></logic:present>
<logic:present name="patchHistory">
<table>
<tr><th>Patch</th><th>Applied</th><th></th></tr>
<logic:iterate id="h" name="patchHistory">
<tr><td><bean:write name="h" property="title"/></td><td><bean:write name="h" property="applied"/></td>
<td><logic:equal name="h" property="rollbackable" value="1"><a href="rollbackPatch.imss?scannerID=<bean:write name="scannerID"/>">Roll back</a></logic:equal></td></tr>
</logic:iterate>
</table>
</logic:present>
<a href="downloadPatchLog.imss">Download log</a>
</body></html>
