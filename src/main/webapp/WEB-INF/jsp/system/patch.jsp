<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Patches</title></head>
<body>
<h1>Patches</h1>
<logic:present name="saveErr"><p class="error"><bean:write name="saveErr"/></p></logic:present>
<form action="uploadPatch.imss" method="post" enctype="multipart/form-data">
  Patch package: <input type="file" name="patchFile"/> <input type="submit" value="Upload"/>
</form>
<logic:present name="patchInfo" scope="session">
<p>Uploaded: <bean:write name="patchInfo" property="title" scope="session"/>,
  build <bean:write name="patchInfo" property="build" scope="session"/></p>
<p><bean:write name="patchInfo" property="description" scope="session"/></p>
</logic:present>
<logic:present name="patchStatus" scope="session">
<form action="viewPatch.imss" method="post">
<table>
<tr><th></th><th>Host</th><th>Application</th><th>Operating system</th><th></th></tr>
<logic:iterate id="host" name="patchStatus" property="infoList" scope="session">
<tr>
  <td><logic:equal name="host" property="enable" value="true"><input type="checkbox" name="selectedHost" value="<bean:write name="host" property="scannerID"/>"/></logic:equal></td>
  <td><bean:write name="host" property="hostname"/></td>
  <td><bean:write name="host" property="appVersion"/></td>
  <td><bean:write name="host" property="osVersion"/></td>
  <td><a href="patchHistory.imss?scannerID=<bean:write name="host" property="scannerID"/>&amp;hostname=<bean:write name="host" property="hostname"/>">History</a></td>
</tr>
</logic:iterate>
</table>
<input type="submit" value="Apply"/>
</form>
</logic:present>
</body></html>
