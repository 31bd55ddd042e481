<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.ExceptionPair,com.pelsavio.imss.ui.modelobjects.policy.AddressGroup,org.apache.struts.action.DynaActionForm" %>
<%!	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
	static String sel(String a, String b) { return a.equals(b) ? " selected=\"selected\"" : ""; }
	static String types(String name, String v) {
		return "<select name=\"" + name + "\"><option value=\"addrInput\"" + sel("addrInput", v) + ">address</option>"
			+ "<option value=\"addrLDAP\"" + sel("addrLDAP", v) + ">LDAP</option>"
			+ "<option value=\"addrGroup\"" + sel("addrGroup", v) + ">address group</option></select>";
	} %>
<%
	DynaActionForm form = (DynaActionForm) request.getAttribute("selectAddrForm");
	String fromType = form == null ? "addrInput" : (String) form.get("excpAddrFromType");
	String toType = form == null ? "addrInput" : (String) form.get("excpAddrToType");
	ArrayList excps = (ArrayList) session.getAttribute("selectedRouteExcp");
	ArrayList ldap = (ArrayList) session.getAttribute("ruleRouteLDAPGrps");
	ArrayList ldapPlus = (ArrayList) session.getAttribute("ruleRouteLDAPGrpsPlus");
	ArrayList groups = (ArrayList) session.getAttribute("ruleRouteGroupList");
%>
<html><head><title>Rule exceptions</title></head>
<body>
<h1><%= h(session.getAttribute("policyStepTitle")) %></h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error"><%= h(request.getAttribute("errorMsg")) %></p><% } %>
<table border="1" id="exceptions">
<% for (int i = 0; excps != null && i < excps.size(); i++) { ExceptionPair p = (ExceptionPair) excps.get(i); %>
<tr><td><%= h(p.getFrom().getNameString()) %></td><td><%= h(p.getTo().getNameString()) %></td>
<td><form action="selectExcpDelete.imss" method="post"><input type="hidden" name="deleteAddr" value="<%= i %>"/><input type="submit" value="Remove"/></form></td></tr>
<% } %>
</table>
<form action="selectExcpChangeType.imss?type=from" method="post">From: <%= types("excpAddrFromType", fromType) %>
<input type="hidden" name="excpAddrToType" value="<%= h(toType) %>"/><input type="submit" value="Show"/></form>
<form action="selectExcpChangeType.imss?type=to" method="post">To: <%= types("excpAddrToType", toType) %>
<input type="hidden" name="excpAddrFromType" value="<%= h(fromType) %>"/><input type="submit" value="Show"/></form>
<form action="selectExcpSearchLDAP.imss?type=from" method="post">LDAP search (from): <input type="text" name="ldapSearchString"/>
<input type="hidden" name="excpAddrFromType" value="<%= h(fromType) %>"/><input type="hidden" name="excpAddrToType" value="<%= h(toType) %>"/><input type="submit" value="Search"/></form>
<form action="selectExcpSearchLDAP.imss?type=to" method="post">LDAP search (to): <input type="text" name="ldapSearchStringPlus"/>
<input type="hidden" name="excpAddrFromType" value="<%= h(fromType) %>"/><input type="hidden" name="excpAddrToType" value="<%= h(toType) %>"/><input type="submit" value="Search"/></form>
<form action="selectExcpAdd.imss" method="post">
<input type="hidden" name="excpAddrFromType" value="<%= h(fromType) %>"/><input type="hidden" name="excpAddrToType" value="<%= h(toType) %>"/>
From: <% if ("addrInput".equals(fromType)) { %><input type="text" name="inputAddr"/><% } else if ("addrLDAP".equals(fromType)) {
	for (int i = 0; ldap != null && i < ldap.size(); i++) { %><input type="radio" name="selectedLDAPGrps" value="<%= h(ldap.get(i)) %>"/><%= h(ldap.get(i)) %> <% } } else {
	for (int i = 0; groups != null && i < groups.size(); i++) { AddressGroup g = (AddressGroup) groups.get(i); %><input type="radio" name="selectedAddrGroup" value="<%= g.getId() %>"/><%= h(g.getName()) %> <% } } %>
<br/>To: <% if ("addrInput".equals(toType)) { %><input type="text" name="inputAddrPlus"/><% } else if ("addrLDAP".equals(toType)) {
	for (int i = 0; ldapPlus != null && i < ldapPlus.size(); i++) { %><input type="radio" name="selectedLDAPGrpsPlus" value="<%= h(ldapPlus.get(i)) %>"/><%= h(ldapPlus.get(i)) %> <% } } else {
	for (int i = 0; groups != null && i < groups.size(); i++) { AddressGroup g = (AddressGroup) groups.get(i); %><input type="radio" name="selectedAddrGroupPlus" value="<%= g.getId() %>"/><%= h(g.getName()) %> <% } } %>
<br/><input type="submit" value="Add"/></form>
<form action="selectExcpSave.imss" method="post"><input type="submit" value="Save"/></form>
<form action="selectAddrCancel.imss" method="post"><input type="submit" value="Cancel"/></form>
</body></html>
