<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Import attachment names</title></head>
<body>
<h1>Import attachment names</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrNameImportSave" enctype="multipart/form-data">
  <html:hidden property="manualName"/>
  File: <html:file property="importFilePath"/>
  <html:submit value="Import"/>
</html:form>
</body></html>
