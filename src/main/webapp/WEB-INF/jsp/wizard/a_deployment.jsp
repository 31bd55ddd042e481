<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Deployment</title></head>
<body>
<h1>Deployment</h1>
<logic:present name="DeployError" scope="request"><p class="msg"><bean:write name="DeployError" scope="request"/></p></logic:present>
<logic:present name="DeployWarn" scope="request"><p class="msg"><bean:write name="DeployWarn" scope="request"/></p></logic:present>
<html:form action="/wizardStep2">
Role: <html:radio property="device_role" value="master"/> parent (master) <html:radio property="device_role" value="slave"/> child of parent server <html:text property="master_ip"/><br/>
<logic:present name="have_child_server" scope="request"><p>Child servers registered: <bean:write name="have_child_server" scope="request"/></p></logic:present>
Deployed at the network edge (IP filter): <html:checkbox property="deploy_edge"/><br/>
End-user quarantine: <html:checkbox property="enable_euq"/>
<logic:present name="euqAuthType" scope="request">(authentication: <bean:write name="euqAuthType" scope="request"/>)</logic:present><br/>
<logic:present name="has_multiple_ldap" scope="request"><p>Several LDAP servers are set up.</p></logic:present>
Synchronize time with NTP: <html:checkbox property="ntp_enable"/> server <html:text property="ntp_server"/><br/>
<p><input type="submit" name="direct" value="previou"/> <input type="submit" name="direct" value="next"/></p>
</html:form>
</body></html>
