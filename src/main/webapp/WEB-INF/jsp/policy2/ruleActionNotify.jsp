<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.Notification" %>
<%!
	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
	static String name(Object o) { return o instanceof Notification ? ((Notification) o).getName() : String.valueOf(o); }
	static String id(Object o) { return o instanceof Notification ? Integer.toString(((Notification) o).getId()) : String.valueOf(o); }
%>
<%
	ArrayList all = (ArrayList) session.getAttribute("ruleNotifyList");
	ArrayList chosen = (ArrayList) session.getAttribute("ruleNotifyChoosed");
	boolean standalone = "2".equals(session.getAttribute("common_obj_entry"));
	if (all == null) all = new ArrayList();
	if (chosen == null) chosen = new ArrayList();
%>
<html><head><title>Notifications</title></head>
<body>
<h1>Notifications</h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error"><%= h(request.getAttribute("errorMsg")) %></p><% } %>
<% if (standalone) { %>
<form action="ruleNotifyDelete.imss?outlist=outlist" method="post">
<table id="notifications">
<tr><th></th><th><a href="ruleNotifySortRule.imss">Name</a></th><th>Used by rules</th></tr>
<% for (int i = 0; i < all.size(); i++) { Notification n = (Notification) all.get(i); %>
<tr><td><input type="checkbox" name="delNotifylist" value="<%= n.getId() %>"/></td>
<td><a href="ruleNotifyEdit.imss?outlist=outlist&amp;ruleid=<%= n.getId() %>"><%= h(n.getName()) %></a></td><td><%= n.getUseNum() %></td></tr>
<% } %>
</table>
<input type="submit" value="Delete"/>
<input type="submit" formaction="ruleNotifyCopy.imss?outlist=outlist" value="Copy"/>
</form>
<p><a href="ruleNotifyCreate.imss?outlist=outlist">New notification</a></p>
<% } else { %>
<form action="ruleNotifyAdd.imss" method="post">
Available (<a href="ruleNotifySortRule.imss">sort</a>):
<select name="selectedNotifyList" multiple="multiple" size="8">
<% for (int i = 0; i < all.size(); i++) { Notification n = (Notification) all.get(i); %>
  <option value="<%= n.getId() %>"><%= h(n.getName()) %></option>
<% } %>
</select>
<input type="submit" value="Add"/>
<input type="submit" formaction="ruleNotifyEdit.imss" value="Edit"/>
<input type="submit" formaction="ruleNotifyCopy.imss" value="Copy"/>
<input type="submit" formaction="ruleNotifyDelete.imss" value="Delete"/>
</form>
<p><a href="ruleNotifyCreate.imss">New notification</a></p>
<form action="ruleNotifyRemove.imss" method="post">
Chosen:
<select name="selectedChoosedNotify" id="chosen" multiple="multiple" size="8">
<% for (int i = 0; i < chosen.size(); i++) { Object o = chosen.get(i); %>
  <option value="<%= h(id(o)) %>"><%= h(name(o)) %></option>
<% } %>
</select>
<input type="submit" value="Remove"/>
</form>
<form action="ruleNotifySave.imss" method="post"><input type="submit" value="Save"/></form>
<form action="ruleNotifyCancel.imss" method="post"><input type="submit" name="org.apache.struts.taglib.html.CANCEL" value="Cancel"/></form>
<% } %>
</body></html>
