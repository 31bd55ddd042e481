<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.Keyword,com.pelsavio.imss.ui.modelobjects.policy.KeywordItem" %>
<%
	Keyword kw = (Keyword) session.getAttribute("ruleKeywordTemp");
	ArrayList items = kw == null ? new ArrayList() : kw.getItems();
%>
<html><head><title>Keyword list</title></head>
<body>
<h1>Keyword list</h1>
<logic:present name="errorMsg"><p class="error"><bean:write name="errorMsg"/></p></logic:present>
<html:form action="/ruleAttrKeywordDetailSave">
  Name: <html:text property="name"/><br/>
  Match:
  <label><html:radio property="matchMethod" value="1"/> any expression</label>
  <label><html:radio property="matchMethod" value="2"/> all expressions</label>
  <label><html:radio property="matchMethod" value="0"/> by score, at least</label> <html:text property="totalScore" size="4"/>
  <input type="submit" formaction="ruleAttrKeywordDetailSwitchRelation.imss" value="Apply"/><br/>
  <table id="items">
  <tr><th></th><th>Expression</th><th>Case-sensitive</th><th>Score (item,weight)</th><th></th></tr>
<% for (int i = 0; i < items.size(); i++) { KeywordItem it = (KeywordItem) items.get(i); %>
  <tr><td><input type="checkbox" name="selectedItems" value="<%= it.getId() %>"/></td>
  <td><%= StringEscapeUtils.escapeHtml(it.getExpression()) %></td>
  <td><html:multibox property="caseSensitiveItems" value="<%= Integer.toString(i) %>"/></td>
  <td><input type="text" name="itemScore" value="<%= it.getId() %>,<%= it.getWeight() %>"/></td>
  <td><input type="submit" formaction="ruleAttrKeywordTempSave.imss?type=editItem&amp;itemId=<%= it.getId() %>" value="Edit"/></td></tr>
<% } %>
  </table>
  <input type="submit" formaction="ruleAttrKeywordTempSave.imss?type=addItem" value="Add expression"/>
  <input type="submit" formaction="ruleAttrKeywordTempSave.imss?type=deleteItem" value="Delete expressions"/><br/>
  <html:submit value="Save"/> <html:cancel value="Cancel"/>
</html:form>
</body></html>
