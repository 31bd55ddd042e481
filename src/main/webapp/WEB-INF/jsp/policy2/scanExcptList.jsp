<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,com.pelsavio.imss.ui.modelobjects.policy.ScanExcpts" %>
<%! static final String[] TYPES = { "Security settings violations", "Encrypted messages", "Password-protected files", "Other exceptions", "Antivirus exceptions" }; %>
<% ArrayList list = (ArrayList) request.getAttribute("scanExcptList"); %>
<html><head><title>Scanning exceptions</title></head>
<body>
<h1>Scanning exceptions</h1>
<table id="scanExcpts">
<tr><th>Exception</th><th>Action</th></tr>
<% for (int i = 0; i < list.size(); i++) { ScanExcpts se = (ScanExcpts) list.get(i); %>
<tr><td><a href="scanExcptEdit.imss?type=<%= se.getType() %>"><%= TYPES[se.getType()] %></a></td>
<td><%= ScanExcpts.parseDisplayAction(se.getDisplayAction(), request.getLocale()) %></td></tr>
<% } %>
</table>
</body></html>
