<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Keyword lists</title></head>
<body>
<h1>Keyword lists</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrKeywordDelete">
<table id="keywords">
<tr><th></th><th><a href="ruleAttrKeywordSort.imss?type=rules">Name</a></th><th><a href="ruleAttrKeywordSort.imss?type=condition">Match</a></th><th>Expressions</th><th>Used by rules</th></tr>
<logic:present name="ruleKeywordList">
<logic:iterate id="k" name="ruleKeywordList" type="com.pelsavio.imss.ui.modelobjects.policy.Keyword">
<tr><td><html:multibox property="delKeys"><bean:write name="k" property="id"/></html:multibox></td>
<td><a href="ruleAttrKeywordEdit.imss?selectid=<bean:write name="k" property="id"/>"><bean:write name="k" property="name"/></a></td>
<td><bean:write name="k" property="matchMethod"/></td><td><bean:write name="k" property="itemsSummary"/></td>
<td><bean:write name="k" property="useNum"/></td></tr>
</logic:iterate>
</logic:present>
</table>
<html:submit value="Delete"/>
<input type="submit" formaction="ruleAttrKeywordCopy.imss" value="Copy"/>
</html:form>
<p><html:link action="/ruleAttrKeywordCreate">New keyword list</html:link></p>
</body></html>
