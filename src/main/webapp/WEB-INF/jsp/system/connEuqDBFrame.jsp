<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>EUQ database</title></head>
<body>
<logic:equal name="update" value="yes"><a href="initUpdEuqDB.imss?id=<bean:write name="dbid"/>">Edit EUQ database</a></logic:equal>
<logic:equal name="update" value="no"><a href="initAddEuqDB.imss">Add EUQ database</a></logic:equal>
</body></html>
