<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Delivery by domain</title></head>
<body>
<h1>Delivery by domain</h1>
<logic:equal name="mode" value="edit">
<html:form action="/saveEditMTADelivery">
  <input type="hidden" name="id" value="<bean:write name="id"/>"/>
  Domain: <html:text property="domainName"/><br/>
  Server: <html:text property="server"/> Port: <html:text property="port"/><br/>
  <html:submit value="Save"/>
</html:form>
</logic:equal>
<logic:notEqual name="mode" value="edit">
<html:form action="/saveAddMTADelivery">
  Domain: <html:text property="domainName"/><br/>
  Server: <html:text property="server"/> Port: <html:text property="port"/><br/>
  <html:submit value="Add"/>
</html:form>
</logic:notEqual>
<a href="showMTADeliveryList.imss">Back</a>
</body></html>
