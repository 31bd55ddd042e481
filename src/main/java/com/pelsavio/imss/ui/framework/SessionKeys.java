package com.pelsavio.imss.ui.framework;

/**
 * Collect the session key in here
 * 
 */
public interface SessionKeys {
    // Key for time stamp
    public static final String LAST_ACCESS_TIMESTAMP = "lastAccessTimestamp";

    public static final String PLATFORM = "platform";
    public static final String APPLIANCE = "appliance";

    public static final String POSTFIX_KEY = "postfix";
    //add admin
    public static final String ADMIN_USER_KEY = "adminUser";
    public static final String ADMIN_LIST_KEY = "adminList";
    public static final String UI_STATES_KEY = "uiStates";
    public static final String ADMIN_TEMP_KEY = "tempAdmin";
    //Rule Order SessionKeys
    public static final String SYS_RULE_ORDER = "ruleOrderList";
    //IMSS_PR for license
    public static final String IMSS_PR = "imssPr";
    //Settings--Summary--Server
    public static final String SUMMARY_SERVER_LIST = "serverList";
    //Settings--Summary--Version Info
    public static final String VERSION_INFO = "verInfo";
    public static final String CHECK_INTERVAL = "checkInterval";
    //Policy -- Scan Rule --Condition
    public static final String RULE_FILTER_ENTITY_VALUE = "ruleFilterEntityValue";
    public static final String RULE_FILTER_ENTITY_STR = "ruleFilterEntityStr";
    /**
     * The value "ruleList" is generic. Any other feature that stores "ruleList" overwrites the
     * policy rule list in the same session.
     */
    public static final String POLICY_RULE_LIST = "ruleList";	
    /**
     * The value "domainList" differs from INCOMING_DOMAIN_LIST ("domainlist") only by case.
     * Session attribute names are case-sensitive, so these are two separate entries; unifying the
     * case would merge them.
     */
    public static final String IBE_DOMAIN_LIST = "domainList";
    public static final String IBE_ADD_DOMAIN_LIST = "ibeadddomainlist";
    //Policy -- Scan Rule -- Add Temporary Rule
    public static final String POLICY_TEMP_RULE = "tempRule";
    public static final String POLICY_WRS_APPROVE_SETTING="wrsApproveUrlSetting";
    // plus for Prefilter rules and rules that back from duplication of rules.
    public static final String POLICY_TEMP_RULE_PLUS = "tempRulePlus";
    //Policy -- Scan Rule -- Add Temporary Rule  Step: 0 -- step name, 1 -- next step name, 2 -- next page name
    public static final String POLICY_STEP_TITLE = "policyStepTitle";
    public static final String POLICY_ROUTE_SELECTED_SHOW = "selectedRouteShow";//shown in UI
    public static final String POLICY_ROUTE_SELECTED_INPUT = "selectedRouteInput";//not shown in UI
    public static final String POLICY_ROUTE_SELECTED_LDAP = "selectedRouteLDAP";//Checkable LDAP groups
    public static final String POLICY_ROUTE_SELECTED_GROUP = "selectedRouteGroup";//Addressgroups and Inbound/Outbound
    public static final String POLICY_ROUTE_SELECTED_EXCP = "selectedRouteExcp";//Exception list
    public static final String POLICY_ROUTE_LDAP_GRPS = "ruleRouteLDAPGrps";//LDAP groups
    public static final String POLICY_ROUTE_LDAP_GRPS_PLUS = "ruleRouteLDAPGrpsPlus";//LDAP groups
    public static final String POLICY_ROUTE_GROUP_LIST = "ruleRouteGroupList";//Address Group List
    public static final String POLICY_ROUTE_GROUP_NAME = "addressGroupName";//Address Group Name
    public static final String POLICY_ROUTE_GROUP_TEMP = "tempAddrGroup";//Address Group Temp
	public static final String POLICY_SPAM_APPROVED_LIST = "ruleSpamApprovedAddr";
    public static final String POLICY_SPAM_BLOCKED_LIST = "ruleSpamBlockedAddr";
    public static final String POLICY_SPAM_EXCLUDE_LIST = "ruleSpamExclude";
    public static final String POLICY_SPAM_TEMP_OBJ = "ruleSpamTmpObj";
    public static final String POLICY_VIRUS_MANUAL_FILE_LIST = "ruleVirusAttrManualFileList";
    public static final String POLICY_KEYWORD_LIST = "ruleKeywordList";
    public static final String POLICY_KEYWORD_TEMP = "ruleKeywordTemp";
    public static final String POLICY_KEYWORD_CHOOSED = "ruleKeywordChoosed";
    public static final String POLICY_KEYWORD_SELECTED_HEADERS = "ruleKeywordSelectedHeaders";
    /**
     * The stored string is spelled "ruleKeywordOhterHeaders". Pages that look the attribute up by
     * literal text must use this exact spelling, so correcting it here alone would split readers
     * from writers.
     */
    public static final String POLICY_KEYWORD_OTHER_HEADERS = "ruleKeywordOhterHeaders";
    public static final String POLICY_TIME_RANGE_LIST = "timeRangeList";
    /**
     * POLICY_QUARANTINE_LIST and SCAN_EXCP_QUARANTINE_LIST have the same value, so the rule editor
     * and the scan-exception pages share one attribute. Renaming either string separates them.
     */
    public static final String POLICY_QUARANTINE_LIST = "ruleQuarantineList";
    /**
     * POLICY_STAMP_LIST and SCAN_EXCP_STAMP_LIST have the same value "ruleStampList", so both
     * pages read one shared entry.
     */
    public static final String POLICY_STAMP_LIST = "ruleStampList";//Virus stamp list/ Spam stamp list
    /**
     * POLICY_ARCHIVE_LIST and SCAN_EXCP_ARCHIVE_LIST have the same value "ruleArchiveList", so
     * both pages read one shared entry.
     */
    public static final String POLICY_ARCHIVE_LIST = "ruleArchiveList";
    public static final String POLICY_STAMP_TEMP = "ruleStampTemp";
    public static final String POLICY_NOTIFY_LIST = "ruleNotifyList";
    public static final String POLICY_NOTIFY_CHOOSED = "ruleNotifyChoosed";
    public static final String POLICY_NOTIFY_TEMP = "ruleNotifyTemp";
    public static final String POLICY_KEYWORD_OUTLIST = "outList";
    public static final String POLICY_INTER_ADDR = "interAddrList";
    public static final String POLICY_RULE_GRAYED = "ruleGrayed";
	
