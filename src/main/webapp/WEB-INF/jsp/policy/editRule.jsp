<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.Rule,com.pelsavio.imss.ui.modelobjects.policy.ExceptionPair" %>
<%!
	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
	static final String[] ROUTES = { "", "Inbound", "Outbound", "Internal", "POP3", "Any to any" };
%>
<% Rule rule = (Rule) session.getAttribute("tempRule"); %>
<html><head><title>Edit rule</title></head>
<body>
<h1>Edit rule</h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error"><%= h(request.getAttribute("errorMsg")) %></p><% } %>
<% if (rule == null) { %>
<p>No rule is being edited. <a href="policyList.imss">Rule list</a></p>
<% } else { %>
<table>
<tr><td>Rule</td><td id="ruleName"><%= h(rule.getRuleName()) %> (id <%= rule.getRuleId() %>)</td></tr>
<tr><td>Status</td><td><%= rule.getRuleEnabled() ? "On" : "Off" %></td></tr>
<tr><td>Order</td><td><%= h(rule.getRuleOrder()) %></td></tr>
<tr><td>Notes</td><td><%= h(rule.getRuleNotes()) %></td></tr>
<tr><td>Created</td><td><%= h(rule.getCreateInfo(request)) %></td></tr>
<tr><td>Last modified</td><td><%= h(rule.getModifiedInfo(request)) %></td></tr>
<tr><td>Route</td><td><%= rule.getDirection() >= 1 && rule.getDirection() <= 5 ? ROUTES[rule.getDirection()] : "" %></td></tr>
<tr><td><a href="selectAddr.imss?type=initSend">From</a></td><td id="from"><%= h(rule.getFromSummary()) %></td></tr>
<tr><td><a href="selectAddr.imss?type=initRecp">To</a></td><td id="to"><%= h(rule.getToSummary()) %></td></tr>
<tr><td><a href="selectAddr.imss?type=initExcp">Exceptions</a></td><td id="exceptions"><%
	ArrayList ex = rule.getExceptionPairList();
	for (int i = 0; i < ex.size(); i++) { ExceptionPair p = (ExceptionPair) ex.get(i); %>
	<%= h(p.getFrom().getNameString()) %> &rarr; <%= h(p.getTo().getNameString()) %><br/><% } %></td></tr>
<tr><td>Criteria</td><td><% ArrayList attrs = rule.isVirusRule() ? new ArrayList() : rule.getAttributeList();
	for (int i = 0; i + 1 < attrs.size(); i += 2) { %><%= h(attrs.get(i)) %> <%= h(attrs.get(i + 1)) %><br/><% } %></td></tr>
<tr><td>Actions</td><td id="actions"><% ArrayList acts = rule.getActionList();
	for (int i = 0; i < acts.size(); i++) { %><%= h(acts.get(i)) %><br/><% } %></td></tr>
</table>
<form action="editRuleSaveRoute.imss" method="post"><input type="submit" value="Save route"/></form>
<form action="editRuleCancelRoute.imss" method="post"><input type="submit" value="Undo route changes"/></form>
<form action="editRuleSaveAttr.imss" method="post"><input type="submit" value="Save criteria"/></form>
<form action="editRuleCancelAttr.imss" method="post"><input type="submit" value="Undo criteria changes"/></form>
<form action="editRuleSaveAction.imss" method="post"><input type="submit" value="Save actions"/></form>
<form action="editRuleCancelAction.imss" method="post"><input type="submit" value="Undo action changes"/></form>
<form action="editRuleSave.imss" method="post"><input type="submit" value="Save"/></form>
<form action="editRuleCancel.imss" method="post"><input type="submit" value="Cancel"/></form>
<% } %>
</body></html>
