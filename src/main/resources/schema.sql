-- The console's database (PostgreSQL): only the tables and columns that the code reads and writes,
-- and the rows a first start needs. Loaded by setup-db.sh.

-- == framework ==
CREATE TABLE tb_global_setting (
    file_name VARCHAR(64) NOT NULL,
    section VARCHAR(128) NOT NULL,
    name VARCHAR(128) NOT NULL,
    value TEXT,
    PRIMARY KEY (file_name, section, name)
);

CREATE TABLE tb_admin (
    id SERIAL PRIMARY KEY,
    name VARCHAR(64) NOT NULL UNIQUE,
    password VARCHAR(64) NOT NULL,
    enabled INT NOT NULL DEFAULT 1,
    auth_type INT NOT NULL DEFAULT 0,
    system_readonly INT NOT NULL DEFAULT 0,
    policy_readonly INT NOT NULL DEFAULT 0
);

CREATE TABLE tb_policy_notification (
    id SERIAL PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    to_admin INT NOT NULL DEFAULT 0,
    recipients TEXT
);

INSERT INTO tb_admin (name, password) VALUES ('admin', encode(sha256(convert_to('imss1234', 'UTF8')), 'hex'));
INSERT INTO tb_global_setting (file_name, section, name, value) VALUES
    ('imss.ini', 'General-Notification', 'SMTPServer', '127.0.0.1:10026'),
    ('imss.ini', 'General-Notification', 'Charset', 'UTF-8'),
    ('imss.ini', 'MessageModule', 'DefaultSourceCharset', 'UTF-8');
-- == end framework ==

-- == common: shared helpers (split-table registry, gateway hosts) ==
-- Time span of each numbered split table (tb_policy_event_N, tb_quarantine_N, tb_archive_N);
-- end_time NULL for the table still being written.
CREATE TABLE tb_split_table (
    table_id INT PRIMARY KEY,
    start_time TIMESTAMP NOT NULL,
    end_time TIMESTAMP
);

-- The gateway's hosts (scanners); the master runs the console and the database.
CREATE TABLE tb_component_list (
    scanner_id SERIAL PRIMARY KEY,
    scanner_name VARCHAR(255) NOT NULL,
    ip_addr VARCHAR(64) NOT NULL,
    is_master INT NOT NULL DEFAULT 0
);

