<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>SMTP routing</title></head>
<body>
<h1>SMTP routing</h1>
<logic:present name="errorMsg" scope="request"><p class="msg"><bean:write name="errorMsg" scope="request"/></p></logic:present>
<logic:present name="DeployError" scope="request"><p class="msg"><bean:write name="DeployError" scope="request"/></p></logic:present>
<h2>Relay domains</h2>
<html:form action="/wizardRemoveRelay">
<logic:present name="relayDomains" scope="session">
<logic:iterate id="d" name="relayDomains" scope="session" type="java.lang.String">
<input type="checkbox" name="selectedRelayDomains" value="<bean:write name="d"/>"/> <span class="relay"><bean:write name="d"/></span><br/>
</logic:iterate></logic:present>
<html:submit value="Remove selected"/></html:form>
<html:form action="/wizardAddRelay">Add domain: <html:text property="addDomainStr"/> <html:submit value="Add"/></html:form>
<html:form action="/wizardSaveImportRelay" enctype="multipart/form-data">Import file: <html:file property="ImportFile"/>
<html:radio property="MergeOption" value="merge"/> merge <html:radio property="MergeOption" value="replace"/> replace <html:submit value="Import"/></html:form>
<h2>Domain-based delivery</h2>
<logic:present name="totalDelivery" scope="request"><p><bean:write name="firstDelivery" scope="request"/>-<bean:write name="lastDelivery" scope="request"/> of <bean:write name="totalDelivery" scope="request"/></p></logic:present>
<table><tr><th>Domain</th><th>Delivery</th></tr>
<% java.util.List t = (java.util.List) session.getAttribute("transportList");
   if (t != null) for (int i = 0; i + 1 < t.size(); i += 2) { %>
<tr><td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(t.get(i))) %></td><td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(t.get(i + 1))) %></td></tr>
<% } %>
</table>
<html:form action="/wizardStep3">
<p><input type="submit" name="direct" value="previou"/> <input type="submit" name="direct" value="next"/></p>
</html:form>
</body></html>
