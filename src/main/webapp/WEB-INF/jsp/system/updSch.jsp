<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Scheduled update</title></head>
<body>
<h1>Scheduled update</h1>
<html:errors/>
<html:form action="/saveUpdSch">
  <html:checkbox property="enableUpdSched"/> enableUpdSched<br/>
  <html:checkbox property="virusPattern"/> virusPattern<br/>
  <html:checkbox property="spyPattern"/> spyPattern<br/>
  <html:checkbox property="scanEngine"/> scanEngine<br/>
  <html:checkbox property="aggressiveScanEngine"/> aggressiveScanEngine<br/>
  <html:checkbox property="IntellPattern"/> IntellPattern<br/>
  <html:checkbox property="spamEngine"/> spamEngine<br/>
  <html:checkbox property="spamPattern"/> spamPattern<br/>
  <html:checkbox property="tmufeEngine"/> tmufeEngine<br/>
  schedType: <html:text property="schedType"/><br/>
  schedMinute: <html:text property="schedMinute"/><br/>
  schedHour: <html:text property="schedHour"/><br/>
  schedDailyHr: <html:text property="schedDailyHr"/><br/>
  schedDailyMin: <html:text property="schedDailyMin"/><br/>
  schedWeekDay: <html:text property="schedWeekDay"/><br/>
  schedWeekHr: <html:text property="schedWeekHr"/><br/>
  schedWeekMin: <html:text property="schedWeekMin"/><br/>
  <input type="hidden" name="src" value="<bean:write name="comeFrom" ignore="true"/>"/>
  <html:submit value="Save"/>
</html:form>
<a href="cancelUpdSch.imss?src=<bean:write name="comeFrom" ignore="true"/>">Cancel</a>
</body></html>
