<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Import trusted addresses</title></head>
<body>
<h1>Import trusted addresses</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrAntiSpoofImport" enctype="multipart/form-data">
  File: <html:file property="ImportFile"/>
  <label><input type="radio" name="MergeOption" value="merge" checked="checked"/> Merge</label>
  <label><input type="radio" name="MergeOption" value="overwrite"/> Overwrite</label>
  <html:submit value="Import"/>
</html:form>
</body></html>
