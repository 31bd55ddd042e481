<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Notification</title></head>
<body>
<h1>Notification</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<% String action = session.getAttribute("outList") != null ? "/ruleNotifyDetailSave.imss?outlist=outlist" : "/ruleNotifyDetailSave.imss"; %>
<html:form action="<%= action %>">
  Name: <html:text property="name"/><br/>
  From: <html:text property="from"/><br/>
  To: <html:text property="to"/>
  <label><html:multibox property="notifyTo" value="sender"/> the sender</label>
  <label><html:multibox property="notifyTo" value="recipient"/> the recipients</label><br/>
  Subject: <html:text property="subject"/><br/>
  Message: <html:textarea property="text"/><br/>
  <label><html:checkbox property="attachMsg"/> Attach the message</label><br/>
  Channel: <html:text property="selectedChannel"/> or <html:text property="manualChannel"/><br/>
  SNMP trap: <html:select property="snmpType">
    <html:option value="0">None</html:option>
    <html:option value="1">Trap 1</html:option>
    <html:option value="2">Trap 2</html:option>
    <html:option value="3">Trap 3</html:option>
  </html:select>
  <html:textarea property="snmpText"/><br/>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
