-- The console's database (PostgreSQL): only the tables and columns that the code reads and writes,
-- and the rows a first start needs. Loaded by setup-db.sh.

-- == issue 2: framework ==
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
-- == end issue 2 ==

-- == issue 3: wizards ==

-- == end issue 3 ==

-- == issue 4: system screens ==

-- == end issue 4 ==

-- == issue 5: policies I ==

-- == end issue 5 ==

-- == issue 6: policies II ==

-- == end issue 6 ==

-- == issue 7: quarantine ==

-- == end issue 7 ==

-- == issue 8: summary, reports, logs ==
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
-- == end issue 8 ==

-- == issue 9: EUQ ==

-- == end issue 9 ==

-- == issue 10: EmailSync ==

-- == end issue 10 ==
