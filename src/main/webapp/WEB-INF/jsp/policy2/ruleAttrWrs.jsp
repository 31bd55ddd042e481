<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Web reputation</title></head>
<body>
<h1>Web reputation</h1>
<html:form action="/ruleAttrWrsSave">
  Sensitivity:
  <label><html:radio property="wrsLevel" value="1"/> Low</label>
  <label><html:radio property="wrsLevel" value="2"/> Medium</label>
  <label><html:radio property="wrsLevel" value="3"/> High</label><br/>
  <label><html:checkbox property="wrsEnableWhiteList"/> Skip the URLs of the approved list</label>
  (<html:link action="/wrsApprovedListInit?initFromRule=1">approved list</html:link>:
  <logic:present name="wrsApproveUrlSetting"><bean:size id="n" name="wrsApproveUrlSetting" property="wrsApproveUrlList"/><bean:write name="n"/> URLs</logic:present>)<br/>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
