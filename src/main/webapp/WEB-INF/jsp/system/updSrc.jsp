<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Update source</title></head>
<body>
<h1>Update source</h1>
<html:errors/>
<html:form action="/saveUpdSrc">
  Source: <html:text property="updSrcType"/><br/>
  Other source: <html:text property="otherUpdSource"/><br/>
  <input type="hidden" name="src" value="<bean:write name="comeFrom" ignore="true"/>"/>
  <html:submit value="Save"/>
</html:form>
</body></html>
