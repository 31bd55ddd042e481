<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.AddrShowObj,com.pelsavio.imss.ui.modelobjects.policy.AddressGroup,org.apache.struts.action.DynaActionForm" %>
<%!	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
	static final String[] KINDS = { "address", "LDAP", "group" }; %>
<%
	DynaActionForm form = (DynaActionForm) request.getAttribute("selectAddrForm");
	String addrType = form == null ? "addrInput" : (String) form.get("addrType");
	String anyone = form == null ? "anyOfSelected" : (String) form.get("addrAnyone");
	ArrayList shown = (ArrayList) session.getAttribute("selectedRouteShow");
	ArrayList ldap = (ArrayList) session.getAttribute("ruleRouteLDAPGrps");
	ArrayList groups = (ArrayList) session.getAttribute("ruleRouteGroupList");
%>
<html><head><title>Rule addresses</title></head>
<body>
<h1><%= h(session.getAttribute("policyStepTitle")) %></h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error"><%= h(request.getAttribute("errorMsg")) %></p><% } %>
<h2>Selected</h2>
<table border="1" id="selected">
<% for (int i = 0; shown != null && i < shown.size(); i++) { AddrShowObj o = (AddrShowObj) shown.get(i); %>
<tr><td><%= h(o.getNameString()) %></td><td><%= o.getType() >= 0 && o.getType() < 3 ? KINDS[o.getType()] : "" %></td>
<td><form action="selectAddrDelete.imss" method="post"><input type="hidden" name="deleteAddr" value="<%= o.getId() %>"/>
<input type="hidden" name="addrType" value="<%= h(addrType) %>"/><input type="submit" value="Remove"/></form></td></tr>
<% } %>
</table>
<form action="selectAddrChangeType.imss" method="post">Add by
<select name="addrType"><option value="addrInput">address</option><option value="addrLDAP">LDAP</option><option value="addrGroup">address group</option></select>
<input type="submit" value="Show"/></form>

<form action="selectAddrAddInput.imss" method="post">Address: <input type="text" name="inputAddr"/> <input type="submit" value="Add"/></form>

<form action="selectAddrSearchLDAP.imss" method="post">LDAP search: <input type="text" name="ldapSearchString"/> <input type="submit" value="Search"/></form>
<% if (ldap != null && ldap.size() > 0) { %>
<form action="selectAddrAddLDAP.imss" method="post">
<% for (int i = 0; i < ldap.size(); i++) { %><input type="checkbox" name="selectedLDAPGrps" value="<%= h(ldap.get(i)) %>"/> <%= h(ldap.get(i)) %><br/><% } %>
<input type="submit" value="Add"/></form>
<% } %>

<p><a href="selectAddrGroupList.imss">Address groups</a> <a href="selectAddrSortGroups.imss">sort by name</a>
<a href="addrGroupNew.imss?accessFrom=selectAddr">new group</a></p>
<% if (groups != null && groups.size() > 0) { %>
<form action="selectAddrAddGroup.imss" method="post">
<% for (int i = 0; i < groups.size(); i++) { AddressGroup g = (AddressGroup) groups.get(i); %>
<input type="checkbox" name="selectedAddrGroup" value="<%= g.getId() %>"/> <%= h(g.getName()) %> (<%= g.getAddrList().size() %> addresses, used by <%= g.getNumberUse() %> rules)<br/><% } %>
<input type="submit" value="Add"/>
<input type="submit" value="Edit group" formaction="addrGroupEdit.imss?accessFrom=selectAddr"/>
<input type="submit" value="Delete groups" formaction="addrGroupDelete.imss?accessFrom=selectAddr"/>
</form>
<% } %>

<form action="selectAddrSave.imss" method="post">
<input type="radio" name="addrAnyone" value="anyone"<%= "anyone".equals(anyone) ? " checked=\"checked\"" : "" %>/> Anyone
<input type="radio" name="addrAnyone" value="anyOfSelected"<%= "anyone".equals(anyone) ? "" : " checked=\"checked\"" %>/> The selected addresses
<input type="hidden" name="addrType" value="<%= h(addrType) %>"/>
<input type="submit" value="Save"/></form>
<form action="selectAddrCancel.imss" method="post"><input type="submit" value="Cancel"/></form>
</body></html>
