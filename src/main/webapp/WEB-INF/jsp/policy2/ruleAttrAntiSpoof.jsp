<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Spoofed internal sender</title></head>
<body>
<h1>Spoofed internal sender</h1>
<p>Mail from an internal sender that comes from an address not listed here counts as spoofed.</p>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrAntiSpoofAddIPAddr">
  <label><html:radio property="addType" value="singleAddr"/> IP address</label> <html:text property="singleAddr"/><br/>
  <label><html:radio property="addType" value="groupAddr"/> Network</label> <html:text property="subnetAddr"/>
  mask <html:text property="subnetMask"/><br/>
  <html:submit value="Add"/>
</html:form>
<html:form action="/ruleAttrAntiSpoofRemoveIPAddr">
  <select name="trustedIntIPList" multiple="multiple" size="10">
  <logic:present name="antiSpoof">
  <logic:iterate id="ip" name="antiSpoof" property="trustedIntIPList" type="java.lang.String">
    <option value="<bean:write name="ip"/>"><bean:write name="ip"/></option>
  </logic:iterate>
  </logic:present>
  </select><br/>
  <html:submit value="Remove"/>
</html:form>
<p><html:link action="/ruleAttrAntiSpoofImportPage">Import</html:link>
 | <html:link action="/ruleAttrAntiSpoofExport">Export</html:link></p>
<html:form action="/ruleAttrAntiSpoofSave">
  <html:submit value="Save"/>
</html:form>
<html:form action="/ruleAttrAntiSpoofCancel">
  <html:submit value="Cancel"/>
</html:form>
</body></html>
