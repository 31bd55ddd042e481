<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Compliance templates</title></head>
<body>
<h1>Compliance templates</h1>
<html:form action="/ruleAttrComplianceAdd">
  Available:
  <select name="selectedAvailableComplianceTemplates" multiple="multiple" size="8">
  <logic:present name="dlpTemplateSummary">
  <logic:iterate id="t" name="dlpTemplateSummary" type="com.pelsavio.imss.ui.modelobjects.policy.ComplianceTemplate">
    <option value="<bean:write name="t" property="globalName"/>"><bean:write name="t" property="displayName"/></option>
  </logic:iterate>
  </logic:present>
  </select>
  <html:submit value="Add"/>
</html:form>
<html:form action="/ruleAttrComplianceRemove">
  Chosen:
  <select name="selectedChoosedComplianceTemplates" multiple="multiple" size="8">
  <logic:present name="dlpTemplateChoosed">
  <logic:iterate id="t" name="dlpTemplateChoosed" type="com.pelsavio.imss.ui.modelobjects.policy.ComplianceTemplate">
    <option value="<bean:write name="t" property="globalName"/>"><bean:write name="t" property="displayName"/></option>
  </logic:iterate>
  </logic:present>
  </select>
  <html:submit value="Remove"/>
</html:form>
<html:form action="/ruleAttrComplianceSave">
  <html:submit value="Save"/>
</html:form>
</body></html>
