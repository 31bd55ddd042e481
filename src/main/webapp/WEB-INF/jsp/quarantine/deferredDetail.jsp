<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.*,com.pelsavio.imss.ui.modelobjects.quarantines.*" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%!
	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
	static String u(String s) throws Exception { return s == null ? "" : java.net.URLEncoder.encode(s, "UTF-8"); }
%>
<% DeferredMail dm = (DeferredMail) request.getAttribute("deferredmail"); %>
<html><head><title>Deferred message</title></head>
<body>
<h1>Deferred message</h1>
<% if (dm == null || dm.getReasonList().getItems().isEmpty()) { %>
<p>The message is not in the deferred queue.</p>
<% } else { %>
<table>
<tr><th>Message ID</th><td id="msgId"><%= h(dm.getMsgId()) %></td></tr>
<tr><th>Scanner</th><td><%= h(dm.getScannerName()) %> (<%= dm.getScannerId() %>)</td></tr>
<tr><th>Sender</th><td id="sender"><%= h(dm.getSender()) %></td></tr>
<tr><th>Arrival</th><td><%= h(dm.getArriveTimeStr()) %></td></tr>
</table>
<p><%= dm.getReasonList().getTotalCount() %> recipients, page <%= dm.getReasonList().getPageNum() %> of <%= dm.getReasonList().getPageCount() %></p>
<table border="1">
<tr><th>Recipient</th><th>Reason</th></tr>
<% for (Iterator it = dm.getReasonList().getItems().iterator(); it.hasNext();) { DeferredMail r = (DeferredMail) it.next(); %>
<tr class="rec"><td><%= h(r.getRcpt()) %></td><td><%= h(r.getReason()) %></td></tr>
<% } %>
</table>
<% for (int p = 1; p <= dm.getReasonList().getPageCount(); p++) { %>
<a href="deferredDetail.imss?MsgID=<%= u(dm.getMsgId()) %>&amp;HostID=<%= dm.getScannerId() %>&amp;reasonpageNum=<%= p %>&amp;reasonentryPerPage=<%= dm.getReasonList().getEntryPerPage() %>"><%= p %></a>
<% } %>
<% } %>
<p><a href="initDeferredQuery.imss">Back to the queue</a></p>
</body></html>