    public static final String POLICY_ANTI_SPOOF = "antiSpoof";
    //spam rule threshold
    public static final String POLICY_SPAM_THRESHOLD = "ruleSpamThreshold";
    public static final String POLICY_SPAM_THRESHOLD_ERROR = "ruleSpamThresholdError";
    
    public static final String IPFILTER_WHITELIST_CHANGE = "whiteListChange";
    public static final String DLP_COMPLIANCE_TEMPLATE_DETAIL = "dlpTemplateDetail";
    public static final String DLP_TEMPLATES_SUMMARY="dlpTemplateSummary";
    public static final String DLP_TEMPLATES_CHOOSED = "dlpTemplateChoosed";
    public static final String DLP_TEMPLATES_LIST = "dlpTemplateList";
    public static final String DLP_SUPPORTED_ENTITY_LIST = "dlpSupportedEntityList";
    public static final String DLP_SUPPORTED_KEYWORD_LIST = "dlpSupportedKeywordList";
    public static final String DLP_NOT_IMPORTED_TEMPLATE_LIST = "dlpNotImportedTemplateList";
    public static final String SCAN_EXCP_OBJ = "scanExcpObj";//Exception object for E-mail, internal Communication, File and Web
    public static final String SCAN_EXCP_OBJ_SEC = "scanExcpObjSec";//Exception object for SMTP
    public static final String SCAN_EXCP_OBJ_IBE = "scanExcpObjIBE"; //Exception object for IBE
    public static final String SCAN_EXCP_SEC_SETTINGS = "scanExcpSecSettings";
    public static final String SCAN_EXCP_SEC_SETTINGS_IBE = "scanExcpSecSettingsIBE";//after IBE, the POLICY_QUARANTINE_LIST change not to quarantine but "No Scanning"
    /**
     * This aliases POLICY_QUARANTINE_LIST ("ruleQuarantineList"). Storing a scan-exception
     * quarantine list replaces the one the policy pages put in the session, and the reverse is
     * also true.
     */
    public static final String SCAN_EXCP_QUARANTINE_LIST = "ruleQuarantineList";//Quarantine List for Scan Exception
    /**
     * This aliases POLICY_ARCHIVE_LIST. Both constants resolve to "ruleArchiveList".
     */
    public static final String SCAN_EXCP_ARCHIVE_LIST = "ruleArchiveList";//Archive List for Scan Exception
    /**
     * This aliases POLICY_STAMP_LIST. Both constants resolve to "ruleStampList".
     */
    public static final String SCAN_EXCP_STAMP_LIST = "ruleStampList";//Stamp List for Scan Exception

    //IMSS Transfrom mode Flag
    public static final String XFER_MODE = "xferMode";
    //Import for login
    public static final String SYS_WIZARD_IMPORT_STATUS = "wizardImportStatus";
    //SPF and DKIM Setting
    public static final String DKIM_WHITE_LIST_DOMAINS = "dkimWhiteListDomains";//domains used displayed in domain select box of Enforcement List Setting
    public static final String DKIM_ENFORCEMENT_DOMAINS = "dkimEnforcementDomains";//enforcement domains displayed in table of Enforcement List Setting
    public static final String DKIM_ENFORCEMENT_DOMAINS_SIZE = "dkimEnforcementDomainsSize";//MAX size of enforcement domains
    public static final String DKIM_WHITE_LIST_COMEFROM = "dkimWhiteListcomeFrom";//the dkim whiteList setting page comefrom: sysSMTPDKIM or sysSMTPSPF
    // BATV GRACEFUL PERIOD
    public static final String BATV_GRACEFUL_PERIOD_EXIST = "batvGracefulPeriodExist";
    /**
     * "displayDomains", "displayExcludeList" and "currentKey" carry no BATV prefix. A new key
     * elsewhere with one of these values would collide with the BATV pages.
     */
    public static final String BATV_GRACEFUL_DISPLAY_DOMAINS = "displayDomains";
    public static final String BATV_GRACEFUL_DISPLAY_EXCLUDE_LIST = "displayExcludeList";
    public static final String BATV_KEYS = "batvKeys";
    public static final String BATV_CURRENT_KEY = "currentKey";
    /**
     * This value starts with a capital letter, unlike most keys here, and must be matched exactly.
     */
    public static final String BATV_TAGVALIDATIONTIME = "TagValidationTime";

