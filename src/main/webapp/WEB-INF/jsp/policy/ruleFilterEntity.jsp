<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.RuleList,com.pelsavio.imss.ui.modelobjects.policy.RuleFilter,com.pelsavio.imss.ui.modelobjects.policy.AddressGroup" %>
<%!	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); } %>
<%
	RuleList ruleList = (RuleList) session.getAttribute("ruleList");
	RuleFilter f = ruleList == null ? null : ruleList.getFilter();
	String keep = "<input type=\"hidden\" name=\"route\" value=\"" + (f == null ? 5 : f.getRoute()) + "\"/>"
			+ "<input type=\"hidden\" name=\"type\" value=\"" + (f == null ? 1 : f.getType()) + "\"/>"
			+ "<input type=\"hidden\" name=\"numPerPage\" value=\"" + (ruleList == null ? 15 : ruleList.getPageSize()) + "\"/>";
	String match = "Match <input type=\"checkbox\" name=\"matchMethod\" value=\"sender\" checked=\"checked\"/> sender"
			+ " <input type=\"checkbox\" name=\"matchMethod\" value=\"recipient\" checked=\"checked\"/> recipient";
	ArrayList ldap = (ArrayList) session.getAttribute("ruleRouteLDAPGrps");
	ArrayList groups = (ArrayList) session.getAttribute("ruleRouteGroupList");
%>
<html><head><title>Rules for an address</title></head>
<body>
<h1>Show the rules for an address</h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error"><%= h(request.getAttribute("errorMsg")) %></p><% } %>
<form action="policyListFilterWildcard.imss" method="post"><%= keep %>
  Address (wildcards allowed): <input type="text" name="wildcardFilterEntity"/> <%= match %>
  <input type="submit" value="Show"/>
</form>
<p><a href="policyListSetEntityFilterLDAP.imss">LDAP</a> <a href="policyListSetEntityFilterGroup.imss">Address groups</a></p>
<form action="policyListLDAPSearch.imss" method="post">LDAP search: <input type="text" name="searchStr"/> <input type="submit" value="Search"/></form>
<% if (ldap != null && ldap.size() > 0) { %>
<form action="policyListFilterLDAP.imss" method="post"><%= keep %>
<% for (int i = 0; i < ldap.size(); i++) { %><input type="radio" name="selectedLDAP" value="<%= h(ldap.get(i)) %>"/> <%= h(ldap.get(i)) %><br/><% } %>
  <%= match %> <input type="submit" value="Show"/>
</form>
<% } %>
<% if (groups != null && groups.size() > 0) { %>
<form action="policyListFilterGroup.imss" method="post"><%= keep %>
<% for (int i = 0; i < groups.size(); i++) { AddressGroup g = (AddressGroup) groups.get(i); %>
  <input type="radio" name="selectedGroup" value="<%= g.getId() %>"/> <%= h(g.getName()) %><br/><% } %>
  <%= match %> <input type="submit" value="Show"/>
</form>
<% } %>
<p><a href="policyListFilterCancel.imss">Cancel</a></p>
</body></html>
