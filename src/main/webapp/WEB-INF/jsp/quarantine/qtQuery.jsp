<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.*,com.pelsavio.imss.ui.modelobjects.quarantines.*" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- One list screen for the three stores: kind Q quarantine, A archive (_A paths), P postponed (_P paths). --%>
<%
	String kind = request.getParameter("kind");
	if (kind == null) kind = "Q";
	String sfx = "A".equals(kind) ? "_A" : "P".equals(kind) ? "_P" : "";
	String title = "A".equals(kind) ? "Archive query" : "P".equals(kind) ? "Postponed messages" : "Quarantine query";
	QtLogs result = (QtLogs) session.getAttribute("qtSearchResult" + sfx);
%>
<%!
	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); }
	static String u(String s) throws Exception { return s == null ? "" : java.net.URLEncoder.encode(s, "UTF-8"); }
%>
<html><head><title><%= title %></title></head>
<body>
<h1><%= title %></h1>
<% if (request.getAttribute("saveErr") != null) { %><p class="error"><bean:write name="saveErr"/></p><% } %>
<html:form action='<%= "/searchQtQuery" + sfx %>'>
  From: <html:text property="fromDate"/> <html:text property="fromHH" size="2"/>:<html:text property="fromMM" size="2"/>
  To: <html:text property="toDate"/> <html:text property="toHH" size="2"/>:<html:text property="toMM" size="2"/><br/>
<% if (!"P".equals(kind)) { %>
  Area: <html:select property="areaId"><html:optionsCollection property="areaList"/></html:select>
<% } %>
  Scanner: <html:select property="compId"><html:optionsCollection property="compList"/></html:select>
  Reason: <html:select property="eventType">
    <html:option value="1">Any</html:option><html:option value="2">Virus</html:option>
    <html:option value="3">Spam or phishing</html:option><html:option value="4">Size</html:option>
    <html:option value="5">Attachment</html:option><html:option value="6">Content</html:option>
    <html:option value="7">Other</html:option><html:option value="8">Malformed or unscannable</html:option>
  </html:select><br/>
  Sender: <html:text property="sender"/> Recipients: <html:text property="recipient"/><br/>
  Subject: <html:text property="subject"/> Attachment: <html:text property="attachment"/><br/>
  Rule: <html:text property="rule"/> Message ID: <html:text property="msgID"/><br/>
  Per page: <html:text property="pageSize" size="3"/>
  <html:submit value="Search"/> <html:cancel value="Cancel"/>
</html:form>
<% if (result != null && result.getQtLogrecs() != null) { %>
<p>Messages <%= result.getFirstItemNum() %> to <%= result.getLastItemNum() %> of <span id="total"><%= result.getTotalItems() %></span>
  (page <%= result.getCurrentPage() + 1 %> of <%= result.getPageCount() %>)</p>
<p>
  <a href="goPageQtQuery<%= sfx %>.imss?page=first">First</a>
  <a href="goPageQtQuery<%= sfx %>.imss?page=prev">Previous</a>
<%	List pages = result.getPageList();
	for (Iterator it = pages.iterator(); it.hasNext();) {
		int p = ((Integer) it.next()).intValue();
		// the postponed pages are numbered from 0
%>  <a href="goPageQtQuery<%= sfx %>.imss?page=<%= "P".equals(kind) ? p - 1 : p %>"><%= p %></a>
<%	} %>
  <a href="goPageQtQuery<%= sfx %>.imss?page=next">Next</a>
  <a href="goPageQtQuery<%= sfx %>.imss?page=last">Last</a>
</p>
<form method="post" action="deleteQtEmail<%= sfx %>.imss">
<table border="1">
<tr><th></th>
  <th><a href="sortPageQtQuery<%= sfx %>.imss?column=time">Time</a></th>
  <th><a href="sortPageQtQuery<%= sfx %>.imss?column=sender">Sender</a></th>
  <th><a href="sortPageQtQuery<%= sfx %>.imss?column=recip">Recipients</a></th>
  <th><a href="sortPageQtQuery<%= sfx %>.imss?column=subject">Subject</a></th>
  <th>Reason</th><th>Rule</th><th>Scanner</th><th></th></tr>
<%	for (Iterator it = result.getQtLogrecs().iterator(); it.hasNext();) {
		QtLogrec rec = (QtLogrec) it.next();
		// quarantine and archive records are named by their unique id, postponed ones by message id
		String key = "P".equals(kind) ? rec.getId() : rec.getUniqueId();
%>
<tr class="rec"><td><input type="checkbox" name="selectedRec" value="<%= h(key) %>"/></td>
  <td><%= h(rec.getTimeStr()) %></td><td><%= h(rec.getSender()) %></td><td><%= h(rec.getRecipient()) %></td>
  <td><%= h(rec.getSubject()) %></td><td><%= h(rec.getRuleTypeStr(request.getLocale())) %></td>
  <td><%= h(rec.getRuleName()) %></td><td><%= h(rec.getScanner()) %></td>
  <td><a href="displayQtDetail<%= sfx %>.imss?id=<%= u(key) %>">View</a>
    <a href="downloadQtEmail<%= sfx %>.imss?id=<%= u(rec.getId()) %>">Download</a>
    <a href="deleteQtEmail<%= sfx %>.imss?id=<%= u(key) %>">Delete</a>
<% if ("Q".equals(kind)) { %>
    <a href="resendQtEmail.imss?id=<%= u(key) %>">Resend</a>
    <a href="resendQtEmail.imss?id=<%= u(key) %>&amp;action=deliver">Deliver</a>
<% } else if ("P".equals(kind)) { %>
    <a href="resendQtEmail_P.imss?id=<%= u(key) %>">Resend</a>
<% } %></td></tr>
<%	} %>
</table>
<label><input type="checkbox" name="selectedAllItem" value="true"/> All messages found</label>
<input type="submit" value="Delete"/>
<% if ("Q".equals(kind)) { %><input type="submit" value="Resend" formaction="resendQtEmail.imss"/><% } %>
<% if ("P".equals(kind)) { %><input type="submit" value="Resend" formaction="resendQtEmail_P.imss"/><% } %>
</form>
<% } %>
<p><a href="main.imss">Main</a></p>
</body></html>
