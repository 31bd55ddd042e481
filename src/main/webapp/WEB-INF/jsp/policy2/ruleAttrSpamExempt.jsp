<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Text exemption</title></head>
<body>
<h1>Text exemption</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrSpamSaveExempt">
  <html:hidden property="id"/>
  <html:hidden property="UIStatus"/>
  Name: <html:text property="name"/><br/>
  Look in:
  <html:select property="area">
    <html:option value="1">Subject</html:option>
    <html:option value="2">Body</html:option>
    <html:option value="3">Header</html:option>
  </html:select>
  <label><html:checkbox property="isSensitive"/> Case-sensitive</label><br/>
  Expressions (all must match):<br/>
  <html:text property="line1"/><br/>
  <html:text property="line2"/><br/>
  <html:text property="line3"/><br/>
  <html:text property="line4"/><br/>
  <html:text property="line5"/><br/>
  <html:text property="line6"/><br/>
  <html:text property="line7"/><br/>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
