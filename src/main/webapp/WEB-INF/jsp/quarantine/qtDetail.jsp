<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- The message the detail action found: its record fields and, from the mail store, its header and
     whole text. kind Q quarantine, A archive, P postponed. --%>
<%
	String kind = request.getParameter("kind");
	if (kind == null) kind = "Q";
	String sfx = "A".equals(kind) ? "_A" : "P".equals(kind) ? "_P" : "";
	String[][] fields = { { "timestamp", "Time" }, { "msgID", "Message ID" }, { "originalMsgId", "Original message ID" },
		{ "sender", "Sender" }, { "recipient", "Recipients" }, { "subject", "Subject" }, { "rule", "Rule" },
		{ "reason", "Reason" }, { "statusName", "Status" }, { "scanner", "Scanner" }, { "size", "Size" },
		{ "attachment", "Attachments" } };
%>
<%!
	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
%>
<html><head><title>Message detail</title></head>
<body>
<h1>Message detail</h1>
<% if (request.getAttribute("saveErr") != null) { %><p class="error"><bean:write name="saveErr"/></p><% } %>
<table>
<% for (int i = 0; i < fields.length; i++) { if (request.getAttribute(fields[i][0]) != null) { %>
<tr><th><%= fields[i][1] %></th><td id="<%= fields[i][0] %>"><%= h(request.getAttribute(fields[i][0])) %></td></tr>
<% } } %>
</table>
<h2>Header</h2>
<pre id="msgHeader"><%= h(request.getAttribute("msgHeader")) %></pre>
<h2>Header and body</h2>
<pre id="msgHeaderAndBody"><%= h(request.getAttribute("msgHeaderAndBody")) %></pre>
<p><a href="goPageQtQuery<%= sfx %>.imss?page=current">Back to the list</a></p>
</body></html>
