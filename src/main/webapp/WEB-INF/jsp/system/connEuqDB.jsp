<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html><head><title>EUQ database</title></head>
<body>
<h1>EUQ database</h1>
<html:errors/>
<logic:present name="saveErr"><p class="error"><bean:write name="saveErr"/></p></logic:present>
<html:form action="/saveEuqDB">
  Server: <html:text property="server"/> Port: <html:text property="port"/><br/>
  Database: <html:text property="dbname"/><br/>
  User: <html:text property="username"/> Password: <html:password property="pwd" redisplay="true"/><br/>
  <html:hidden property="update"/><html:hidden property="dbid"/>
  <html:submit value="Save"/>
</html:form>
</body></html>