    //System-Notification
    public static final String SYS_EVENT_SETTING = "sysEventSetting";
    public static final String SYS_EVENT_MSG_SETTING = "sysEventMsgSetting";
    public static final String SYS_NOTI_SETTING = "sysNotiSetting";
    //System-Connection
    public static final String SYS_CONN_COMP = "connCompSetting";
    public static final String SYS_SCAN_MODE = "scanMode";
    public static final String SYS_DDA_SETTING = "DDASetting";
    public static final String SYS_DDA_NOTIFICATION = "DDANotification";
    public static final String SYS_CONN_UPDATE = "connUpdateSetting";
    public static final String SYS_CONN_PROXY_SETTING = "connProxySetting";
    public static final String SYS_CONN_TMCM = "connTMCMSetting";
    public static final String SYS_CONNSTATUS_LIST_TMCM = "connTMCMStatusList";
    public static final String SYS_CONN_LDAP = "connLDAPSetting";
    public static final String SYS_LDAP_TEMP = "ldapTempSetting";
    public static final String SYS_LDAP_SERVER_LIST = "ldapServerList";
    public static final String SYS_LDAP_EDIT_STATUS = "ldapEditOrAdd";
    public static final String SYS_LDAP_SYNC_STATUS = "syncStatus";
    public static final String SYS_LDAP_CALL_SYNC = "callSync";
    public static final String SYS_LDAP_WARN_EUQ = "warnEUQ";
    public static final String SYS_LDAP_WARN_EUQ_SSO = "warnEUQSSO";
    public static final String SYS_LDAP_WARN_EUQ_KERB_SSO = "warnEUQKerbSSO";
    public static final String SYS_LDAP_WARN_POSTFIX = "warnPostfix";
    public static final String SYS_LDAP_WARN_PREFILTER = "warnPrefilter";
    public static final String SYS_CONN_POP3 = "connPop3List";
    public static final String SYS_CONN_POP3_SETTING = "connPop3Setting";
    public static final String SYS_CONN_EUQDB = "connEuqDBList";
    
    //Report
    public static final String RPT_ONETIME_LIST = "OneTimeRptList";
    public static final String RPT_ONETIME_SORT_FIELD = "oneTimeSortField";
    public static final String RPT_ONETIME_ORDER_TYPE = "oneTimeOrderType";
    public static final String RPT_SCHEDULE_LIST = "scheduleRptList";
    
    // Quarantine
    public static final String QT_AREA_LIST = "qtAreaList";               // area list
    /**
     * The "_A", "_D" and "_P" suffixes keep separate copies of the quarantine area and search
     * state, so those screens do not overwrite each other's result lists.
     */
    public static final String QT_AREA_LIST_A = "qtAreaList_A";           // area list
    
    //SMTP Access
    public static final String SYS_SMTP_ALLOW_LIST = "allowAccessList";
    //SMTP Access
    public static final String SYS_SMTP_DENY_LIST = "denyAccessList";
    //SMTP
    public static final String SYS_SMTP_ENFORCE_TLS_LIST = "tlsEnforceList";
    //SMTP
    public static final String SYS_SMTP_ENFORCE_TLS_DOMAIN_LIST = "tlsEnforceDomainList";
    
    public static final String SYS_BACKUP_STATUS_NOTE = "backupStatusNote";
    public static final String SYS_BACKUP_SESSION_STATUS = "backupSessionStatus";
    public static final String SYS_BACKUP_DOWNLOAD_FILENAME = "downloadFileName";
    public static final String SYS_BACKUP_DOWNLOAD_IMPORT_LOG = "downloadImpLog";
    //System Events
    public static final String LOG_SETTING = "logSetting";//settings of system logs
         
    //Logs
    public static final String LOG_SYS_SEARCH_RESULT = "logSysSearchResult";//search result list of system log
    public static final String LOG_SYS_SORT_FIELD = "logSysSortField";//sort field of system log
    public static final String LOG_SYS_ORDER_TYPE = "logSysOrderType";//sort type of system log
    // add for policy
    public static final String LOG_POLICY_SEARCH_RESULT = "logPolSearchResult";              // search result list
    public static final String LOG_POL_SORT_FIELD = "logPolSortField";              // sort field
    public static final String LOG_POL_ORDER_TYPE = "logPolOrderType";
    //LOG-Message Tracking
    public static final String LOG_MSG_SEARCH_RESULT = "logMsgSearchResult";              // search result list
    public static final String LOG_MSG_SEARCH_RESULT_LIST_SHOW = "logMsgSearchResultListShow";          //More search result message is shown in UI
    public static final String LOG_MSG_SEARCH_INCLUDE_IMHT = "logMsgSearchIMHT";         //Indicate whether search results include IMHT
    public static final String LOG_MSG_PREFILTER_AVAILABLE = "logMsgPrefilterLogAvailable";   //Whether prefilter log is available
    public static final String LOG_MSG_SORT_FIELD = "logMsgSortField";              // sort field
    public static final String LOG_MSG_ORDER_TYPE = "logMsgOrderType";              // order type
    /**
     * This value starts with a capital letter ("LogMsgIMHTError"), unlike the other
     * message-tracking keys.
     */
    public static final String LOG_MSG_IMHT_ERROR = "LogMsgIMHTError";//Support message tracking query/IMHT search showing Error
    //Log-Suspect Log
    public static final String LOG_MTA_SEARCH_RESULT = "logMtaSearchResult";              // search result list
    public static final String LOG_MTA_SORT_FIELD = "logMtaSortField";              // sort field
    public static final String LOG_MTA_ORDER_TYPE = "logMtaOrderType";              // order type
    //Log-IP Log
    public static final String LOG_IP_SEARCH_RESULT = "logIpSearchResult";              // search result list
    public static final String LOG_IP_SORT_FIELD = "logIpSortField";              // sort field
    public static final String LOG_IP_ORDER_TYPE = "logIpOrderType";              // order type
    
    public static final String LOG_EXPORT_LIMIT = "exportLimit";              // export size limit
    
