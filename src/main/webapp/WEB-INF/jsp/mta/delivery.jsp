<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="java.util.List, org.apache.commons.lang.StringEscapeUtils, com.pelsavio.imss.ui.framework.GlobalAccess" %>
<%-- the default delivery list and the retry settings only on platform 2, where the code keeps them --%>
<html><head><title>MTA domain-based delivery</title></head>
<body>
<h1>MTA domain-based delivery</h1>
<p><a href="initMTA.imss">General</a> | <a href="initMTAConn.imss">Connections</a> | <a href="initMTARule.imss">Message rules</a> | <a href="initMTADelivery.imss">Domain-based delivery</a></p>
<html:errors/>
<logic:present name="errorMsg" scope="request"><p class="error"><bean:write name="errorMsg" scope="request"/></p></logic:present>
<h2>Delivery by domain</h2>
<logic:present name="totalDelivery" scope="request">
<p class="range"><bean:write name="firstDelivery"/>-<bean:write name="lastDelivery"/> of <bean:write name="totalDelivery"/>, page <bean:write name="mtaForm" property="pageNum"/> of <bean:write name="totalDeliveryPage"/></p>
</logic:present>
<p><a href="firstPageMTADelivery.imss">First</a> <a href="prevPageMTADelivery.imss">Previous</a>
 <a href="nextPageMTADelivery.imss">Next</a> <a href="lastPageMTADelivery.imss">Last</a>
 | Sort by <a href="orderByMTADelivery.imss?orderBy=domain&amp;sortDirection=1">domain (A-Z)</a>
 <a href="orderByMTADelivery.imss?orderBy=domain&amp;sortDirection=0">domain (Z-A)</a>
 <a href="orderByMTADelivery.imss?orderBy=method&amp;sortDirection=1">server (A-Z)</a>
 <a href="orderByMTADelivery.imss?orderBy=method&amp;sortDirection=0">server (Z-A)</a></p>
<html:form action="/jumpPageMTADelivery">Page <html:text property="pageNum" size="3"/> <html:submit value="Go"/></html:form>
<html:form action="/changePageSizeMTADelivery">Entries a page <html:text property="numPerPage" size="3"/> <html:submit value="Change"/></html:form>
<form action="deleteMTADelivery.imss" method="post">
<table><tr><th></th><th>Domain</th><th>Server</th></tr>
<% List t = (List) request.getAttribute("transportList");
   Integer first = (Integer) request.getAttribute("firstDelivery"), last = (Integer) request.getAttribute("lastDelivery");
   if (t != null && first != null && last != null && first.intValue() > 0)
     for (int n = first.intValue(); n <= last.intValue() && 2 * n <= t.size(); n++) {
       int i = 2 * (n - 1); %>
<tr class="delivery"><td><input type="checkbox" name="selectedDelivery" value="<%= i %>"/></td>
 <td><%= StringEscapeUtils.escapeHtml(String.valueOf(t.get(i))) %></td><td><%= StringEscapeUtils.escapeHtml(String.valueOf(t.get(i + 1))) %></td>
 <td><a href="editMTADelivery.imss?id=<%= i %>">Edit</a></td></tr>
<% } %>
</table>
<input type="submit" value="Delete selected"/> <a href="addMTADelivery.imss">Add</a>
</form>
<% if (GlobalAccess.getPlatform() == 2) { %>
<h2>Default delivery</h2>
<form action="deleteMTADefaultDelivery.imss" method="post">
<logic:iterate id="dd" name="postfix" property="defaultDeliveryList" scope="session" type="java.lang.String" indexId="k">
  <input type="checkbox" name="selectedDefaultDelivery" value="<bean:write name="k"/>"/> <span class="default"><bean:write name="dd"/></span>
  <a href="editMTADefaultDelivery.imss?id=<bean:write name="k"/>">Edit</a><br/>
</logic:iterate>
<input type="submit" value="Delete selected"/> <a href="addMTADefaultDelivery.imss">Add</a>
</form>
<% } %>
<h2>Import (one "domain,server:port" a line)</h2>
<html:form action="/saveImportMTADelivery" enctype="multipart/form-data">
  <html:file property="ImportFile"/>
  <html:radio property="MergeOption" value="merge"/> merge <html:radio property="MergeOption" value="replace"/> replace
  <html:submit value="Import"/>
</html:form>
<html:form action="/saveMTADelivery">
<% if (GlobalAccess.getPlatform() == 2) { %>
<h2>Delivery retries</h2>
  Retry every <html:text property="retryIntervalH" size="3"/> h <html:text property="retryIntervalM" size="3"/> min,
  adding <html:text property="retryIntervalIncH" size="3"/> h <html:text property="retryIntervalIncM" size="3"/> min each time<br/>
  Retries: <html:text property="deliveryRetryTimes"/><br/>
  Maximum hops: <html:text property="maximumHopCount"/><br/>
  Masquerade domain: <html:text property="masqueradeDomain"/><br/>
  <html:checkbox property="receivedHeader"/> Leave out the Received header<br/>
<% } %>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
