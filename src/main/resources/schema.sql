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
-- Scanners (components) of the gateway, as the quarantine and deferred lists name them.
CREATE TABLE tb_scanner (
    scanner_id INT PRIMARY KEY,
    scanner_name VARCHAR(255) NOT NULL,
    scanner_ip VARCHAR(64)
);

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
-- == end issue 7 ==

-- == issue 8: summary, reports, logs ==

-- == end issue 8 ==

-- == issue 9: EUQ ==

-- == end issue 9 ==

-- == issue 10: EmailSync ==

-- == end issue 10 ==
