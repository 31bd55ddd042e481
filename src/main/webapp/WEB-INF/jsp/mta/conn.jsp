<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="com.pelsavio.imss.ui.framework.GlobalAccess" %>
<%-- each part only where the code keeps it: the listening address off the appliance; secure SMTP,
     the delivery TLS choices and the TLS host list on platform 2; incoming/outgoing TLS switches and
     the CA certificate and private key on platform 1 --%>
<% int platform = GlobalAccess.getPlatform(); %>
<html><head><title>MTA connections</title></head>
<body>
<h1>MTA connections</h1>
<p><a href="initMTA.imss">General</a> | <a href="initMTAConn.imss">Connections</a> | <a href="initMTARule.imss">Message rules</a> | <a href="initMTADelivery.imss">Domain-based delivery</a></p>
<html:errors/>
<logic:present name="errorMsg" scope="request"><p class="error"><bean:write name="errorMsg" scope="request"/></p></logic:present>
<html:form action="/saveMTAConn" enctype="multipart/form-data">
<h2>SMTP</h2>
<% if (!GlobalAccess.isAppliance()) { %>
  Listening address: <html:text property="ipAddress"/><br/>
<% } %>
  Port: <html:text property="port"/><br/>
<% if (platform == 2) { %>
  <html:checkbox property="enableSSMTP"/> Secure SMTP on port <html:text property="ssmtpPort"/><br/>
<% } %>
  Timeout (minutes): <html:text property="timeout"/><br/>
  Connections: <html:radio property="maxConnType" value="noLimit"/> no limit
  <html:radio property="maxConnType" value="number"/> at most <html:text property="maxConnNum"/><br/>
<h2>Access control</h2>
  <html:radio property="aclType" value=""/> none
  <html:radio property="aclType" value="allow"/> accept only the accept list
  <html:radio property="aclType" value="deny"/> refuse the deny list<br/>
<h3>Accept list</h3>
<logic:present name="allowAccessList" scope="session">
<logic:iterate id="a" name="allowAccessList" scope="session" type="java.lang.String">
  <input type="checkbox" name="selectedAllowList" value="<bean:write name="a"/>"/> <span class="accept"><bean:write name="a"/></span><br/>
</logic:iterate></logic:present>
  <input type="submit" formaction="removeMTAAccept.imss" value="Remove selected accepted"/><br/>
  <html:radio property="acceptAddrType" value="singleAddr"/> address <html:text property="acceptSingleAddr"/>
  <html:radio property="acceptAddrType" value="groupAddr"/> network <html:text property="acceptSubnetAddr"/> mask <html:text property="acceptSubnetMask"/>
  <input type="submit" formaction="addMTAAccept.imss" value="Add accepted"/><br/>
<h3>Deny list</h3>
<logic:present name="denyAccessList" scope="session">
<logic:iterate id="d" name="denyAccessList" scope="session" type="java.lang.String">
  <input type="checkbox" name="selectedDenyList" value="<bean:write name="d"/>"/> <span class="deny"><bean:write name="d"/></span><br/>
</logic:iterate></logic:present>
  <input type="submit" formaction="removeMTADeny.imss" value="Remove selected denied"/><br/>
  <html:radio property="denyAddrType" value="singleAddr"/> address <html:text property="denySingleAddr"/>
  <html:radio property="denyAddrType" value="groupAddr"/> network <html:text property="denySubnetAddr"/> mask <html:text property="denySubnetMask"/>
  <input type="submit" formaction="addMTADeny.imss" value="Add denied"/><br/>
<h2>TLS</h2>
<% if (platform == 1) { %>
  <html:checkbox property="useTLS"/> Accept TLS on incoming connections<br/>
  <html:checkbox property="enforceTLS"/> Require TLS on incoming connections<br/>
  <html:checkbox property="useOutgoingTLS"/> Use TLS on outgoing connections<br/>
<% } if (platform == 2) { %>
  <html:checkbox property="enableClientTLS"/> Try TLS first when delivering<br/>
  <html:radio property="tlsType" value="both"/> TLS or plain <html:radio property="tlsType" value="tlsOnly"/> TLS only<br/>
  <html:checkbox property="enableEnforceTLSList"/> Require TLS from the hosts below<br/>
<logic:iterate id="t" name="postfix" property="enforceTLSList" scope="session" type="java.lang.String">
  <input type="checkbox" name="selectedTLSList" value="<bean:write name="t"/>"/> <span class="tls"><bean:write name="t"/></span><br/>
</logic:iterate>
<logic:iterate id="t" name="postfix" property="enforceTLSDomainList" scope="session" type="java.lang.String">
  <input type="checkbox" name="selectedTLSList" value="<bean:write name="t"/>"/> <span class="tls"><bean:write name="t"/></span><br/>
</logic:iterate>
  <input type="submit" formaction="removeMTATLSEnforce.imss" value="Remove selected TLS hosts"/><br/>
  <html:radio property="tlsAddrType" value="domain"/> domain <html:text property="tlsDomain"/>
  <html:radio property="tlsAddrType" value="singleAddr"/> address <html:text property="tlsSingleAddr"/>
  <html:radio property="tlsAddrType" value="groupAddr"/> network <html:text property="tlsSubnetAddr"/> mask <html:text property="tlsSubnetMask"/>
  <input type="submit" formaction="addMTATLSEnforce.imss" value="Add TLS host"/><br/>
<% } %>
<h3>Certificates</h3>
  <html:hidden property="hasCaCert"/><html:hidden property="hasPrivateKey"/><html:hidden property="hasCert"/>
<% if (platform == 1) { %>
  CA certificate: <span class="hasCaCert"><bean:write name="mtaForm" property="hasCaCert"/></span>
  <logic:equal name="mtaForm" property="hasCaCert" value="true"><a href="downloadMTA.imss?fileType=caCert">Download</a></logic:equal>
  <html:file property="caCertFile"/> <button type="submit" name="fileType" value="caCert" formaction="uploadMTA.imss">Upload CA certificate</button><br/>
  Private key: <span class="hasPrivateKey"><bean:write name="mtaForm" property="hasPrivateKey"/></span>
  <logic:equal name="mtaForm" property="hasPrivateKey" value="true"><a href="downloadMTA.imss?fileType=privateKey">Download</a></logic:equal>
  <html:file property="privateKeyFile"/> <button type="submit" name="fileType" value="privateKey" formaction="uploadMTA.imss">Upload private key</button><br/>
<% } %>
  Certificate: <span class="hasCert"><bean:write name="mtaForm" property="hasCert"/></span>
  <logic:equal name="mtaForm" property="hasCert" value="true"><a href="downloadMTA.imss?fileType=cert">Download</a></logic:equal>
  <html:file property="certFile"/> <button type="submit" name="fileType" value="cert" formaction="uploadMTA.imss">Upload certificate</button><br/>
<h3>Import a list (one address, address:mask or domain a line)</h3>
  <html:file property="ImportFile"/>
  <html:radio property="MergeOption" value="merge"/> merge <html:radio property="MergeOption" value="replace"/> replace<br/>
  <input type="submit" formaction="saveImportMTAAccept.imss" value="Import accept list"/>
  <input type="submit" formaction="saveImportMTADeny.imss" value="Import deny list"/>
<% if (platform == 2) { %>
  <input type="submit" formaction="saveImportMTATLSEnforceList.imss" value="Import TLS host list"/>
<% } %><br/>
<p><html:submit value="Save"/> <html:cancel value="Cancel"/></p>
</html:form>
</body></html>
