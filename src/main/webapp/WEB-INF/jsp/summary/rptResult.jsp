<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.Iterator,com.pelsavio.imss.ui.modelobjects.report.*" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%-- The results of one type of scheduled report, a page at a time, each with its CSV download and
     a delete. --%>
<% String type = (String) request.getAttribute("reportType");
   int pageNum = (Integer) request.getAttribute("page");
   long pageCount = (Long) request.getAttribute("pageCount");
   RptResult result = (RptResult) session.getAttribute("scheduleRptList"); %>
<html><head><title>Report results</title></head>
<body>
<h1>Report results</h1>
<html:errors/>
<p><a href="rptResultList.imss?reportType=1">Daily</a> <a href="rptResultList.imss?reportType=2">Weekly</a>
  <a href="rptResultList.imss?reportType=3">Monthly</a></p>
<p>Found <span id="total"><%= request.getAttribute("count") %></span>
  <%= new String[] {"", "daily", "weekly", "monthly"}[Integer.parseInt(type)] %> results (page <%= pageNum %> of <%= pageCount %>)</p>
<table border="1">
<tr><th>Report</th><th></th><th></th></tr>
<% for (Iterator it = result.rptList.iterator(); it.hasNext();) { RptResultEntry e = (RptResultEntry) it.next(); %>
<tr class="rpt"><td><%= StringEscapeUtils.escapeHtml(e.getRptName()) %></td>
  <td><a href="downloadReportCSV.imss?reportType=<%= type %>&amp;reportID=<%= e.getRptID() %>">CSV</a></td>
  <td><a href="delResultRpt.imss?reportType=<%= type %>&amp;reportID=<%= e.getRptID() %>">Delete</a></td></tr>
<% } %>
</table>
<p><% if (pageNum > 1) { %><a href="rptResultList.imss?reportType=<%= type %>&amp;page=<%= pageNum - 1 %>">Previous</a><% } %>
<% if (pageNum < pageCount) { %><a href="rptResultList.imss?reportType=<%= type %>&amp;page=<%= pageNum + 1 %>">Next</a><% } %></p>
<p><a href="main.imss">Main</a></p>
</body></html>
