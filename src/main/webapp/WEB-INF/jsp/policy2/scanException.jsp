<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.ScanExcpts,com.pelsavio.imss.ui.modelobjects.policy.Notification" %>
<% ScanExcpts se = (ScanExcpts) session.getAttribute("scanExcpObj"); %>
<html><head><title>Scanning exception</title></head>
<body>
<h1>Scanning exception</h1>
<% if (se == null) { %>
<p>No scanning exception is being edited.</p>
<% } else { %>
<table>
<tr><td>Tag</td><td id="tag"><%= StringEscapeUtils.escapeHtml(se.getTagSubjStr() == null ? "" : se.getTagSubjStr()) %><%= se.isTag() ? " (not on signed messages)" : "" %></td></tr>
<tr><td>Notifications</td><td id="notifications"><%
	ArrayList l = se.getNotifyList();
	for (int i = 0; i < l.size(); i++) { Object o = l.get(i); %><%= StringEscapeUtils.escapeHtml(o instanceof Notification ? ((Notification) o).getName() : String.valueOf(o)) %><br/><% } %></td></tr>
</table>
<% } %>
</body></html>
