<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Activation codes</title></head>
<body>
<h1>Activation codes</h1>
<html:form action="/wizardStep9">
<logic:present name="wizPrACErr" scope="request"><p class="msg"><bean:write name="wizPrACErr" scope="request"/></p></logic:present>
<logic:present name="registryURL" scope="request"><p>Register at <bean:write name="registryURL" scope="request"/></p></logic:present>
Virus scan activation code: <html:text property="vsapiPr"/><br/>
Spam prevention activation code: <html:text property="spsPr"/><br/>
Prefilter activation code: <html:text property="prefilterPr"/><br/>
Encryption activation code: <html:text property="ibePr"/><br/>
Compliance activation code: <html:text property="compliancePr"/><br/>
<p><input type="submit" name="direct" value="previou"/> <input type="submit" name="direct" value="skip"/> <input type="submit" name="direct" value="next"/></p>
</html:form>
</body></html>
