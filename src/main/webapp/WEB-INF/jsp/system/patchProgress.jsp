<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Patching</title></head>
<body>
<logic:present name="saveErr"><p class="error"><bean:write name="saveErr"/></p></logic:present>
<logic:present name="patchInfo" scope="session">
<h1><bean:write name="patchInfo" property="title" scope="session"/></h1>
<div id="progress"><bean:write name="patchInfo" property="progressStr" scope="session" filter="false"/></div>
<a href="refreshPatch.imss">Refresh</a>
<logic:equal name="patchInfo" property="showCancel" scope="session" value="true">
  <logic:equal name="patchInfo" property="disableCancel" scope="session" value="false"><a href="cancelPatch.imss">Cancel</a></logic:equal>
</logic:equal>
<logic:equal name="patchInfo" property="showCancel" scope="session" value="false"><a href="finishPatch.imss">Finish</a></logic:equal>
</logic:present>
</body></html>
