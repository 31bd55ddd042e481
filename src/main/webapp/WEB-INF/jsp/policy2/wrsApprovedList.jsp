<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Web reputation approved list</title></head>
<body>
<h1>Web reputation approved list</h1>
<html:errors/>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<form action="wrsApprovedListAdd.imss" method="post">
  URL: <input type="text" name="wrsApprovedURL"/> <input type="submit" value="Add"/>
</form>
<html:form action="/wrsApprovedListDelete">
  <select name="selectedApprovedUrl" multiple="multiple" size="10">
  <logic:present name="wrsApproveUrlSetting">
  <logic:iterate id="url" name="wrsApproveUrlSetting" property="wrsApproveUrlList" type="java.lang.String">
    <option value="<bean:write name="url"/>"><bean:write name="url"/></option>
  </logic:iterate>
  </logic:present>
  </select><br/>
  <html:submit value="Delete"/>
</html:form>
<p><html:link action="/wrsApprovedListImportPage">Import</html:link>
 | <html:link action="/wrsApprovedListExport">Export</html:link></p>
<html:form action="/wrsApprovedListSave">
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
