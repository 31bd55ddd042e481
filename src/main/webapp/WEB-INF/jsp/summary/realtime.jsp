<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.pelsavio.imss.ui.modelobjects.summary.RealtimeInfo" %>
<%@ page import="com.pelsavio.imss.ui.modelobjects.logs.Component" %>
<%@ page import="org.apache.struts.action.DynaActionForm" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- Real-time summary: the traffic of the last interval in two charts (the image comes from
     showChart.imss?id=...), the average speeds and the series toggles of each chart. Each chart's
     form sends its checked boxes as "on"; the form bean gives an unchecked one "", which turns that
     series off. --%>
<% RealtimeInfo rti = (RealtimeInfo) session.getAttribute("realtimeInfo");
   DynaActionForm f = (DynaActionForm) request.getAttribute("summRealtimeForm"); %>
<html><head><title>Real-time summary</title></head>
<body>
<h1>Real-time summary</h1>
<form action="initSummRealtimeSys.imss" method="post">
  Scanner: <select name="scanner_id">
    <option value="-1">All scanners</option>
<% if (rti != null) for (Object o : rti.getScanners()) { Component c = (Component) o; %>
    <option value="<%= c.getId() %>" <%= String.valueOf(c.getId()).equals(f.get("scanner_id")) ? "selected=\"selected\"" : "" %>><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(c.getName()) %></option>
<% } %>
  </select>
  Interval (minutes): <select name="time_interval">
<% for (int m : new int[] {12, 24, 36, 48, 60, 120, 240, 720, 1440}) { %>
    <option value="<%= m %>" <%= String.valueOf(m).equals(f.get("time_interval")) ? "selected=\"selected\"" : "" %>><%= m %></option>
<% } %>
  </select>
  <input type="submit" value="Show"/>
</form>
<% if (rti == null) { %>
<p>No real-time data could be read.</p>
<% } else { %>
<p>Average messages per minute: all <span id="avgAll"><%= rti.getAverageSpeedAll() %></span>,
   incoming <span id="avgIn"><%= rti.getAverageSpeedIn() %></span>,
   outgoing <span id="avgOut"><%= rti.getAverageSpeedOut() %></span></p>
<p>Refresh every <%= rti.getRefreshTime() %> seconds.</p>

<h2>Messages</h2>
<img src="showChart.imss?id=RealTime_IMSA" usemap="#<%= rti.getImssChart().getImgMapID() %>" alt="messages chart"/>
<%= rti.getImssChart().getImgMap() == null ? "" : rti.getImssChart().getImgMap() %>
<form action="changeImssChart.imss" method="post">
  <input type="hidden" name="time_interval" value="<bean:write name="summRealtimeForm" property="time_interval"/>"/>
  <input type="hidden" name="scanner_id" value="<bean:write name="summRealtimeForm" property="scanner_id"/>"/>
  <label><input type="checkbox" name="Virus" value="on" <%= "on".equals(f.get("Virus")) ? "checked=\"checked\"" : "" %>/> Virus</label>
  <label><input type="checkbox" name="Spam" value="on" <%= "on".equals(f.get("Spam")) ? "checked=\"checked\"" : "" %>/> Spam</label>
  <label><input type="checkbox" name="Spyware" value="on" <%= "on".equals(f.get("Spyware")) ? "checked=\"checked\"" : "" %>/> Spyware</label>
  <label><input type="checkbox" name="Attachment" value="on" <%= "on".equals(f.get("Attachment")) ? "checked=\"checked\"" : "" %>/> Attachment</label>
  <label><input type="checkbox" name="Content" value="on" <%= "on".equals(f.get("Content")) ? "checked=\"checked\"" : "" %>/> Content</label>
  <label><input type="checkbox" name="Phish" value="on" <%= "on".equals(f.get("Phish")) ? "checked=\"checked\"" : "" %>/> Phish</label>
  <label><input type="checkbox" name="Others" value="on" <%= "on".equals(f.get("Others")) ? "checked=\"checked\"" : "" %>/> Others</label>
  <label><input type="checkbox" name="Exception" value="on" <%= "on".equals(f.get("Exception")) ? "checked=\"checked\"" : "" %>/> Exception</label>
  <label><input type="checkbox" name="Size" value="on" <%= "on".equals(f.get("Size")) ? "checked=\"checked\"" : "" %>/> Size</label>
  <label><input type="checkbox" name="Normal" value="on" <%= "on".equals(f.get("Normal")) ? "checked=\"checked\"" : "" %>/> Normal</label>
  <input type="submit" value="Apply"/>
</form>

<h2>Connections</h2>
<img src="showChart.imss?id=RealTime_Fox" usemap="#<%= rti.getFoxChart().getImgMapID() %>" alt="connections chart"/>
<%= rti.getFoxChart().getImgMap() == null ? "" : rti.getFoxChart().getImgMap() %>
<form action="changeFoxChart.imss" method="post">
  <input type="hidden" name="time_interval" value="<bean:write name="summRealtimeForm" property="time_interval"/>"/>
  <input type="hidden" name="scanner_id" value="<bean:write name="summRealtimeForm" property="scanner_id"/>"/>
  <label><input type="checkbox" name="Fox_Spam" value="on" <%= "on".equals(f.get("Fox_Spam")) ? "checked=\"checked\"" : "" %>/> Fox_Spam</label>
  <label><input type="checkbox" name="Fox_Virus" value="on" <%= "on".equals(f.get("Fox_Virus")) ? "checked=\"checked\"" : "" %>/> Fox_Virus</label>
  <label><input type="checkbox" name="Manual" value="on" <%= "on".equals(f.get("Manual")) ? "checked=\"checked\"" : "" %>/> Manual</label>
  <label><input type="checkbox" name="Bounced" value="on" <%= "on".equals(f.get("Bounced")) ? "checked=\"checked\"" : "" %>/> Bounced</label>
  <label><input type="checkbox" name="DHA" value="on" <%= "on".equals(f.get("DHA")) ? "checked=\"checked\"" : "" %>/> DHA</label>
  <label><input type="checkbox" name="NRS" value="on" <%= "on".equals(f.get("NRS")) ? "checked=\"checked\"" : "" %>/> NRS</label>
  <input type="submit" value="Apply"/>
</form>
<% } %>
</body></html>
