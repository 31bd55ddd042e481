<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.RuleList,com.pelsavio.imss.ui.modelobjects.policy.RuleSummary,com.pelsavio.imss.ui.modelobjects.policy.RuleFilter" %>
<%!
	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
	static String sel(int a, int b) { return a == b ? " selected=\"selected\"" : ""; }
	static final String[] ROUTES = { "", "Inbound", "Outbound", "Internal", "POP3", "All" };
	static String action(int code) {
		switch (code) {
		case 0: return "Archive"; case 1: return "Delete"; case 2: return "Quarantine"; case 3: return "Change recipient";
		case 4: return "Delete attachment"; case 5: return "Clean"; case 7: return "Tag subject"; case 8: return "Insert stamp";
		case 9: return "BCC"; case 10: return "Notify"; case 11: return "Hand off"; case 12: return "Postpone";
		case 15: return "Deliver"; case 17: return "Insert safe stamp"; case 18: return "X-header"; case 21: return "Encrypt";
		case 100: return "Recommended action"; default: return "Action " + code;
		}
	}
%>
<%
	RuleList ruleList = (RuleList) session.getAttribute("ruleList");
	RuleFilter f = ruleList == null ? null : ruleList.getFilter();
	int route = f == null ? 5 : f.getRoute();
	int type = f == null ? 1 : f.getType();
	Object entityValue = session.getAttribute("ruleFilterEntityValue");
	Object entityStr = session.getAttribute("ruleFilterEntityStr");
%>
<html><head><title>Policy rules</title></head>
<body>
<h1>Policy rules</h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error"><%= h(request.getAttribute("errorMsg")) %></p><% } %>
<% if (ruleList == null) { %>
<p><a href="policyList.imss">Show the rules</a></p>
<% } else { %>
<p>Antivirus: <%= ruleList.isVsapiWorking() ? "activated" : "not activated" %>;
Anti-spam: <%= ruleList.isSpsWorking() ? "activated" : "not activated" %></p>

<form action="policyListFilter.imss" method="post">
  Route: <select name="route"><% for (int i = 1; i <= 5; i++) { %><option value="<%= i %>"<%= sel(i, route) %>><%= ROUTES[i] %></option><% } %></select>
  Type: <select name="type">
    <option value="1"<%= sel(1, type) %>>All</option><option value="2"<%= sel(2, type) %>>Virus</option>
    <option value="3"<%= sel(3, type) %>>Spam</option><option value="4"<%= sel(4, type) %>>Attachment</option>
    <option value="5"<%= sel(5, type) %>>Content</option><option value="6"<%= sel(6, type) %>>Size</option>
    <option value="7"<%= sel(7, type) %>>Other</option></select>
  Address: <%= h(entityStr) %> <input type="hidden" name="entity" value="<%= entityValue == null ? "all" : entityValue %>"/>
  <a href="policyListSetEntityFilter.imss">choose</a>
  <input type="hidden" name="numPerPage" value="<%= ruleList.getPageSize() %>"/>
  <input type="submit" value="Filter"/>
</form>
<form action="policyListFilter.imss" method="post">
  <input type="hidden" name="route" value="<%= route %>"/><input type="hidden" name="type" value="<%= type %>"/>
  <input type="hidden" name="numPerPage" value="<%= ruleList.getPageSize() %>"/><input type="hidden" name="entity" value="all"/>
  <input type="submit" value="All addresses"/>
</form>

<p>Sort by: <a href="policyListSort.imss?type=name">name</a> <a href="policyListSort.imss?type=action">action</a>
<a href="policyListSort.imss?type=order">order</a> <a href="policyListSort.imss?type=modified">last modified</a>
<a href="policyListSort.imss?type=status">status</a></p>

<form action="policyListCopy.imss" method="post">
<input type="hidden" name="route" value="<%= route %>"/><input type="hidden" name="type" value="<%= type %>"/>
<input type="hidden" name="numPerPage" value="<%= ruleList.getPageSize() %>"/>
<input type="hidden" name="entity" value="<%= entityValue == null ? "all" : entityValue %>"/>
<table border="1">
<tr><th></th><th>Order</th><th>Rule</th><th>Status</th><th>Route</th><th>Action</th><th>Last modified</th><th>By</th><th></th></tr>
<%
	ArrayList rows = ruleList.getPageList();
	for (int i = 0; i < rows.size(); i++) {
		RuleSummary s = (RuleSummary) rows.get(i);
%>
<tr class="rule">
  <td><input type="checkbox" name="selectedRule" value="<%= s.getRuleId() %>"/></td>
  <td class="order"><%= s.getRuleOrder() %></td>
  <td class="name"><a href="editRuleInit.imss?ruleId=<%= s.getRuleId() %>"><%= h(s.getRuleName()) %></a></td>
  <td class="status"><%= s.isEnabled() ? "On" : "Off" %></td>
  <td><%= s.getRoute() >= 1 && s.getRoute() <= 5 ? ROUTES[s.getRoute()] : "" %>: <%= h(s.getFromSummary()) %> &rarr; <%= h(s.getToSummary()) %></td>
  <td class="action"><%= action(s.getShownAction()) %><%= s.isHasMultiActions() ? " ..." : "" %></td>
  <td><%= h(s.getLastModifiedTime()) %></td><td><%= h(s.getModifyBy()) %></td>
  <td><% if (ruleList.isContainAllRule() && s.getRuleOrder() > 0) { %>
    <a href="policyListDecOrder.imss?id=<%= s.getRuleId() %>">up</a> <a href="policyListIncOrder.imss?id=<%= s.getRuleId() %>">down</a><% } %></td>
</tr>
<% } %>
</table>
<input type="submit" value="Copy"/> <input type="submit" value="Delete" formaction="policyListDelete.imss"/>
</form>

<p>Page <span id="pageNum"><%= ruleList.getPageNum() %></span> of <span id="totalPage"><%= ruleList.getTotalPage() %></span>
(<%= ruleList.getTotalCount() %> rules)
<a href="policyListFirstPage.imss">first</a> <a href="policyListPrevPage.imss">previous</a>
<a href="policyListNextPage.imss">next</a> <a href="policyListLastPage.imss">last</a></p>
<form action="policyListPageNum.imss" method="post">Go to page <input type="text" name="pageNum" value="<%= ruleList.getPageNum() %>"/> <input type="submit" value="Go"/></form>
<form action="policyListPageSize.imss" method="post">Rules per page <input type="text" name="numPerPage" value="<%= ruleList.getPageSize() %>"/> <input type="submit" value="Set"/></form>
<p><a href="addrGroupList.imss?outmethod=out&amp;accessFrom=addrGroupList">Address groups</a></p>
<% } %>
</body></html>
