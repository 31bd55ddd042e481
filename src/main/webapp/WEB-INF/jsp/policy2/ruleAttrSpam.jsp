<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Spam</title></head>
<body>
<h1>Spam</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrSpamSave">
  <label><html:checkbox property="enableSpamScore"/> Detect spam by score</label><br/>
  Catch rate:
  <label><html:radio property="spamLevel" value="1"/> Low</label>
  <label><html:radio property="spamLevel" value="2"/> Medium</label>
  <label><html:radio property="spamLevel" value="3"/> High</label>
  <label><html:radio property="spamLevel" value="4"/> Score above</label> <html:text property="manualSpamScore" size="4"/><br/>
  <input type="submit" formaction="ruleAttrSpamTempSave.imss" value="DKIM approved list"/>

  <fieldset id="approved"><legend><label><html:multibox property="selectedList" value="approvedList"/> Approved senders</label></legend>
    <html:text property="approvedAddr"/> <input type="submit" formaction="ruleAttrSpamAddApproved.imss" value="Add"/><br/>
    <select name="selectedApprovedAddr" multiple="multiple" size="6">
    <logic:present name="ruleSpamApprovedAddr">
    <logic:iterate id="addr" name="ruleSpamApprovedAddr" type="java.lang.String">
      <option value="<bean:write name="addr"/>"><bean:write name="addr"/></option>
    </logic:iterate>
    </logic:present>
    </select>
    <input type="submit" formaction="ruleAttrSpamDeleteApproved.imss" value="Delete"/>
    <html:link action="/ruleAttrSpamImport?type=1">Import</html:link> <html:link action="/ruleAttrSpamExport?type=1">Export</html:link>
  </fieldset>

  <fieldset id="blocked"><legend><label><html:multibox property="selectedList" value="blockedList"/> Blocked senders</label></legend>
    <html:text property="blockedAddr"/> <input type="submit" formaction="ruleAttrSpamAddBlocked.imss" value="Add"/><br/>
    <select name="selectedBlockedAddr" multiple="multiple" size="6">
    <logic:present name="ruleSpamBlockedAddr">
    <logic:iterate id="addr" name="ruleSpamBlockedAddr" type="java.lang.String">
      <option value="<bean:write name="addr"/>"><bean:write name="addr"/></option>
    </logic:iterate>
    </logic:present>
    </select>
    <input type="submit" formaction="ruleAttrSpamDeleteBlocked.imss" value="Delete"/>
    <html:link action="/ruleAttrSpamImport?type=2">Import</html:link> <html:link action="/ruleAttrSpamExport?type=2">Export</html:link>
  </fieldset>

  <fieldset id="exempt"><legend><label><html:multibox property="selectedList" value="excludeList"/> Text exemptions</label></legend>
    <select name="selectedExclude" multiple="multiple" size="6">
    <logic:present name="ruleSpamExclude">
    <logic:iterate id="ex" name="ruleSpamExclude" type="com.pelsavio.imss.ui.modelobjects.policy.TextExemption">
      <option value="<bean:write name="ex" property="name"/>"><bean:write name="ex" property="name"/></option>
    </logic:iterate>
    </logic:present>
    </select>
    <input type="submit" formaction="ruleAttrSpamAddExempt.imss" value="Add"/>
    <input type="submit" formaction="ruleAttrSpamEditExempt.imss" value="Edit"/>
    <input type="submit" formaction="ruleAttrSpamDeleteExempt.imss" value="Delete"/>
  </fieldset>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
