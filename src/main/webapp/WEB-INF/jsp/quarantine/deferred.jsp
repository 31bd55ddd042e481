<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.*,com.pelsavio.imss.ui.modelobjects.quarantines.*,com.pelsavio.imss.ui.modelobjects.common.IMSAComponent" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%!
	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
	static String u(String s) throws Exception { return s == null ? "" : java.net.URLEncoder.encode(s, "UTF-8"); }
%>
<% DeferredMailList mlist = (DeferredMailList) request.getAttribute("deferredmailList"); %>
<html><head><title>Deferred messages</title></head>
<body>
<h1>Deferred messages</h1>
<html:errors/>
<% if (mlist != null && !mlist.getHostList().isEmpty()) { %>
<p>Hosts:
<% for (Iterator it = mlist.getHostList().iterator(); it.hasNext();) { IMSAComponent c = (IMSAComponent) it.next(); %>
  <%= h(c.getIPAddress()) %><%= c.getIsMaster() ? " (master)" : "" %>
<% } %></p>
<% } %>
<html:form action="/queryDeferred">
  From: <html:text property="fromDate"/> <html:text property="fromHour" size="2"/>:<html:text property="fromMin" size="2"/>
  To: <html:text property="toDate"/> <html:text property="toHour" size="2"/>:<html:text property="toMin" size="2"/><br/>
  Sender: <html:text property="Sender"/> Recipient: <html:text property="Rcpt"/> Reason: <html:text property="Reason"/><br/>
  Scanner id (-1 any): <html:text property="ScannerID" size="4"/>
  Order by: <html:select property="orderBy">
    <html:option value="arrive_time">Arrival</html:option><html:option value="sender">Sender</html:option>
    <html:option value="rcpt">Recipient</html:option><html:option value="reason">Reason</html:option>
  </html:select>
  Ascending: <html:select property="asc"><html:option value="true">yes</html:option><html:option value="false">no</html:option></html:select><br/>
  Page: <html:text property="pageNum" size="3"/> Per page: <html:text property="entryPerPage" size="3"/>
  <html:submit value="Search"/>
</html:form>
<% if (mlist != null) { %>
<p>Found <span id="total"><%= mlist.getTotalCount() %></span> (page <%= mlist.getPageNum() %> of <%= mlist.getPageCount() %>),
  as of <%= h(mlist.getResultDateStr()) %></p>
<html:form action="/deferredAction">
  <html:hidden property="Sender"/><html:hidden property="Rcpt"/><html:hidden property="Reason"/>
  <html:hidden property="ScannerID"/><html:hidden property="fromDate"/><html:hidden property="toDate"/>
  <html:hidden property="fromHour"/><html:hidden property="fromMin"/><html:hidden property="toHour"/><html:hidden property="toMin"/>
  <html:hidden property="orderBy"/><html:hidden property="asc"/><html:hidden property="pageNum"/><html:hidden property="entryPerPage"/>
<table border="1">
<tr><th></th><th>Arrival</th><th>Sender</th><th>Recipient</th><th>Reason</th><th>Scanner</th></tr>
<% for (Iterator it = mlist.getItems().iterator(); it.hasNext();) { DeferredMail dm = (DeferredMail) it.next(); %>
<tr class="rec"><td><input type="checkbox" name="msgs" value="<%= h(dm.getKey()) %>"/></td>
  <td><%= h(dm.getArriveTimeStr()) %></td><td><%= h(dm.getSender()) %></td><td><%= h(dm.getRcpt()) %></td>
  <td><%= h(dm.getReason()) %></td><td><%= h(dm.getScannerName()) %></td>
  <td><a href="deferredDetail.imss?MsgID=<%= u(dm.getMsgId()) %>&amp;HostID=<%= dm.getScannerId() %>">Detail</a></td></tr>
<% } %>
</table>
  <label><input type="checkbox" name="Massive" value="on"/> All messages found</label>
  <select name="actionType"><option value="1">Deliver now</option><option value="2">Delete</option></select>
  <input type="submit" value="Apply"/>
</html:form>
<% } %>
<p><a href="main.imss">Main</a></p>
</body></html>
