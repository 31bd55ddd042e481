<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html><head><title>Admin console</title></head>
<body>
<h1>Admin console</h1>
<p>Logged on as <bean:write name="adminUser" property="name" scope="session"/>.</p>
<ul>
  <li><a href="initNotiSetting.imss">Notification settings</a></li>
  <li><a href="wizardInit.imss">Appliance setup wizard</a></li>
  <li><a href="setupWizardInit.imss">Setup wizard</a></li>
  <li><a href="initQtQuery.imss">Quarantine query</a></li>
  <li><a href="initQtQuery_A.imss">Archive query</a></li>
  <li><a href="initQtQuery_P.imss">Postponed messages</a></li>
  <li><a href="initDeferredQuery.imss">Deferred messages</a></li>
  <li><a href="initConnLDAP.imss">LDAP servers</a></li>
  <li><a href="initMTA.imss">MTA settings</a></li>
  <li><a href="initSummRealtimeSys.imss">Real-time summary</a></li>
  <li><a href="rptResultList.imss">Report results</a></li>
  <li><a href="policyList.imss">Policy rules</a></li>
  <li><a href="addrGroupList.imss?outmethod=out&amp;accessFrom=addrGroupList">Address groups</a></li>
  <li><a href="ruleNotifyInit.imss?outlist=outlist">Notifications</a></li>
  <li><a href="keywordListInit.imss?outlist=outlist">Keyword lists</a></li>
  <li><a href="scanExcptInit.imss">Scanning exceptions</a></li>
  <li><a href="wrsApprovedListInit.imss">Web reputation approved list</a></li>
  <li><a href="initDKIMWhiteList.imss">DKIM approved list</a></li>
  <li><a href="initEuqAccess.imss">End-user quarantine access</a></li>
  <li><a href="initConnDB.imss">Database connections</a></li>
  <li><a href="initUpdSch.imss">Scheduled update</a></li>
  <li><a href="initUpdSrc.imss">Update source</a></li>
  <li><a href="initPatch.imss">Patches</a></li>
  <!--MENU-->
</ul>
</body></html>