    public static final String QT_SEARCH_RESULT = "qtSearchResult";              // search result list
    public static final String QT_SORT_FIELD = "qtSortField";              // sort field
    public static final String QT_ORDER_TYPE = "qtOrderType";              // order type
    /**
     * This is the "_A" copy of the quarantine search result. It pairs with QT_SORT_FIELD_A and
     * QT_ORDER_TYPE_A below.
     */
    public static final String QT_SEARCH_RESULT_A = "qtSearchResult_A";           // search result list
    //M.M.T Approve Queue(Quarantine)
    public static final String QM_SEARCH_RESULT_D = "qmSearchResult_D";           // search result list
    public static final String QT_SORT_FIELD_A = "qtSortField_A";              // sort field
    /**
     * This holds the sort order for the "_A" quarantine search result.
     */
    public static final String QT_ORDER_TYPE_A = "qtOrderType_A";              // 排序类型
    // EUQ
    public static final String EUQ_TMP_LDAP_GRPS = "tmpLdapGrps";
    /**
     * This entry is meant to survive across all EUQ pages. Code that clears EUQ state page by page
     * should not remove it.
     */
    public static final String EUQ_SELECTED_LDAP_GRPS = "selectedLdapGrps";// an all page variable. Keep the selected Groups!!!
    public static final String EUQ_ADD_LDAP_GRPS = "addLdapGrps";// the group have been added groups count. might change it. 
    public static final String EUQ_DELETE_LDAP_GRPS = "deleteLdapGrps";// the group have been deleted groups count.

    /**
     * Real time stat chart setting
     */
    public static final String RTSTAT_CHART_SETTING = "rtchartsetting";
    public static final String CHILD_IP_LIST = "childiplist";
    public static final String REQUEST_ERROR_MSG = "errorMsg";
    /**
     * The constant name and its stored value differ: the session attribute is "changeOK". Any
     * lookup by literal text must use that value.
     */
    public static final String REQUEST_ERROR_MSG_RED = "changeOK";
    public static final String REQUEST_SAVE_ERROR_MSG = "saveErr";
    //Correct JavaScript error
    public static final String ADMIN_ACCT_ERROR_KEY = "AdminAcctErr";
    public static final String ADMIN_PWD_ERROR_KEY = "changePwdErr";
    ////In EUQ Mode, set this key in session
    public static final String EUQ_ADMIN_MODE = "euqAdminMode";
    public static final String READ_ONLY="readOnly";
    /**
     * The stored attribute name is "pass_unsafe", not the constant name.
     */
    public static final String USING_DEFAULT_PASSWORD="pass_unsafe";
    //Relay Domain
    public static final String SYS_SMTP_RELAY_DOMAINS = "relayDomains";
    //My Networks
    public static final String SYS_SMTP_MY_NETWORKS = "myNetworks";
    //Delivery Status
    public static final String SYS_SMTP_TRANSPORT_LIST = "transportList";
    //Default Domain
    public static final String SYS_SMTP_DEFAULT_DELIVERY_LIST = "defaultDeliveryList";
    
    public static final String SYS_SMTP_TRANSPORT_FIRST = "firstDelivery";
    
    public static final String SYS_SMTP_TRANSPORT_LAST = "lastDelivery";
    
    public static final String SYS_SMTP_TRANSPORT_TOTAL = "totalDelivery";
    
    public static final String SYS_SMTP_TRANSPORT_TOTALPAGE = "totalDeliveryPage";
    public static final String SYS_SMTP_DEFAULT_DOMAIN = "defaultDomain";

    /**
     * Error key to show script error message for product/plugins download issue
     */
    public static final String PR_AC_ERROR_KEY = "prACErr";
    /**
     * IPProfiler install status
     */
    public static final String IPPROFILER_INSTALL_STATUS = "IPProfilerInstalled";
    /**
     * IP Filter
     */
    public static final String IPFILTER_BLOCKIP_LIST_KEY = "blockIPList";
    /**
     * The constant name has a lower-case "r" in "IPFILTEr" and must be referenced exactly as
     * written. The stored value is "catchedIPList".
     */
    public static final String IPFILTEr_CATCHEDIP_LIST_KEY = "catchedIPList";

    /**
     * The paging keys "pageNum", "entryPerPage", "asc" and "orderBy" are bare generic words. Any
     * other page storing the same names shares them with the IP filter lists.
     */
    public static final String IPFILTER_IPLIST_PAGENUM = "pageNum";
    public static final String IPFILTER_IPLIST_ENTRYPAGE = "entryPerPage";
    public static final String IPFILTER_IPLIST_ASC = "asc";
    public static final String IPFILTER_IPLIST_ORDERBY = "orderBy";

    /**
     * The value "Filter" is capitalised. Session names are case-sensitive, so "filter" would be a
     * different attribute.
     */
    public static final String IPFILTER_IPLIST_FILTER = "Filter";


    /**
     * blockIPItem : current block ip in the list of block Open IPOpen
     */
    public static final String IPFILTER_BlOCKIP_ITEM_KEY = "blockIPItem";
    /**
     * SPAM SETTING
     */
    public static final String IPFILTER_SPAM_SETTING_KEY = "spamsetting";
    /**
     * White List
     */
    public static final String IPFILTER_WHITELIST_KEY = "whiteList";
    /**
     * IP Filter overview
     */
    public static final String IPFILTER_OVERVIEWLIST_KEY = "overviewlist";
    public static final String IPFILTER_WHITELIST_ITEM_KEY = "whitelistItem";
    /**
     * Correct JavaScript errors
     */
    public static final String IPFILTER_ADD_ERROR_KEY = "IPFilterAddErr";
    public static final String IPFILTER_ENABLE_IPFILTER_ERR = "enableIPFilterErr";
    public static final String IPFILTER_SETTING_ERROR_KEY = "RuleSettingErr";
    public static final String IPFILTER_SAVE_SUCCEED = "saveIPFilterSuc";

    /**
     * Set current page to wizard flow. This session key is only available in
     * wizard flow.
     */
    public static final String WIZARD_CURRENT_PAGE = "wizardCurrentPage";

