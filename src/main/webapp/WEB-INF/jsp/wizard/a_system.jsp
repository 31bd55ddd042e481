<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><head><title>Network and time</title></head>
<body>
<h1>Network and time</h1>
<logic:present name="SysSetError" scope="request"><p class="msg"><bean:write name="SysSetError" scope="request"/></p></logic:present>
<html:form action="/wizardStep1">
Host name: <html:text property="sys_hostname"/><br/>
<logic:present name="devices" scope="session">
Internal communication port: <html:text property="sys_desname"/><br/>
Enable IPv6: <html:checkbox property="enableIpv6"/><br/>
<table><tr><th>Interface</th><th>IPv4 address</th><th>IPv4 mask</th><th>IPv6 address</th><th>IPv6 prefix</th></tr>
<logic:iterate id="dev" name="devices" scope="session" type="com.pelsavio.imss.ui.modelobjects.system.DeviceInfo">
<tr><td><bean:write name="dev" property="name"/></td>
<td><input type="text" name="sys_ipv4_addr_<bean:write name="dev" property="name"/>" value="<bean:write name="dev" property="ipv4Addr"/>"/></td>
<td><input type="text" name="sys_ipv4_mask_<bean:write name="dev" property="name"/>" value="<bean:write name="dev" property="ipv4Netmask"/>"/></td>
<td><input type="text" name="sys_ipv6_addr_<bean:write name="dev" property="name"/>" value="<bean:write name="dev" property="ipv6Addr"/>"/></td>
<td><input type="text" name="sys_ipv6_mask_<bean:write name="dev" property="name"/>" value="<bean:write name="dev" property="ipv6Netmask"/>"/></td></tr>
</logic:iterate></table>
</logic:present>
<logic:notPresent name="devices" scope="session">
IPv4 address: <input type="text" name="sys_ipv4_addr" value="<bean:write name="wizardApplianceForm" property="sys_ip_addr"/>"/><br/>
Subnet mask: <input type="text" name="sys_ipv4_mask" value="<bean:write name="wizardApplianceForm" property="sys_ip_mask"/>"/><br/>
</logic:notPresent>
IPv4 gateway: <html:text property="sys_ipv4_gateway"/><br/>
Primary IPv4 DNS: <html:text property="sys_ipv4_pri_dns"/><br/>
Secondary IPv4 DNS: <html:text property="sys_ipv4_sec_dns"/><br/>
IPv6 gateway: <html:text property="sys_ipv6_gateway"/><br/>
Primary IPv6 DNS: <html:text property="sys_ipv6_pri_dns"/><br/>
Secondary IPv6 DNS: <html:text property="sys_ipv6_sec_dns"/><br/>
Time zone: <input type="text" name="sys_tz_cont" value="<logic:present name="sys_tz_cont" scope="request"><bean:write name="sys_tz_cont" scope="request"/></logic:present>"/>
/ <input type="text" name="sys_tz_regn" value="<logic:present name="sys_tz_regn" scope="request"><bean:write name="sys_tz_regn" scope="request"/></logic:present>"/>
/ <input type="text" name="sys_tz_city" value="<logic:present name="sys_tz_city" scope="request"><bean:write name="sys_tz_city" scope="request"/></logic:present>"/><br/>
<logic:present name="ntp_enabled" scope="request"><p>NTP enabled: <bean:write name="ntp_enabled" scope="request"/></p></logic:present>
Date: <html:text property="sys_loc_date"/> Time: <html:text property="sys_loc_time"/><br/>
Set the date and time from these fields: <input type="checkbox" name="time_distance" value="1"/>
<input type="hidden" name="time_distance" value="<bean:write name="wizardApplianceForm" property="time_distance"/>"/><br/>
<p><input type="submit" name="direct" value="previou"/> <input type="submit" name="direct" value="next"/></p>
</html:form>
</body></html>
