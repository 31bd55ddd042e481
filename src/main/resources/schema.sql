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

-- == end issue 8 ==

-- == issue 9: EUQ ==

-- == end issue 9 ==

-- == issue 10: EmailSync ==

-- == end issue 10 ==