    /**
     * Set wizard deploy mode to session
     */
    public static final String WIZARD_DEPLOY = "wizardDeploy";
    /**
     * Set wizard Ntp to session
     */
    public static final String WIZARD_NTP_SESSION = "wizardNtpSession";
    /**
     * Set wizard SMTP to session
     */
    public static final String WIZARD_SMTP = "wizardSMTP";
    public static final String WIZARD_SMTP_CONFIRM_DELIVERY = "wizardSMTPDeliveryConfirm";
    /**
     * Set wizard Notification ConfirmRecipient to session
     */
    public static final String WIZARD_NOTI = "wizardNoti";
    /**
     * Set Wizard update setting to session
     */
    public static final String WIZARD_UPDATE = "wizardUpdate";
    /**
     * Set Wizard proxy setting to session
     */
    public static final String WIZARD_PROXY = "wizardProxy";
    /**
     * This holds the proxy settings as they were before the step was edited. The "_OLD" product
     * keys below follow the same pattern, so going back from the proxy page can restore earlier
     * values.
     */
    public static final String WIZARD_PROXY_OLD = "wizardProxyOld";

    /**
     * Set Wizard ldap setting to session
     */
    public static final String WIZARD_LDAP = "wizardLDAP";
    /**
     * Set checkable LDAP server for LDAP Group Filter context
     */
    public static final String WIZARD_LDAP_CHECKABLE = "wizardLDAPCheckable";
    public static final String WIZARD_LDAP_EDITABLE = "wizardLDAPEditable";
    /**
     * Set InterAddrList setting to session
     */
    public static final String WIZARD_INTERADDR = "wizardInterAddrList";
    // RuleRouteLDAPGrps
    public static final String WIZARD_ROUTE_LDAP_GRPS = "wizardRuleRouteLDAPGrps";
    /**
     * Set Wizard tmcm to session
     */
    public static final String WIZARD_TMCM = "wizardTMCM";

    /**
     * Set wizard Product to session
     */
    public static final String WIZARD_PRODUCT_VSAPI = "wizardProduct_vsapiPr";
    public static final String WIZARD_PRODUCT_SPS = "wizardProduct_spsPr";
    public static final String WIZARD_PRODUCT_NRS = "wizardProduct_nrsPr";
    public static final String WIZARD_PRODUCT_PREFILTER = "wizardProduct_prefilterPr";
    public static final String WIZARD_PRODUCT_IBE = "wizardProduct_ibePr";
    public static final String WIZARD_PRODUCT_COMPLIANCE = "wizardProduct_compliancePr";
    //for back from proxy page
    public static final String WIZARD_PRODUCT_VSAPI_OLD = "wizardProduct_vsapiPr_Old";
    public static final String WIZARD_PRODUCT_SPS_OLD = "wizardProduct_spsPr_Old";
    public static final String WIZARD_PRODUCT_NRS_OLD = "wizardProduct_nrsPr_Old";
    public static final String WIZARD_PRODUCT_PREFILTER_OLD = "wizardProduct_prefilterPr_Old";
    public static final String WIZARD_PRODUCT_IBE_OLD = "wizardProduct_ibePr_Old";
    public static final String WIZARD_PRODUCT_COMPLIANCE_OLD = "wizardProduct_compliancePr_Old";
    /**
     * Set summary page information to session
     */
    public static final String WIZARD_REVIEW = "wizardReview";
    /**
     * A map for product status to show error messages when use fails to
     * download plugin in wizard stage.
     */
    public static final String WIZARD_PR_AC_ERROR_KEY = "wizPrACErr";
    /**
     * session key for login internal open
     */
    public static final String WIZARD_LOGIN_OPEN = "wizLoginOpen";
    /**
     * session key for host name
     */
    public static final String WIZARD_HOSTNAME = "wizHostName";
    /**
     * session key for set system Ip address
     */
    public static final String WIZARD_SYS_IPV4_ADDR = "wizIpv4Addr";
    /**
     * session key for set system Ip Mask
     */
    public static final String WIZARD_SYS_IPV4_MASK = "wizIpv4Mask";
    /**
     * Session key for IPv6 address
     */
    public static final String WIZARD_SYS_IPV6_ADDR = "wizIpv6Addr";
    public static final String WIZARD_SYS_IPV6_MASK = "wizIpv6Mask";
    /**
     * sessionkey from the gateway
     */
    public static final String WIZARD_SYS_IPV4_GATEWAY = "wizIpv4Gateway";
    public static final String WIZARD_SYS_IPV6_GATEWAY = "wizIpv6Gateway";
    /**
     * sessionkey from the pridns
     */
    public static final String WIZARD_SYS_IPV4_PRIDNS = "wizIpv4PriDns";
    /**
     * sessionkey from the secdns.
     */
    public static final String WIZARD_SYS_IPV4_SECDNS = "wizIpv4SecDns";

    /**
     * Session keys for v6
     */
    public static final String WIZARD_SYS_IPV6_PRIDNS = "wizIpv6PriDns";
    public static final String WIZARD_SYS_IPV6_SECDNS = "wizIpv6SecDns";

    /**
     * Keys for continend, region, city list
     */
    public static final String WIZARD_CONT_LIST = "wizContList";
    public static final String WIZARD_REGN_LIST = "wizRegnList";
    public static final String WIZARD_CITY_LIST = "wizCityList";

    /**
     * Session Map for time zone continent, region, city
     */
    public static final String WIZARD_TZ_CONT = "wizTZCont";
    public static final String WIZARD_TZ_REGN = "wizTZRegn";
    public static final String WIZARD_TZ_CITY = "wizTZCity";

    /**
     * Session Map for testing trend micro server distance from current time
     * zone.
     */
    public static final String WIZARD_TM_DISTANCE = "wizTmDistance";

    /**
     * Key for master or slave in cluster setting
     */
    public static final String WIZARD_MASTER_OR_SLAVE = "wizMasterOrSlave";
    /**
     * Key for master IP in cluster setting
     */
    public static final String WIZARD_MASTER_IP = "wizMasterIP";

