<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Tag the subject</title></head>
<body>
<h1>Tag the subject</h1>
<html:form action="/ruleActionTagSave">
  Tag: <html:text property="tagString"/><br/>
  <label><html:checkbox property="noTagSignedMsg"/> Don't tag digitally signed messages</label><br/>
  <html:submit value="Save"/>
</html:form>
<html:form action="/ruleActionTagCancel">
  <html:cancel value="Cancel"/>
</html:form>
</body></html>
