<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="com.pelsavio.imss.ui.modelobjects.summary.RealtimeInfo" %>
<%@ page import="com.pelsavio.imss.ui.modelobjects.logs.Component" %>
<%@ page import="org.apache.struts.action.DynaActionForm" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%-- Real-time summary: the traffic of the last interval in two charts (the image comes from
     showChart.imss?id=...), the average speeds and the series toggles of each chart. A checked box
     sends "on" before its hidden "off", so the first value tells the action which it is. --%>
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
  Interval (minutes): <input type="text" name="time_interval" value="<bean:write name="summRealtimeForm" property="time_interval"/>"/>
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
  <input type="hidden" name="Virus" value="off"/>
  <label><input type="checkbox" name="Spam" value="on" <%= "on".equals(f.get("Spam")) ? "checked=\"checked\"" : "" %>/> Spam</label>
  <input type="hidden" name="Spam" value="off"/>
  <label><input type="checkbox" name="Spyware" value="on" <%= "on".equals(f.get("Spyware")) ? "checked=\"checked\"" : "" %>/> Spyware</label>
  <input type="hidden" name="Spyware" value="off"/>
  <label><input type="checkbox" name="Attachment" value="on" <%= "on".equals(f.get("Attachment")) ? "checked=\"checked\"" : "" %>/> Attachment</label>
  <input type="hidden" name="Attachment" value="off"/>
  <label><input type="checkbox" name="Content" value="on" <%= "on".equals(f.get("Content")) ? "checked=\"checked\"" : "" %>/> Content</label>
  <input type="hidden" name="Content" value="off"/>
  <label><input type="checkbox" name="Phish" value="on" <%= "on".equals(f.get("Phish")) ? "checked=\"checked\"" : "" %>/> Phish</label>
  <input type="hidden" name="Phish" value="off"/>
  <label><input type="checkbox" name="Others" value="on" <%= "on".equals(f.get("Others")) ? "checked=\"checked\"" : "" %>/> Others</label>
  <input type="hidden" name="Others" value="off"/>
  <label><input type="checkbox" name="Exception" value="on" <%= "on".equals(f.get("Exception")) ? "checked=\"checked\"" : "" %>/> Exception</label>
  <input type="hidden" name="Exception" value="off"/>
  <label><input type="checkbox" name="Size" value="on" <%= "on".equals(f.get("Size")) ? "checked=\"checked\"" : "" %>/> Size</label>
  <input type="hidden" name="Size" value="off"/>
  <label><input type="checkbox" name="Normal" value="on" <%= "on".equals(f.get("Normal")) ? "checked=\"checked\"" : "" %>/> Normal</label>
  <input type="hidden" name="Normal" value="off"/>
  <input type="submit" value="Apply"/>
</form>

<h2>Connections</h2>
<img src="showChart.imss?id=RealTime_Fox" usemap="#<%= rti.getFoxChart().getImgMapID() %>" alt="connections chart"/>
<%= rti.getFoxChart().getImgMap() == null ? "" : rti.getFoxChart().getImgMap() %>
<form action="changeFoxChart.imss" method="post">
  <input type="hidden" name="time_interval" value="<bean:write name="summRealtimeForm" property="time_interval"/>"/>
  <input type="hidden" name="scanner_id" value="<bean:write name="summRealtimeForm" property="scanner_id"/>"/>
  <label><input type="checkbox" name="Fox_Spam" value="on" <%= "on".equals(f.get("Fox_Spam")) ? "checked=\"checked\"" : "" %>/> Fox_Spam</label>
  <input type="hidden" name="Fox_Spam" value="off"/>
  <label><input type="checkbox" name="Fox_Virus" value="on" <%= "on".equals(f.get("Fox_Virus")) ? "checked=\"checked\"" : "" %>/> Fox_Virus</label>
  <input type="hidden" name="Fox_Virus" value="off"/>
  <label><input type="checkbox" name="Manual" value="on" <%= "on".equals(f.get("Manual")) ? "checked=\"checked\"" : "" %>/> Manual</label>
  <input type="hidden" name="Manual" value="off"/>
  <label><input type="checkbox" name="Bounced" value="on" <%= "on".equals(f.get("Bounced")) ? "checked=\"checked\"" : "" %>/> Bounced</label>
  <input type="hidden" name="Bounced" value="off"/>
  <label><input type="checkbox" name="DHA" value="on" <%= "on".equals(f.get("DHA")) ? "checked=\"checked\"" : "" %>/> DHA</label>
  <input type="hidden" name="DHA" value="off"/>
  <label><input type="checkbox" name="NRS" value="on" <%= "on".equals(f.get("NRS")) ? "checked=\"checked\"" : "" %>/> NRS</label>
  <input type="hidden" name="NRS" value="off"/>
  <input type="submit" value="Apply"/>
</form>
<% } %>
</body></html>
