<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Import approved URLs</title></head>
<body>
<h1>Import approved URLs</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<form action="<%= request.getContextPath() %><logic:present name="actionURL"><bean:write name="actionURL"/></logic:present><logic:notPresent name="actionURL">/importWrsApprovedUrl.imss</logic:notPresent>" method="post" enctype="multipart/form-data">
  File: <input type="file" name="importWrsApproveListFile"/>
  <label><input type="radio" name="methodwrite" value="merge" checked="checked"/> Merge</label>
  <label><input type="radio" name="methodwrite" value="overwrite"/> Overwrite</label>
  <input type="submit" value="Import"/>
</form>
</body></html>