    /**
     * key for report cache
     */
    public static final String REPORT_CACHE = "reportCache";
    /**
     * real time info cache
     */
    public static final String REALTIME_INFO = "realtimeInfo";
    /**
     * systemEvents info cache
     */
    public static final String REALTIME_SYS_INFO = "realtimesysInfo";

    /**
     * EUQ freature part
     */
    public static final String EUQ_IS_ENABLE = "isEuqEnable";
    public static final String EUQ_AUTH_TYPE = "euqAuthType";
    public static final String ADMIN_EUQ_TRANSFER_STATUS = "transferEuqStatus";
    public static final String ADMIN_EUQ_TRANSFER_RESULT = "transferEuqResult";
    public static final String ADMIN_EUQ_REMOVE_STATUS = "removeEuqStatus";
    public static final String ADMIN_EUQ_REMOVE_RESULT = "removeEuqResult";
    public static final String ADMIN_EUQ_SSO_ENABLED = "isSsoEnabled";
    public static final String ADMIN_EUQ_SSO_KERBEROS = "isKerbSSOEnabled";

    public static final String DEFER_MAIL_LIST = "deferredmailList";
    public static final String DEFER_MAIL = "deferredmail";
    
    /**
     * Key for deferred mail/maintenance
     */
    public static final String QT_SEARCH_RESULT_P = "qtSearchResult_P";             // search result list
    public static final String QT_SORT_FIELD_P = "qtSortField_P";             // sort field
    public static final String QT_ORDER_TYPE_P = "qtOrderType_P";             // order type
    /**
     * key for quarantine/maintenance
     */
    public static final String QT_QUERY_FORM = "qtQueryForm";
    /**
     * patch session
     */
    public static final String PATCH_INFO = "patchInfo";
    public static final String PATCH_STATUS_LIST = "patchStatus";

    /**
     * Condition's ChildIP error key
     */
    public static final String ChildIPErrorKey = "childiperror";
    /**
     * POP3 port msg
     */
    public static final String POP3_PORT_MSG = "pop3PortMsg";
    /**
     * Common object key
     */
    public static final String COMMON_OBJ_ENTRY = "common_obj_entry";
    /**
     * DBD domain
     */

    public static final String DBD_DOMAIN = "deliverDomain";

    /**
     * Keys for TLS server certificate/Client certificate
     */
    public static final String GLOBAL_SETTING_SECTION_LIST = "section_list";
    public static final String GLOBAL_SETTING_CONTENT_LIST = "content_list";
    public static final String GLOBAL_SETTING_CURRENT_SECTION = "current_section";
    public static final String TLS_SCERTIFICATE = "scertificateList";
    public static final String TLS_CCERTIFICATE = "ccertificateList";
    /**
     * This is lower-case "domainlist", distinct from IBE_DOMAIN_LIST ("domainList") only by letter
     * case.
     */
    public static final String INCOMING_DOMAIN_LIST="domainlist";
    public static final String OUT_DOMAIN_LIST="outdomainlist";    
    public static final String TLS_SCER = "servercer"; 
    public static final String TLS_CCER = "clientcer"; 
    public static final String TLS_SPRIKEY = "serverprikey";
    public static final String TLS_CPRIKEY = "clientprikey";
    public static final String TLS_SHOWSCER = "showscer"; 
    public static final String TLS_SHOWCCER = "showccer";     
    
    /**
     * Keys for TLS domain certificate
     */
    //ini file keys for TLS domain certificate
    public static final String TLS_INIFILE = "tsmtpd.ini";
    /**
     * These values are ini section names, so they must match the section headers in that file
     * exactly, including case.
     */
    public static final String TLS_SERVER = "SmtpServer";
    public static final String TLS_CLIENT = "SmtpClient";
    public static final String TLS_CASLIST = "caslist";
    public static final String TLS_CACLIST = "caclist";
    public static final String TLS_DELDOMAIN = "deldomain";

    // sort count
    public static final String TLS_SORT = "sortcount";
        
    /**
     * The dotted values name TLS policy and certificate entries. The "...Count" keys below hold
     * the number of entries for the matching entry name.
     */
    public static final String TLS_SERDOMAIN= "TLS.Server.Policy";
    public static final String TLS_CLIDOMAIN= "TLS.Client.Policy";
    
    // Session key define for server certificate
    public static final String TLS_SERVER_CA= "TLS.Server.CACert";
    public static final String TLS_CLIENT_CA= "TLS.Client.CACert";
    public static final String TLS_SERVER_CERT= "TLS.Server.MyCert";
    public static final String TLS_CLIENT_CERT="TLS.Client.MyCert";
    /**
     * Each "...Count" key pairs with the entry key of the same prefix above. For example,
     * "TLS.Server.CACert" pairs with "TLS.Server.CACertCount".
     */
    public static final String TLS_SERVER_CA_COUNT= "TLS.Server.CACertCount";
    public static final String TLS_CLIENT_CA_COUNT= "TLS.Client.CACertCount";
    public static final String TLS_CLIENT_CERT_COUNT="TLS.Client.MyCertCount"; 
    public static final String TLS_SERDOMAIN_COUNT= "TLS.Server.PolicyCount";
    public static final String TLS_CLIDOMAIN_COUNT= "TLS.Client.PolicyCount";
    
