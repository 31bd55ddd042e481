<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Import addresses</title></head>
<body>
<h1>Import addresses</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrSpamImportSave" enctype="multipart/form-data">
  <html:hidden property="importExportType"/>
  File: <html:file property="importFilePath"/>
  <label><html:radio property="importMergeType" value="merge"/> Merge</label>
  <label><html:radio property="importMergeType" value="overwrite"/> Overwrite</label>
  <html:submit value="Import"/>
</html:form>
</body></html>
