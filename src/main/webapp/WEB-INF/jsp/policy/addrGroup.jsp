<%@ page contentType="text/html; charset=UTF-8" %>
<%@ page import="java.util.ArrayList,org.apache.commons.lang.StringEscapeUtils,com.pelsavio.imss.ui.modelobjects.policy.AddressGroup,org.apache.struts.action.DynaActionForm" %>
<%!	static String h(Object o) { return o == null ? "" : StringEscapeUtils.escapeHtml(o.toString()); } %>
<%
	DynaActionForm form = (DynaActionForm) request.getAttribute("addrGroupForm");
	String accessFrom = form == null || form.get("accessFrom") == null ? "addrGroupList" : (String) form.get("accessFrom");
	String groupName = form == null ? "" : (String) form.get("groupName");
	AddressGroup group = (AddressGroup) session.getAttribute("tempAddrGroup");
	ArrayList list = group == null ? new ArrayList() : group.getAddrList();
	String keep = "<input type=\"hidden\" name=\"accessFrom\" value=\"" + h(accessFrom) + "\"/>"
			+ "<input type=\"hidden\" name=\"groupName\" value=\"" + h(groupName) + "\"/>";
%>
<html><head><title>Address group</title></head>
<body>
<h1><%= h(session.getAttribute("addressGroupName")) %></h1>
<% if (request.getAttribute("errorMsg") != null) { %><p class="error"><%= h(request.getAttribute("errorMsg")) %></p><% } %>
<form action="addrGroupAddAddr.imss" method="post"><%= keep %>Address: <input type="text" name="addressStr"/> <input type="submit" value="Add"/></form>
<form action="addrGroupDeleteAddr.imss" method="post"><%= keep %>
<table border="1" id="addresses">
<% for (int i = 0; i < list.size(); i++) { %><tr><td><input type="checkbox" name="selectedGroupAddrList" value="<%= h(list.get(i)) %>"/></td><td><%= h(list.get(i)) %></td></tr><% } %>
</table>
<input type="submit" value="Remove"/></form>
<p><a href="addrGroupImport.imss?accessFrom=<%= h(accessFrom) %>">Import</a> <a href="addrGroupExport.imss">Export</a></p>
<form action="addrGroupSave.imss" method="post">
<input type="hidden" name="accessFrom" value="<%= h(accessFrom) %>"/>
Name: <input type="text" name="groupName" value="<%= h(groupName) %>"/>
<input type="submit" value="Save"/></form>
<form action="addrGroupCancel.imss" method="post"><input type="hidden" name="accessFrom" value="<%= h(accessFrom) %>"/><input type="submit" value="Cancel"/></form>
</body></html>