    /**
     * These four values are certificate type IDs, not attribute names: "0" is server, "1" is
     * client, "2" is CA server and "3" is CA client. The CA lines are declared in the order client
     * then server, but the numbers run server then client.
     */
    public static final String TLS_SERVER_ID= "0";
    public static final String TLS_CLIENT_ID= "1";
    public static final String TLS_CA_CLIENT_ID= "3";
    public static final String TLS_CA_SERVER_ID= "2";
    // temp key saving TLS certificate ID
    public static final String TLS_ID = "tlsID";
    // session key for TLS key
    public static final String TLS_PUB_KEY ="public";
    public static final String TLS_PRI_KEY ="private";
    public static final String TLS_CA = "ca";
    public static final String TLS_KEY_PKCS ="p12";
    public static final String TLS_KEY_PEM ="pem";
    public static final String TLS_KEY_P7B ="p7b";
    public static final String TLS_KEY_CER ="cer";  
    public static final String TLS_CA_SCER = "caservercer"; 
    public static final String TLS_CA_CCER = "caclientcer";
    public static final String TLS_KEY_EXIST = "exist";
    
    // session key for expire msg and certificate expired action
    public static final String TLS_SERVER_GIVE_EXPIREMSG = "giveExpireMsg";
    public static final String TLS_CLIENT_GIVE_EXPIREMSG = "giveExpireMsg_C";
    public static final String TLS_SERVER_IS_EXPIRED = "isExpired";
    public static final String TLS_CLIENT_IS_EXPIRED = "isExpired_C";
    
    /**
     * Define session keys for IBE Prefilter configuration
     */
    public static final String PREFILTER_TEMP_DOMAIN_SUMMARY_LIST = "prefilterDomainSummaryList";     // Use in domain setting page, temporary domain list, it contains only domain information for uniquely identify a detail domain 
    /**
     * This list is built from PREFILTER_TEMP_DOMAIN_SUMMARY_LIST. Detail fields are filled in when
     * a domain entry is opened, so the summary list must be present first.
     */
    public static final String PREFILTER_TEMP_DOMAIN_DETAIL_LIST = "prefilterDomainDetailList";       // Use in domain setting page, temporary domain list, it contains detail information of a domain, it is based on prefilterDomainSummaryList, when click a domain name entry, detail informations such as username, password.. will be filled into list
    public static final String PREFILTER_TEMP_DOMAIN = "prefilterDomain";                                 // Temporary value, used by add/edit domain page
    
    public static final String PREFILTER_TEMP_DST_LIST = "prefilterDstList";                                 // Use in Mapping page, Temporary info
    // per-domain value, it is the detail rules of a domain, current used by Filter Setting page, ExceptipnList setting page, Setting page, 
    // it saved in prefilterDomianWrapperList
    public static final String PREFILTER_TEMP_APPROVED_LIST = "prefilterApprovedList";
    public static final String PREFILTER_TEMP_BLOCKED_LIST = "prefilterBlockedList";
    public static final String PREFILTER_TEMP_SENDER = "prefilterTempSender";
    public static final String PREFILTER_TEMP_FILTER_SUMMARY = "prefilterFilterSummary";
    public static final String PREFILTER_TEMP_DST_SVR = "prefilterTempDstSvr";
    public static final String PREFILTER_TEMP_ACCOUNT = "prefilterTempAccount";
    public static final String PREFILTER_ACCOUNT_OPERAT_STAGE = "prefilterAccountOperStageFlag";
    public static final String PREFILTER_ACCOUNT_OPERAT_RESULT = "prefilterAccountOperResult";
    public static final String PREFILTER_PROGRESS_INFO = "prefilterProgressInfo";
    public static final String PREFILTER_READ_ACCOUNT_PROGRESS_INFO = "prefilterReadAccountProgressInfo";
    public static final String PREFILTER_ERROR_STR = "prefilterErrorStr";
    public static final String PREFILTER_ACCOUNT_WS_REGION_RESULT = "prefilterWSRegionResult";
    public static final String PREFILTER_TEMP_RCPT = "prefilterRcpt";
    public static final String PREFILTER_RCPT_SYNC_PROGRESS_INFO = "rcptSyncProgressInfo";
    public static final String PREFILTER_RCPT_SCHED = "prefilterRcptSchedSync";
    public static final String PREFILTER_RCPT_MANUAL_SYNC = "prefilterManualSync";
    public static final String PREFILTER_READY = "prefilterReady";
    public static final String PREFILTER_RCPT_SCHED_ENABLE = "prefilterRcptSchedEnable";
    public static final String PREFILTER_RCPT_ENABLE = "prefilterRcptEnable";
    public static final String PREFILTER_RCPT_QUERY_PROGRESS_INFO = "rcptQueryProgressInfo";
    public static final String PREFILTER_RCPT_QUERY_MAIL = "rcptQueryMail";

    
    
    /**
    *Key for EUQ KRB5 file
    */
    public static final String EUQ_INVALID_KEYTAB = "invalidFile";

    /**
    *Session key for EUQ SSO Priciple
    */
    public static final String EUQ_SSO_PRINCIPAL = "euqSSOPrincipal";  

    /**
    *
    * Session key for EUQ Kerberos enable failure
    */
    public static final String EUQ_KERB_ENABLED_FAILED = "euqKerbEnableFailed";


    /**
     * The value "processStatus" is generic and carries no IBE prefix. It is shared by any page
     * storing that name.
     */
    public static final String IBE_PROCESS_STATUS = "processStatus";
    /**
     * The constant name is mixed-case ("IBE_Default_Sender") and must be referenced exactly as
     * written.
     */
    public static final String IBE_Default_Sender = "ibeDefaultSender";    
    public static final String IBE_DAO = "ibeDao";
    // for ibe alter message on JSP(systemSettings.do?m=ibeSettings)