-- The DAOs build LIKE patterns into quoted literals with backslash escapes ('a\\_b%' for a
-- literal '_'; Utility.escapeData doubles ' and \), which needs backslash escapes in literals.
DO $$ BEGIN
    EXECUTE format('ALTER DATABASE %I SET standard_conforming_strings = off', current_database());
    EXECUTE format('ALTER DATABASE %I SET escape_string_warning = off', current_database());
END $$;

INSERT INTO tb_split_table (table_id, start_time, end_time) VALUES (1, '2000-01-01 00:00:00', NULL);
INSERT INTO tb_component_list (scanner_name, ip_addr, is_master) VALUES ('localhost', '127.0.0.1', 1);
-- == end common ==

-- == wizards ==
-- The servers of the deployment and the state of their services (0 = not running), for system
-- monitoring (SysMonitorDAO); the appliance itself is the one server of a first start.
CREATE TABLE tb_server_status (
    ip_address VARCHAR(64) PRIMARY KEY,
    scanner_status INT NOT NULL DEFAULT 0,
    policy_server_status INT NOT NULL DEFAULT 0,
    euq_server_status INT NOT NULL DEFAULT 0,
    euq_master INT NOT NULL DEFAULT 0
);
INSERT INTO tb_server_status (ip_address, scanner_status, policy_server_status, euq_server_status, euq_master)
    VALUES ('127.0.0.1', 1, 1, 0, 0);
-- Whether a host's scanner components are turned on (after activation codes are entered).
ALTER TABLE tb_component_list ADD COLUMN scanner_enabled INT NOT NULL DEFAULT 0;

-- Internal addresses: domains/address groups (addr_type 0) and LDAP groups (addr_type 1).
CREATE TABLE tb_internal_address (
    id SERIAL PRIMARY KEY,
    name VARCHAR(512) NOT NULL,
    addr_type INT NOT NULL DEFAULT 0,
    UNIQUE (name, addr_type)
);

INSERT INTO tb_global_setting (file_name, section, name, value) VALUES
    ('imss.ini', 'general', 'first_wizard', '1'),
    ('imss.ini', 'general', 'deployed_at_edge', 'no'),
    ('imss.ini', 'NTP_Setting', 'enable_ntp', 'no'),
    ('imss.ini', 'NTP_Setting', 'ntp_server', ''),
    ('imss.ini', 'Update', 'UpdSrcType', 'trend'),
    ('imss.ini', 'Update', 'UseProxy', 'no'),
    ('imss.ini', 'cmagent', 'EnableTMCMAgent', '0'),
    ('postfix', 'main', 'apply_setting', 'yes'),
    ('postfix', 'main', 'message_size_limit', '10485760'),
    ('postfix', 'main', 'smtpd_recipient_limit', '1000'),
    ('postfix', 'main', 'reject_unknown_sender_domain', 'no'),
    ('postfix', 'main', 'reject_unknown_recipients', 'no'),
    ('postfix', 'main', 'reject_unknown_reverse_client_hostname', 'no'),
    ('postfix', 'main', 'relay_domains', ''),
    ('postfix', 'main', 'mynetworks_style', 'subnet'),
    ('postfix', 'main', 'mynetworks', '127.0.0.0/8'),
    ('postfix', 'main', 'transport_maps_content', ''),
    ('postfix', 'main', 'default_transport', '25'),  -- the SMTP listening port (Postfix.initConn, saveConn)
    ('postfix', 'main', 'smtpd_client_restrictions_nrs_enabled', 'no');
-- == end wizards ==

-- == system screens ==
CREATE TABLE tb_euq_db_info (
    db_id SERIAL PRIMARY KEY,
    server VARCHAR(255) NOT NULL,
    port INT,
    username VARCHAR(128),
    password VARCHAR(255),
    db_name VARCHAR(128),
    del_sign INT NOT NULL DEFAULT 0
);

CREATE TABLE tb_euq_table_info (
    table_id INT PRIMARY KEY,
    db_id INT NOT NULL
);

CREATE TABLE tb_patch_package (
    filename VARCHAR(255),
    patch_type INT NOT NULL,
    patch_order INT NOT NULL,
    build VARCHAR(64) NOT NULL,
    title VARCHAR(255),
    upload_time TIMESTAMP,
    timeout INT,
    description TEXT,
    interruption TEXT,
    eula VARCHAR(255)
);

CREATE TABLE tb_patch_host (
    scanner_id INT PRIMARY KEY,
    hostname VARCHAR(255) NOT NULL,
    is_master INT NOT NULL DEFAULT 0,
    app_version VARCHAR(64) NOT NULL,
    os_version VARCHAR(64) NOT NULL
);

CREATE TABLE tb_patch_client (
    seq SERIAL PRIMARY KEY,
    scanner_id INT NOT NULL,
    hostname VARCHAR(255) NOT NULL,
    action INT NOT NULL,
    status INT NOT NULL,
    result INT NOT NULL DEFAULT 0,
    error_msg TEXT
);

CREATE TABLE tb_patch_history (
    id SERIAL PRIMARY KEY,
    scanner_id INT NOT NULL,
    title VARCHAR(255),
    applied TIMESTAMP(0) NOT NULL,
    rollbackable INT NOT NULL,
    patch_type INT NOT NULL,
    prev_version VARCHAR(64)
);

INSERT INTO tb_patch_host (scanner_id, hostname, is_master, app_version, os_version) VALUES
    (1, 'localhost', 1, '1.0.0.1000', '1.0.0.100');

-- MTA (Postfix) settings the MTA screens read that no earlier start writes (MTASettingAction).
INSERT INTO tb_global_setting (file_name, section, name, value) VALUES
    ('postfix', 'main', 'smtpd_banner', 'Mail security gateway ESMTP'),
    ('postfix', 'main', 'queue_directory', '/var/spool/postfix'),
    ('postfix', 'main', 'inet_interfaces', 'all'),
    ('postfix', 'main', 'smtpd_maxproc', '0'),
    ('postfix', 'main', 'smtpd_timeout', '300s'),
    ('postfix', 'main', 'smtpd_client_restrictions_type', ''),
    ('postfix', 'main', 'smtpd_client_restrictions_allowlist', '127.0.0.1,'),
    ('postfix', 'main', 'smtpd_client_restrictions_denylist', ''),
    ('postfix', 'main', 'smtpd_use_tls', 'no'),
    ('postfix', 'main', 'smtpd_enforce_tls', 'no'),
    ('postfix', 'main', 'smtp_use_tls', 'no');
-- LDAP connections (ConnLDAPAction): the single sign-on files (krb5.conf, keytab) the EUQ servers
-- fetch, by path, with the version EUQLdapDAO gives each new copy (also in IMSS_HOME/config/euq_sso.info).
CREATE TABLE IF NOT EXISTS tb_euq_sso_info (
    file_name VARCHAR(512) PRIMARY KEY,
    source_path VARCHAR(512) NOT NULL,
    version INT NOT NULL DEFAULT 0
);

-- == end system screens ==

-- == policy rules ==
CREATE SEQUENCE seq_named_object;

CREATE TABLE tb_policy_rule (
    rule_id SERIAL PRIMARY KEY,
    policy_id INT NOT NULL DEFAULT 0,
    rule_name VARCHAR(512) NOT NULL,
    rule_order INT NOT NULL,
    notes TEXT,
    version INT NOT NULL DEFAULT 1,
    rule_value TEXT NOT NULL,
    has_virus_filter INT NOT NULL DEFAULT 0,
    has_spam_filter INT NOT NULL DEFAULT 0,
    has_attachment_filter INT NOT NULL DEFAULT 0,
    has_content_filter INT NOT NULL DEFAULT 0,
    has_size_filter INT NOT NULL DEFAULT 0,
    has_time_range_filter INT NOT NULL DEFAULT 0,
    has_other_filter INT NOT NULL DEFAULT 0,
    create_by VARCHAR(64),
    creation_time TIMESTAMP,
    modify_by VARCHAR(64),
    last_modify_time TIMESTAMP
);

CREATE TABLE tb_policy_version (
    version INT NOT NULL
);

CREATE TABLE tb_address_group (
    id INT PRIMARY KEY DEFAULT nextval('seq_named_object'),
    name VARCHAR(255) NOT NULL UNIQUE
);

CREATE TABLE tb_address_group_item (
    group_id INT NOT NULL REFERENCES tb_address_group (id) ON DELETE CASCADE,
    address VARCHAR(512) NOT NULL
);

CREATE TABLE tb_keyword (
    id INT PRIMARY KEY DEFAULT nextval('seq_named_object'),
    name VARCHAR(255) NOT NULL UNIQUE,
    match_method INT NOT NULL DEFAULT 1,
    total_score INT NOT NULL DEFAULT 0,
    content TEXT
);

CREATE TABLE tb_batv_domain (
    domain VARCHAR(255) NOT NULL,
    excluded INT NOT NULL DEFAULT 0
);

CREATE TABLE tb_batv_key (
    key_number INT PRIMARY KEY,
    key_value VARCHAR(255) NOT NULL
);

CREATE TABLE tb_wrs_approved_list (
    id SERIAL PRIMARY KEY
);

CREATE TABLE tb_compliance_template (
    global_name VARCHAR(255) PRIMARY KEY,
    display_name VARCHAR(255) NOT NULL
);

INSERT INTO tb_policy_version (version) VALUES (1);
INSERT INTO tb_wrs_approved_list DEFAULT VALUES;
-- The built-in antivirus rule (order -50: after the admin's own rules): scans all mail, cleans
-- infected messages or deletes their attachments.
INSERT INTO tb_policy_rule (rule_name, rule_order, notes, version, rule_value, has_virus_filter, create_by,
        creation_time, modify_by, last_modify_time)
    VALUES ('Global antivirus rule', -50, '', 1, E'1;5;1;1;*@*;0;;0;;1;*@*;0;;0;;0;;1;1;1;1;190;mode=0\r\nIntellitrap=1\r\nspyw=0\r\nadw=0\r\ndial=0\r\njoke=0\r\nhktl=0\r\nrap=0\r\ncrck=0\r\nothers=0\r\npwdp=1\r\nnoppc=0\r\nsafeStampId=0\r\naddst=0\r\nsttext=\r\nstpos=1\r\nstopt=1\r\nva=3\r\nmm=0\r\ngryware=0\r\nmailtrap=0\r\n;1;0;0;0;5;1;0;15;0;;1;1;15;0;;1;2;15;0;;1;3;15;0;;1;3;4;9;deleteAll;', 1, 'admin', now(), 'admin', now());
-- An ordinary rule, switched off, holding a criterion of each kind that has its own screen (spam,
-- web reputation, subject keywords, attachment name, MIME type, true file type, time, spoofed
-- sender, compliance), as Rule.serializeValue writes it; no keyword list is chosen yet.
INSERT INTO tb_policy_rule (rule_name, rule_order, notes, version, rule_value, has_spam_filter, has_attachment_filter,
        has_content_filter, has_time_range_filter, has_other_filter, create_by, creation_time, modify_by, last_modify_time)
    VALUES ('Example rule', 1, 'Switched off: open a criterion to change it, or copy the rule.', 1, E'0;1;1;1;*@*;0;;0;;1;*@*;0;;0;;0;;0;20;1;8;73;00080000000200035.0000200000800000000000200000800000000000200000800000000;1;17;5;2:0:1;1;9;12;KeywordIds:;;1;4;56;TriggerMode:Match;FileExts:exe\003scr\004OtherFileExtsDisable;;1;3;39;TriggerMode:Match;MimeTypes:video/mpeg\004;1;2;32;TriggerMode:Match;TrueTypes:EXE\004;1;15;67;compareCondition=1\r\nendTime.0=1439\r\nmatchDay.0=2\r\nstartTime.0=0\r\n\r\n;1;22;9;127.0.0.1;1;23;1;0;0;16;0;;0;6;10;g:10485760;0;10;0;;0;11;12;KeywordIds:;;0;12;26;KeywordIds:;Headers:sftco;;0;14;36;compareCondition=1\r\nrcptCount=50\r\n\r\n;0;13;12;KeywordIds:;;0;7;9;g:5242880;0;5;4;g:20;0;19;0;;0;20;0;;1;0;0;0;1;1;3;15;0;;', 1, 1, 1, 1, 1, 'admin', now(), 'admin', now());

-- == end policy rules ==

-- == rule criteria and actions ==
-- Notification templates: the fields other than name and recipients, encoded
-- (Notification.serialize); ids come from the sequence of the named objects rules refer to.
ALTER TABLE tb_policy_notification ADD COLUMN content TEXT NOT NULL DEFAULT '';
ALTER TABLE tb_policy_notification ALTER COLUMN id SET DEFAULT nextval('seq_named_object');

-- Version number of the scanning exceptions; raised when something they use changes.
CREATE TABLE tb_scan_exception_version (
    version INT NOT NULL
);

-- The URLs of the web reputation approved list (tb_wrs_approved_list).
CREATE TABLE tb_wrs_approved_url (
    list_id INT NOT NULL REFERENCES tb_wrs_approved_list (id) ON DELETE CASCADE,
    url VARCHAR(255) NOT NULL,
    PRIMARY KEY (list_id, url)
);

-- DKIM approved list: domains whose DKIM-signed mail passes the spam check.
CREATE TABLE tb_dkim_approved_domain (
    domain VARCHAR(255) PRIMARY KEY
);

INSERT INTO tb_scan_exception_version (version) VALUES (1);
INSERT INTO tb_policy_notification (name, to_admin, recipients, content) VALUES
    ('Notify the administrator', 1, '', E'from=\nnotifySender=0\nnotifyRecipient=0\nnotifySNMP=0\nsnmpType=0\nselectedChannel=\nmanualChannel=\nattachMsg=0\nsubject=Policy event\ntext=A message matched a policy rule.\nsnmpText=\n');

-- == end rule criteria and actions ==

-- == quarantine ==
-- Quarantine (qa_type 0) and archive (qa_type 1) areas, with the space their messages take.
CREATE TABLE tb_quarantine_area (
    qa_id SERIAL PRIMARY KEY,
    qa_name VARCHAR(255) NOT NULL,
    qa_type INT NOT NULL DEFAULT 0,
    used_size BIGINT NOT NULL DEFAULT 0
);

-- Quarantined and archived messages, split by time into tb_quarantine_N / tb_archive_N.
CREATE TABLE tb_quarantine_1 (
    policy_event_id SERIAL PRIMARY KEY,
    time_date TIMESTAMP NOT NULL,
    smtp_sender VARCHAR(512),
    smtp_rcpt TEXT,
    msg_subject TEXT,
    msg_size INT NOT NULL DEFAULT 0,
    attach_name TEXT,
    msg_id VARCHAR(255) NOT NULL,
    original_msg_id VARCHAR(512),
    scanner_id INT NOT NULL,
    rule_name VARCHAR(255),
    qa_id INT NOT NULL,
    is_pop3 BOOLEAN NOT NULL DEFAULT false,
    filter_type_virus BOOLEAN NOT NULL DEFAULT false,
    filter_type_spam BOOLEAN NOT NULL DEFAULT false,
    filter_type_phishing BOOLEAN NOT NULL DEFAULT false,
    filter_type_size BOOLEAN NOT NULL DEFAULT false,
    filter_type_attachment BOOLEAN NOT NULL DEFAULT false,
    filter_type_content BOOLEAN NOT NULL DEFAULT false,
    filter_type_other BOOLEAN NOT NULL DEFAULT false,
    filter_type_malformed BOOLEAN NOT NULL DEFAULT false,
    filter_type_unscanned BOOLEAN NOT NULL DEFAULT false
);

CREATE TABLE tb_archive_1 (
    policy_event_id SERIAL PRIMARY KEY,
    time_date TIMESTAMP NOT NULL,
    smtp_sender VARCHAR(512),
    smtp_rcpt TEXT,
    msg_subject TEXT,
    msg_size INT NOT NULL DEFAULT 0,
    attach_name TEXT,
    msg_id VARCHAR(255) NOT NULL,
    original_msg_id VARCHAR(512),
    scanner_id INT NOT NULL,
    rule_name VARCHAR(255),
    qa_id INT NOT NULL,
    filter_type_virus BOOLEAN NOT NULL DEFAULT false,
    filter_type_spam BOOLEAN NOT NULL DEFAULT false,
    filter_type_phishing BOOLEAN NOT NULL DEFAULT false,
    filter_type_size BOOLEAN NOT NULL DEFAULT false,
    filter_type_attachment BOOLEAN NOT NULL DEFAULT false,
    filter_type_content BOOLEAN NOT NULL DEFAULT false,
    filter_type_other BOOLEAN NOT NULL DEFAULT false,
    filter_type_malformed BOOLEAN NOT NULL DEFAULT false,
    filter_type_unscanned BOOLEAN NOT NULL DEFAULT false
);

-- Messages a rule postponed (held for later delivery).
CREATE TABLE tb_postpone (
    policy_event_id SERIAL PRIMARY KEY,
    time_date TIMESTAMP NOT NULL,
    smtp_sender VARCHAR(512),
    smtp_rcpt TEXT,
    msg_subject TEXT,
    msg_size INT NOT NULL DEFAULT 0,
    attach_name TEXT,
    msg_id VARCHAR(255) NOT NULL,
    original_msg_id VARCHAR(512),
    scanner_id INT NOT NULL,
    rule_name VARCHAR(255),
    filter_type_virus BOOLEAN NOT NULL DEFAULT false,
    filter_type_spam BOOLEAN NOT NULL DEFAULT false,
    filter_type_phishing BOOLEAN NOT NULL DEFAULT false,
    filter_type_size BOOLEAN NOT NULL DEFAULT false,
    filter_type_attachment BOOLEAN NOT NULL DEFAULT false,
    filter_type_content BOOLEAN NOT NULL DEFAULT false,
    filter_type_other BOOLEAN NOT NULL DEFAULT false,
    filter_type_malformed BOOLEAN NOT NULL DEFAULT false,
    filter_type_unscanned BOOLEAN NOT NULL DEFAULT false
);

-- The scanners' deferred queues: one row per message and recipient whose delivery is put off.
CREATE TABLE tb_deferred_mail (
    msg_id VARCHAR(255) NOT NULL,
    scanner_id INT NOT NULL,
    sender VARCHAR(512),
    rcpt VARCHAR(512) NOT NULL,
    reason TEXT,
    arrive_time TIMESTAMP NOT NULL,
    PRIMARY KEY (msg_id, scanner_id, rcpt)
);

-- Requests for the engine on single messages (delete, resend, deliver ...), by action code.
CREATE TABLE tb_msg_action_request (
    id SERIAL PRIMARY KEY,
    msg_id VARCHAR(255) NOT NULL,
    scanner_id INT NOT NULL,
    action INT NOT NULL,
    qa_id INT,
    smtp_rcpt TEXT,
    smtp_sender VARCHAR(512),
    request_time TIMESTAMP NOT NULL DEFAULT now()
);

INSERT INTO tb_quarantine_area (qa_name, qa_type) VALUES ('Default', 0), ('Default', 1);
-- == end quarantine ==

-- == summary, reports, logs ==
-- Scanners (components) of the deployment; shared with other areas, hence IF NOT EXISTS.
CREATE TABLE IF NOT EXISTS tb_component_list (
    scanner_id INT PRIMARY KEY,
    scanner_name VARCHAR(255) NOT NULL
);
ALTER TABLE tb_component_list ADD COLUMN IF NOT EXISTS is_master INT NOT NULL DEFAULT 0;
ALTER TABLE tb_component_list ADD COLUMN IF NOT EXISTS os_ver VARCHAR(64);
ALTER TABLE tb_component_list ADD COLUMN IF NOT EXISTS app_ver VARCHAR(64);

-- Real-time summary settings (one row): warning thresholds (percent) and refresh times (seconds).
CREATE TABLE tb_realtime_setting (
    cpu_threshold INT NOT NULL,
    mem_threshold INT NOT NULL,
    sys_refresh INT NOT NULL,
    traffic_refresh INT NOT NULL
);

-- Mail traffic counted by the scanners, one row per scanner and period [starttime, endtime).
CREATE TABLE tb_traffic_log (
    scanner_id INT NOT NULL,
    starttime TIMESTAMP NOT NULL,
    endtime TIMESTAMP NOT NULL,
    msg_total INT NOT NULL DEFAULT 0,
    msg_inbound INT NOT NULL DEFAULT 0,
    msg_outbound INT NOT NULL DEFAULT 0,
    pol_normal INT NOT NULL DEFAULT 0,
    pol_virus INT NOT NULL DEFAULT 0,
    pol_spyware INT NOT NULL DEFAULT 0,
    pol_phish INT NOT NULL DEFAULT 0,
    pol_spam INT NOT NULL DEFAULT 0,
    pol_attach INT NOT NULL DEFAULT 0,
    pol_size INT NOT NULL DEFAULT 0,
    pol_content INT NOT NULL DEFAULT 0,
    pol_other INT NOT NULL DEFAULT 0,
    pol_exception INT NOT NULL DEFAULT 0,
    ipfilt_total INT NOT NULL DEFAULT 0,
    ipfilt_virus INT NOT NULL DEFAULT 0,
    ipfilt_spam INT NOT NULL DEFAULT 0,
    ipfilt_bounce INT NOT NULL DEFAULT 0,
    ipfilt_dha INT NOT NULL DEFAULT 0,
    ipfilt_manual INT NOT NULL DEFAULT 0,
    ipfilt_nrs INT NOT NULL DEFAULT 0
);
CREATE INDEX tb_traffic_log_end ON tb_traffic_log (endtime);

-- System samples of the scanners (CPU in ticks, memory in MB, partitions in MB).
CREATE TABLE tb_sys_monitor (
    scanner_id INT NOT NULL,
    rt_time TIMESTAMP NOT NULL,
    user_usage REAL NOT NULL DEFAULT 0,
    sys_usage REAL NOT NULL DEFAULT 0,
    idle_usage REAL NOT NULL DEFAULT 0,
    mem_total INT NOT NULL DEFAULT 0,
    mem_used INT NOT NULL DEFAULT 0,
    queue_total INT NOT NULL DEFAULT 0,
    queue_used INT NOT NULL DEFAULT 0,
    queue_avail INT NOT NULL DEFAULT 0,
    data_total INT NOT NULL DEFAULT 0,
    data_used INT NOT NULL DEFAULT 0,
    data_avail INT NOT NULL DEFAULT 0
);

-- Mail counts sampled from the MTA: count_type 1 delivered locally, 2 relayed, 3 deferred.
CREATE TABLE tb_sys_mailcount (
    scanner_id INT NOT NULL,
    count_type INT NOT NULL,
    total INT NOT NULL,
    rt_time TIMESTAMP NOT NULL
);

-- Results of the scheduled reports (report_type 1 daily, 2 weekly, 3 monthly).
CREATE TABLE tb_report_result (
    report_id SERIAL PRIMARY KEY,
    ticket_id INT NOT NULL DEFAULT 0,
    report_type INT NOT NULL,
    schedule_report_name VARCHAR(255) NOT NULL,
    report_filepath VARCHAR(1024),
    report_csvpath VARCHAR(1024),
    create_time TIMESTAMP NOT NULL DEFAULT now()
);

-- Policy events (what the rules found and did per message), split by time into tb_policy_event_N
-- (tb_split_table gives each N's time span).
CREATE TABLE IF NOT EXISTS tb_policy_event_1 (
    policy_event_id SERIAL PRIMARY KEY,
    time_date TIMESTAMP NOT NULL,
    scanner_id INT NOT NULL DEFAULT 1,
    msg_id VARCHAR(255) NOT NULL,
    original_msg_id VARCHAR(512) NOT NULL DEFAULT '',
    smtp_sender VARCHAR(512),
    smtp_rcpt TEXT,
    msg_subject TEXT,
    msg_size INT NOT NULL DEFAULT 0,
    attach_name TEXT,
    rule_name VARCHAR(255) NOT NULL DEFAULT '',
    virus_name VARCHAR(255),
    virus_type VARCHAR(64),
    spam_score REAL NOT NULL DEFAULT 0,
    spam_category_id VARCHAR(64),
    filter_type_virus BOOLEAN NOT NULL DEFAULT false,
    filter_type_spam BOOLEAN NOT NULL DEFAULT false,
    filter_type_phishing BOOLEAN NOT NULL DEFAULT false,
    filter_type_attachment BOOLEAN NOT NULL DEFAULT false,
    filter_type_content BOOLEAN NOT NULL DEFAULT false,
    filter_type_size BOOLEAN NOT NULL DEFAULT false,
    filter_type_other BOOLEAN NOT NULL DEFAULT false,
    filter_type_malformed BOOLEAN NOT NULL DEFAULT false,
    filter_type_unscanned BOOLEAN NOT NULL DEFAULT false,
    act_deleted BOOLEAN NOT NULL DEFAULT false,
    act_quarantined BOOLEAN NOT NULL DEFAULT false,
    act_delivered BOOLEAN NOT NULL DEFAULT false,
    act_archived BOOLEAN NOT NULL DEFAULT false,
    act_rcptchanged BOOLEAN NOT NULL DEFAULT false,
    act_stamped BOOLEAN NOT NULL DEFAULT false,
    act_attachments_deleted BOOLEAN NOT NULL DEFAULT false,
    act_subjects_tagged BOOLEAN NOT NULL DEFAULT false,
    act_delivery_postponed BOOLEAN NOT NULL DEFAULT false,
    act_notifications_sent BOOLEAN NOT NULL DEFAULT false,
    act_cleaned BOOLEAN NOT NULL DEFAULT false,
    act_bcc BOOLEAN NOT NULL DEFAULT false,
    act_handoff BOOLEAN NOT NULL DEFAULT false
);

-- Connections the IP filter dropped before any message (sender address as a number).
CREATE TABLE t_messagesdropped (
    recordtime TIMESTAMP NOT NULL,
    upstreammta_ip BIGINT NOT NULL
);
CREATE OR REPLACE FUNCTION ipint2string(ip BIGINT) RETURNS TEXT AS $$
    SELECT (ip >> 24 & 255) || '.' || (ip >> 16 & 255) || '.' || (ip >> 8 & 255) || '.' || (ip & 255)
$$ LANGUAGE SQL IMMUTABLE;

-- IP filter events (action 1: connection blocked by IP reputation or DHA/bounce rules).
CREATE TABLE tb_ipfilter_event (
    time_date TIMESTAMP NOT NULL,
    ip_address VARCHAR(64) NOT NULL,
    "action" INT NOT NULL
);

-- Message tracking at delivery (MDA): one row per delivered message.
CREATE TABLE tb_msg_tracking (
    date_time TIMESTAMP NOT NULL,
    sender VARCHAR(512),
    recipients TEXT,
    subject TEXT,
    msg_id VARCHAR(255) NOT NULL,
    original_msg_id VARCHAR(512) NOT NULL DEFAULT ''
);

-- MTA events (used where the MTA log is kept in the database rather than read from its file).
CREATE TABLE tb_mta_event_log (
    event_id SERIAL PRIMARY KEY,
    scanner_name VARCHAR(255) NOT NULL,
    date_time TIMESTAMP NOT NULL,
    queue_id VARCHAR(64) NOT NULL DEFAULT '',
    description TEXT
);

INSERT INTO tb_component_list (scanner_id, scanner_name) SELECT 1, 'localhost' WHERE NOT EXISTS (SELECT 1 FROM tb_component_list);
UPDATE tb_component_list SET is_master = 1 WHERE scanner_id = 1;
INSERT INTO tb_realtime_setting (cpu_threshold, mem_threshold, sys_refresh, traffic_refresh) VALUES (90, 90, 60, 300);
-- == end summary, reports, logs ==

-- == EUQ ==
-- LDAP groups whose members may use the end-user console (EUQ access screen, EUQLdapDAO).
CREATE TABLE IF NOT EXISTS tb_euq_ldap_group (
    entity_name VARCHAR(1024) PRIMARY KEY
);
-- EUQ settings (EUQ access screen; updated in place, so each needs its row).
INSERT INTO tb_global_setting (file_name, section, name, value) VALUES
    ('imss.ini', 'euq', 'enable', 'no'),
    ('imss.ini', 'euq', 'enable_sso', 'no'),
    ('imss.ini', 'euq', 'enable_sso_ntlm', 'no'),
    ('imss.ini', 'euq', 'enable_sso_kerberos', 'no'),
    ('imss.ini', 'euq', 'keep_days', '7'),
    ('imss.ini', 'euq', 'Admin_Not_Spam', '0'),
    ('imss.ini', 'euq', 'customized_login_msg', ''),
    ('imss.ini', 'euq', 'enable_all', 'yes'),
    ('imss.ini', 'euq', 'max_approvedsenders', '50'),
    ('imss.ini', 'euq', 'ReleaseAlt_EndUser', 'deliver'),
    ('imss.ini', 'euq', 'euq_auth_type', 'ldap'),
    ('imss.ini', 'LDAP', 'mail_attr', 'mail')
ON CONFLICT DO NOTHING;

-- == end EUQ ==

-- == EmailSync ==
-- The prefilter's domains (kept in lower case): rcpt_check 1 = mail is checked against the valid
-- recipients, rcpt_sched_sync 1 = the recipient list is synced on a schedule.
CREATE TABLE tb_prefilter_domain (
    domain VARCHAR(255) PRIMARY KEY,
    rcpt_check INT NOT NULL DEFAULT 0,
    rcpt_sched_sync INT NOT NULL DEFAULT 0
);

-- Each domain's valid recipients, by local part.
CREATE TABLE tb_prefilter_valid_rcpt (
    domain VARCHAR(255) NOT NULL REFERENCES tb_prefilter_domain (domain) ON DELETE CASCADE,
    local_part VARCHAR(64) NOT NULL,
    PRIMARY KEY (domain, local_part)
);

-- The domain of the sample directory (imss_home/config/ldap-directory.txt), its recipients checked.
INSERT INTO tb_prefilter_domain (domain, rcpt_check) VALUES ('example.com', 1);

-- The local LDAP cache's manager password EmailSync binds with (encrypted as UpdateJNI keeps it;
-- the stand-in's encoding of the cache-pw in imss_home/config/ldap-directory.txt).
INSERT INTO tb_global_setting (file_name, section, name, value) VALUES
    ('imss.ini', 'ldap-cache', 'admin_passwd', '13040f1b045b1918');

-- == end EmailSync ==

-- == scanning exceptions ==
-- One row a scanning-exception type (ScanExcpts.EXCPT_TYPE_*: 0 security settings, 1 encrypted,
-- 2 password-protected, 3 other, 4 antivirus): its value string (ScanExcpts.getValueStr/setValueStr),
-- seeded with no action records (deliver, log only).
CREATE TABLE tb_scan_exception (
    excpt_type INT PRIMARY KEY,
    value TEXT NOT NULL
);
INSERT INTO tb_scan_exception (excpt_type, value) VALUES
    (0, '1;0;0;0;0;'), (1, '1;0;0;0;0;'), (2, '1;0;0;0;0;'), (3, '1;0;0;0;0;'), (4, '1;0;0;0;0;');
-- == end scanning exceptions ==
