<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Setup wizard</title></head>
<body>
<h1>Setup wizard</h1>
<p>This wizard sets up notification, updates, LDAP, internal addresses, central management and activation codes.</p>
<form action="setupWizardWelcome.imss" method="post">
<input type="submit" name="direct" value="next"/> <input type="submit" name="direct" value="cancel"/>
</form>
</body></html>
