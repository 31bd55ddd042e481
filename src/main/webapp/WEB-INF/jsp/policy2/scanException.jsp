<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.ScanExcpts,com.pelsavio.imss.ui.modelobjects.policy.Notification,com.pelsavio.imss.ui.modelobjects.quarantines.QtSettingAreaRec" %>
<%!
	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
	static String on(boolean b, String attr) { return b ? " " + attr + "=\"" + attr + "\"" : ""; }
	static boolean has(short[] acts, int code) {
		for (int i = 0; acts != null && i < acts.length; i++) if (acts[i] == code) return true;
		return false;
	}
%>
<% ScanExcpts se = (ScanExcpts) session.getAttribute("scanExcpObj"); %>
<html><head><title>Scanning exception</title></head>
<body>
<h1>Scanning exception</h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error"><%= h(request.getAttribute("errorMsg")) %></p><% } %>
<% if (se == null) { %>
<p>No scanning exception is being edited. <a href="scanExcptInit.imss">Scanning exceptions</a></p>
<% } else { short[] acts = se.getSelectedActions(); int ic = se.getInterceptRBtn();
	ArrayList qt = (ArrayList) session.getAttribute("ruleQuarantineList"); if (qt == null) qt = new ArrayList(); %>
<form action="scanExcptSave.imss" method="post">
<p>Intercept: <select name="intercept">
  <option value="15">none</option>
  <option value="1"<%= on(ic == 1, "selected") %>>delete</option>
  <option value="2"<%= on(ic == 2, "selected") %>>quarantine</option>
</select>
to <select name="quarantineId">
<% for (int i = 0; i < qt.size(); i++) { QtSettingAreaRec a = (QtSettingAreaRec) qt.get(i); %>
  <option value="<%= a.getIdForInt() %>"<%= on(se.getQuarantineId() == a.getIdForInt(), "selected") %>><%= h(a.getName()) %></option>
<% } %>
</select></p>
<% if (se.getType() == ScanExcpts.EXCPT_TYPE_PWD) { %>
<p><label><input type="checkbox" name="actions" value="7"<%= on(has(acts, 7), "checked") %>/> Tag the subject</label>
<a href="ruleActionTagInit.imss?accessNameObjectFrom=2">Tag</a>: <span id="tag"><%= h(se.getTagSubjStr()) %><%= se.isTag() ? " (not on signed messages)" : "" %></span></p>
<% } %>
<p><label><input type="checkbox" name="actions" value="9"<%= on(has(acts, 9), "checked") %>/> Send a blind copy to</label>
<input type="text" name="bccStr" value="<%= h(se.getBccStr()) %>"/></p>
<p><label><input type="checkbox" name="actions" value="10"<%= on(has(acts, 10), "checked") %>/> Notify</label>
<a href="ruleNotifyInit.imss?accessNameObjectFrom=2">Notifications</a>: <span id="notifications"><%
	ArrayList l = se.getNotifyList();
	for (int i = 0; i < l.size(); i++) { Object o = l.get(i); %><%= h(o instanceof Notification ? ((Notification) o).getName() : o) %>; <% } %></span></p>
<input type="submit" value="Save"/>
</form>
<p><a href="scanExcptInit.imss">Cancel</a></p>
<% } %>
</body></html>