    public static final String IBE_REMIND_USER_TO_CHANGE_DEFAULT_SENDER = "remindUserToChangeDefaultSender"  ;
    public static final String IBE_DEFAULT_SENDER_IS_NULL = "ibeDefaultSenderIsNull";
    public static final String IBE_DOMAIN_TO_BE_ADDED_IS_IN_DOMAINLIST = "ibeDomainToBeAddedIsInDomainList";
    public static final String IBE_DOMAIN_TO_BE_ADDED_IS_IN_ADDDOMAINLIST= "ibeDomainToBeAddedIsInAddDomainList";
    // for license(ibeAccountInfo.jsp)
    public static final String IBE_GATEWAY_ID = "ibeGatewayId";
    public static final String IBE_CONTACT_EMAIL = "ibeContactEmail";
    public static final String IBE_CONTACT_NAME = "ibeContactName";
    public static final String IBE_CONTACT_PHONE = "ibeContactPhone";
    public static final String IBE_SUBMIT_ACCOUNT_TO_SDK_NOT_OK = "ibeSubmitAccountToSdkNotOk";
    public static final String IBE_SUBMIT_ACCOUNT_TO_SDK_OK = "ibeSubmitAccountToSdkOk";

    /**
    * Session key for ibeDomainList.jsp(GetIBEDomainListFromSDKAction)
    */
    public static final String IBE_ACCOUNT_STATUS_REG_STATUS_DENIED = "ibeAccountStatusRegStatusDenied";
    public static final String IBE_ACCOUNT_STATUS_REG_STATUS_ERROR = "ibeAccountStatusRegStatusError";
    public static final String IBE_DOMAIN_VERIFY_KEY_FILE_ON_BUNKER_NOT_OK = "ibeDomainVerifyKeyFileOnBunkerNotOk";
    public static final String IBE_DOMAIN_VERIFY_KEY_FILE_ON_BUNKER_OK = "ibeDomainVerifyKeyFileOnBunkerOk";
    public static final String IBE_DELETE_DOMAIN_ON_SDK_FAILS = "ibeDeleteDomainOnSdkFails";
    public static final String IBE_DELETE_DOMAIN_ON_SDK_SUCCESS = "ibeDeleteDomainOnSdkSuccess";
    public static final String IBE_DOMAIN_APPLY_ON_SDK_FAILS = "ibeDomainApplyOnSdkFails";
    public static final String IBE_DOMAIN_APPLY_ON_SDK_SUCCESS = "ibeDomainApplyOnSdkSuccess";   
    public static final String IBE_DOMAIN_NUMBER_EXCEED_MAX = "ibeDomainNumberExceedMax";
    /**
     * The stored value uses a lower-case "add" ("ibeaddDomainlistNumberExceedMax"), so it is
     * case-distinct from the "AddDomainList" spelling used elsewhere.
     */
    public static final String IBE_ADDDOMAINLIST_NUMBER_EXCEED_MAX = "ibeaddDomainlistNumberExceedMax";
    //gatewayID format is not correct
    public static final String IBE_GATEWAYID_FORMAT_IS_NOT_CORRECT = "ibeGatewayidFormatIsNotCorrect";


    /**
    * Session key for ibeDomainList.jsp(ibeDomainApple.do?m=Add)
    */
    public static final String IBE_CANNOT_GET_DOMAINLIST_FROM_SDK = "ibeCannotGetDomainlistFromSdk";
    public static final String IBE_GATEWAY_ID_DENIED_BY_BUNKER = "ibeGatewayIdDeniedByBunker";
    //domain has been registered by other gatewayID and is exist in bunker
    public static final String IBE_DOMAIN_DENIED_BY_BUNKER = "ibeDomainDeniedByBunker"; 
    /**
    * Session key for ibeAddDomainMuti.do
    */
    // ibeApplyDomainByReponsePostpart.do for first check exception
    public static final String IBE_CONNECT_BUNKER_ERROR = "ibeConnectBunkerError";
    /**
    * Session key for ibeDomainAddSuccess.jsp(ibeDomainApple.do?m=Add)
    */
    public static final String IBE_MUTI_DOMAIN_SUCCESS_LIST = "ibeMutiDomainSuccessList";

    /**
    * Session key for ibeDomainMutiAddSuccess.jsp(ibeDomainMuti.do?m=Add)
    */
    public static final String IBE_MUTI_DOMAIN_SUCCESS_LIST_NUMBER = "ibeMutiDomainSuccessListNumber"  ;
    public static final String IBE_MUTI_DOMAIN_SUCCESS_LIST_ONE = "ibeMutiDomainSuccessListOne"        ;
    public static final String IBE_MUTI_DOMAIN_LIST_EMPTY = "ibeMutiDomainlistEmpty"    ;      
    /**
    * Session key for ibeDomainMutiAddSuccess.jsp(ibeDomainInternal.do?m=Add)
    */
    public static final String IBE_INTERNAL_DOMAINLIST = "ibeInternalDomainList";
    /**
    * Session key for ibeAccountInfo.jsp(ibeUpdateContactInfo.do)
    */
    public static final String IBE_UPDATE_CONTACT_INFO_FAIL = "ibeUpdateContactInfoFail";
    public static final String IBE_UPDATE_CONTACT_INFO_TIME_NOT_CORRECT = "ibeUpdateContactInfoTimeNotCorrect" ;
    public static final String IBE_UPDATE_CONTACT_INFO_SUCCESS = "ibeUpdateContactInfoSuccess"  ;
    /**
    * Session key for ibeAddDomainMuti.jsp(ibeDomainApply.do?m=Add)
    */

    public static final String IBE_APPLY_DOMAIN_TIME_NOT_CORRECT = "ibeApplyDomainTimeNotCorrect" ;
    
    /**
    * Session key for ibeDomainMutiAddPre.jsp(ibeDomainInternal.do?m=Add)
    */
    public static final String IBE_DELETE_DOMAIN_TIME_NOT_CORRECT = "ibeDeleteDomainTimeNotCorrect" ;

    /**
    * Session key for ibeDomainList.jsp(ibeApplyGatewayCertRevoke.do?m=Revoke)
    */
    public static final String  IBE_APPLY_GATEWAY_TIME_NOT_CORRECT = "ibeApplyGatewayTimeNotCorrect"  ;
}
