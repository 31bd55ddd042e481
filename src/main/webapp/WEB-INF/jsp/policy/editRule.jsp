<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.Rule,com.pelsavio.imss.ui.modelobjects.policy.ExceptionPair" %>
<%!
	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
	static final String[] ROUTES = { "", "Inbound", "Outbound", "Internal", "POP3", "Any to any" };
	// by criterion code: the criterion's screen, "" when it has none, null when Rule.getAttributeList doesn't list it
	static final String[] SCREENS = { null, null, "ruleAttrTrueFileInit.imss", "ruleAttrMIMEInit.imss", "ruleAttrNameInit.imss",
		"", "", "", "ruleAttrSpamInit.imss", "ruleAttrKeywordInit.imss?type=subject", "", "ruleAttrKeywordInit.imss?type=body",
		"ruleAttrKeywordInit.imss?type=header", "ruleAttrKeywordInit.imss?type=attach", "", "ruleAttrTimeRangeInit.imss", "",
		"ruleAttrWrsInit.imss", null, "", "", null, "ruleAttrAntiSpoofInit.imss", "ruleAttrComplianceInit.imss" };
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
<tr><td>Created</td><td><%= h(rule.getCreateInfo(request)) %></td></tr>
<tr><td>Last modified</td><td><%= h(rule.getModifiedInfo(request)) %></td></tr>
<tr><td>Route</td><td><%= rule.getDirection() >= 1 && rule.getDirection() <= 5 ? ROUTES[rule.getDirection()] : "" %></td></tr>
<tr><td><a href="selectAddr.imss?type=initSend">From</a></td><td id="from"><%= h(rule.getFromSummary()) %></td></tr>
<tr><td><a href="selectAddr.imss?type=initRecp">To</a></td><td id="to"><%= h(rule.getToSummary()) %></td></tr>
<tr><td><a href="selectAddr.imss?type=initExcp">Exceptions</a></td><td id="exceptions"><%
	ArrayList ex = rule.getExceptionPairList();
	for (int i = 0; i < ex.size(); i++) { ExceptionPair p = (ExceptionPair) ex.get(i); %>
	<%= h(p.getFrom().getNameString()) %> &rarr; <%= h(p.getTo().getNameString()) %><br/><% } %></td></tr>
<tr><td>Criteria</td><td id="criteria"><% ArrayList attrs = rule.isVirusRule() ? new ArrayList() : rule.getAttributeList();
	String[] codes = rule.isVirusRule() ? new String[0] : rule.getAttribute().getSelectedCriteria();
	for (int i = 0, j = 0; i < codes.length; i++) {
		int c = codes[i].length() == 0 ? 0 : Integer.parseInt(codes[i]);
		String screen = c < SCREENS.length ? SCREENS[c] : null;
		if (screen == null) continue; %>
	<%= screen.length() == 0 ? h(attrs.get(j)) : "<a href=\"" + screen + "\">" + h(attrs.get(j)) + "</a>" %> <%= h(attrs.get(j + 1)) %><br/><% j += 2; } %></td></tr>
<tr><td>Actions (<a href="ruleActionTagInit.imss?accessNameObjectFrom=1&amp;accessVirusActionFrom=1">tag</a>,
	<a href="ruleNotifyInit.imss?accessNameObjectFrom=1&amp;accessVirusActionFrom=1">notify</a>)</td><td id="actions"><% ArrayList acts = rule.getActionList();
	for (int i = 0; i < acts.size(); i++) { %><%= h(acts.get(i)) %><br/><% } %></td></tr>
</table>
<form action="editRuleSaveRoute.imss" method="post"><input type="submit" value="Save route"/></form>
<form action="editRuleCancelRoute.imss" method="post"><input type="submit" value="Undo route changes"/></form>
<form action="editRuleSaveAttr.imss" method="post"><input type="submit" value="Save criteria"/></form>
<form action="editRuleCancelAttr.imss" method="post"><input type="submit" value="Undo criteria changes"/></form>
<form action="editRuleSaveAction.imss" method="post"><input type="submit" value="Save actions"/></form>
<form action="editRuleCancelAction.imss" method="post"><input type="submit" value="Undo action changes"/></form>
<form action="editRuleSave.imss" method="post">
Name <input name="ruleName" value="<%= h(rule.getRuleName()) %>" size="40"/>
Order <input name="ruleOrder" value="<%= h(rule.getRuleOrder()) %>" size="4"/><br/>
Notes <textarea name="ruleNotes"><%= h(rule.getRuleNotes()) %></textarea>
<input type="submit" value="Save"/></form>
<form action="editRuleCancel.imss" method="post"><input type="submit" value="Cancel"/></form>
<% } %>
</body></html>
