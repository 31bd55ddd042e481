<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.AddressGroup" %>
<%!	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); } %>
<% ArrayList groups = (ArrayList) session.getAttribute("ruleRouteGroupList"); %>
<html><head><title>Address groups</title></head>
<body>
<h1>Address groups</h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error"><%= h(request.getAttribute("errorMsg")) %></p><% } %>
<form action="addrGroupDeleteAddress.imss?accessFrom=addrGroupList" method="post">
<table border="1" id="groups">
<tr><th></th><th>Group</th><th>Addresses</th><th>Used by rules</th></tr>
<% for (int i = 0; groups != null && i < groups.size(); i++) { AddressGroup g = (AddressGroup) groups.get(i); %>
<tr><td><input type="checkbox" name="delAddr" value="<%= g.getId() %>"/></td>
<td><a href="addrGroupEditAddress.imss?ruleid=<%= g.getId() %>&amp;accessFrom=addrGroupList"><%= h(g.getName()) %></a></td>
<td><%= g.getAddrList().size() %></td><td><%= g.getNumberUse() %></td></tr>
<% } %>
</table>
<input type="submit" value="Delete"/></form>
<p><a href="addrGroupNew.imss?outmethod=out&amp;accessFrom=addrGroupList">New group</a> <a href="policyList.imss">Rules</a></p>
</body></html>
