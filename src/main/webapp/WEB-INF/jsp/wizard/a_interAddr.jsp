<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Internal addresses</title></head>
<body>
<h1>Internal addresses</h1>
<logic:present name="errorMsg" scope="request"><p class="msg"><bean:write name="errorMsg" scope="request"/></p></logic:present>
<table>
<tr><th>Address</th><th>Kind</th><th></th></tr>
<% java.util.List ia = (java.util.List) session.getAttribute("wizardInterAddrList");
   if (ia != null) for (Object o : ia) {
     com.pelsavio.imss.ui.modelobjects.policy.InterAddress a = (com.pelsavio.imss.ui.modelobjects.policy.InterAddress) o;
     if (a.getIsDelete()) continue; %>
<tr><td class="addr"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(a.getName()) %></td><td><%= a.getType() == 1 ? "LDAP group" : "domain" %></td>
<td><a href="wizard<%= a.getType() == 1 ? "LdapDelAddr" : "DelAddr" %>.imss?id=<%= a.getId() %>&amp;from=init">Delete</a></td></tr>
<% } %>
</table>
<html:form action="/wizardAddAddr">Add domain: <html:text property="newDomain"/> <html:submit value="Add"/></html:form>
<html:form action="/wizardSaveImport" enctype="multipart/form-data">Import file: <html:file property="ImportFile"/>
<html:radio property="MergeOption" value="merge"/> merge <html:radio property="MergeOption" value="replace"/> replace <html:submit value="Import"/></html:form>
<html:form action="/wizardLdapSearchAddr">Search LDAP groups: <html:text property="searchStr"/> <html:submit value="Search"/></html:form>
<html:form action="/wizardLdapAddAddr">
<% java.util.List gr = (java.util.List) session.getAttribute("wizardRuleRouteLDAPGrps");
   if (gr != null) for (Object g : gr) { String n = String.valueOf(g); %>
<input type="checkbox" name="ldapSearchResult" value="<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(n) %>"/> <%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(n) %><br/>
<% } %>
<html:submit value="Add selected groups"/></html:form>
<html:form action="/wizardStep7">
<p><input type="submit" name="direct" value="previou"/> <input type="submit" name="direct" value="next"/></p>
</html:form>
</body></html>
