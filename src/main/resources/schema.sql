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

-- == end issue 8 ==

-- == issue 9: EUQ ==

-- == end issue 9 ==

-- == issue 10: EmailSync ==

-- == end issue 10 ==
