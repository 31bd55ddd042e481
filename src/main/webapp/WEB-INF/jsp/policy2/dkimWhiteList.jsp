<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>DKIM approved list</title></head>
<body>
<h1>DKIM approved list</h1>
<html:errors/>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/applyDKIMWhiteList">
  <label><html:checkbox property="whiteListEnable"/> Let DKIM-signed mail from these domains pass the spam check</label><br/>
  <html:submit value="Save"/>
</html:form>
<html:form action="/addDKIMWhiteListDomain">
  Domain: <html:text property="addWhiteListDomainStr"/> <html:submit value="Add"/>
</html:form>
<html:form action="/removeDKIMWhiteListDomains">
  <select name="selectWhiteListDomains" multiple="multiple" size="10">
  <logic:present name="dkimWhiteListDomains">
  <logic:iterate id="domain" name="dkimWhiteListDomains" type="java.lang.String">
    <option value="<bean:write name="domain"/>"><bean:write name="domain"/></option>
  </logic:iterate>
  </logic:present>
  </select><br/>
  <html:submit value="Remove"/>
</html:form>
<html:form action="/importDKIMWhiteList" enctype="multipart/form-data">
  File: <html:file property="importWhiteListFile"/>
  <label><input type="radio" name="methodwrite" value="merge"/> Merge</label>
  <label><input type="radio" name="methodwrite" value="overwrite" checked="checked"/> Overwrite</label>
  <html:submit value="Import"/>
</html:form>
<p><html:link action="/exportDKIMWhiteList">Export</html:link>
 | <html:link action="/cancelDKIMWhiteList">Cancel</html:link></p>
</body></html>
