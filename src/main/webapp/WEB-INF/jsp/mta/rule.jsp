<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ page import="com.pelsavio.imss.ui.framework.GlobalAccess" %>
<%-- each part only where the code keeps it: the per-connection limits and the LDAP and DNS look-ups
     on platform 2, the refusal rules on the appliance --%>
<html><head><title>MTA message rules</title></head>
<body>
<h1>MTA message rules</h1>
<p><a href="initMTA.imss">General</a> | <a href="initMTAConn.imss">Connections</a> | <a href="initMTARule.imss">Message rules</a> | <a href="initMTADelivery.imss">Domain-based delivery</a></p>
<html:errors/>
<logic:present name="errorMsg" scope="request"><p class="error"><bean:write name="errorMsg" scope="request"/></p></logic:present>
<html:form action="/saveMTARule" enctype="multipart/form-data">
<h2>Limits</h2>
  Message size limit (MB): <html:text property="maxMsgSize"/><br/>
  Recipients per message: <html:text property="maxMsgRecipient"/><br/>
<% if (GlobalAccess.getPlatform() == 2) { %>
  Data size per connection (KB): <html:text property="maxDataSize"/><br/>
  Messages per connection: <html:text property="maxMessages"/><br/>
<% } if (GlobalAccess.isAppliance()) { %>
  <html:checkbox property="rejectUnknownSenderDomain"/> Refuse senders of unknown domains<br/>
  <html:checkbox property="rejectUnknownRecipients"/> Refuse unknown recipients<br/>
  <html:checkbox property="rejectUnknownReverseClient"/> Refuse clients without a reverse DNS name<br/>
<% } if (GlobalAccess.getPlatform() == 2) { %>
  <logic:notEqual name="disableLDAP" value="true"><html:checkbox property="ldapLookup"/> Check recipients in LDAP<br/></logic:notEqual>
  <html:checkbox property="dnsLookup"/> Reverse DNS look-up of clients<br/>
<% } %>
<h2>Relay domains</h2>
<logic:present name="relayDomains" scope="request">
<logic:iterate id="r" name="relayDomains" scope="request" type="java.lang.String">
  <input type="checkbox" name="selectedRelayDomains" value="<bean:write name="r"/>"/> <span class="relay"><bean:write name="r"/></span><br/>
</logic:iterate></logic:present>
  <input type="submit" formaction="removeMTARelay.imss" value="Remove selected domains"/><br/>
  Domain: <html:text property="addDomainStr"/> <input type="submit" formaction="addMTARelay.imss" value="Add domain"/><br/>
<h2>Trusted networks</h2>
  <html:radio property="myNetworkStyle" value="host"/> this host only
  <html:radio property="myNetworkStyle" value="subnet"/> its subnet
  <html:radio property="myNetworkStyle" value="class"/> its class network
  <html:radio property="myNetworkStyle" value="delete"/> the list below<br/>
<logic:present name="myNetworks" scope="request">
<logic:iterate id="n" name="myNetworks" scope="request" type="java.lang.String">
  <input type="checkbox" name="selectedMyNetwork" value="<bean:write name="n"/>"/> <span class="network"><bean:write name="n"/></span><br/>
</logic:iterate></logic:present>
  <input type="submit" formaction="removeMTANetwork.imss" value="Remove selected networks"/><br/>
  <html:radio property="addrType" value="singleAddr"/> address <html:text property="singleAddr"/>
  <html:radio property="addrType" value="groupAddr"/> network <html:text property="subnetAddr"/> mask <html:text property="subnetMask"/>
  <input type="submit" formaction="addMTANetwork.imss" value="Add network"/><br/>
<h3>Import a list (one entry a line)</h3>
  <html:file property="ImportFile"/>
  <html:radio property="MergeOption" value="merge"/> merge <html:radio property="MergeOption" value="replace"/> replace<br/>
  <input type="submit" formaction="saveImportMTARelay.imss" value="Import relay domains"/>
  <input type="submit" formaction="saveImportMTAMyNetwork.imss" value="Import trusted networks"/><br/>
<p><html:submit value="Save"/> <html:cancel value="Cancel"/></p>
</html:form>
</body></html>
