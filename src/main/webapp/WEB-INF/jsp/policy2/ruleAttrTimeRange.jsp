<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="com.pelsavio.imss.ui.modelobjects.policy.TimeRange" %>
<%!
	static final String[] DAYS = { "Every day", "Weekdays", "Weekend", "Sunday", "Monday", "Tuesday",
		"Wednesday", "Thursday", "Friday", "Saturday" };
%>
<html><head><title>Message time</title></head>
<body>
<h1>Message time</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrTimeRangeAdd">
  <html:hidden property="matchMethod"/>
  <html:select property="dayRange">
<% for (int i = 0; i < DAYS.length; i++) { %><html:option value="<%= Integer.toString(i) %>"><%= DAYS[i] %></html:option><% } %>
  </html:select>
  from <html:text property="fromHH" size="2"/>:<html:text property="fromMM" size="2"/>
  to <html:text property="toHH" size="2"/>:<html:text property="toMM" size="2"/>
  <html:submit value="Add"/>
</html:form>
<html:form action="/ruleAttrTimeRangeDelete">
  <html:hidden property="matchMethod"/>
  <select name="selectedRange" multiple="multiple" size="8">
  <logic:present name="timeRangeList">
  <logic:iterate id="range" name="timeRangeList" type="com.pelsavio.imss.ui.modelobjects.policy.TimeRange">
    <option value="<bean:write name="range" property="summary"/>"><bean:write name="range" property="summary"/></option>
  </logic:iterate>
  </logic:present>
  </select>
  <html:submit value="Delete"/>
</html:form>
<html:form action="/ruleAttrTimeRangeSave">
  <label><html:radio property="matchMethod" value="1"/> Received within these times</label>
  <label><html:radio property="matchMethod" value="2"/> Received outside these times</label><br/>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
