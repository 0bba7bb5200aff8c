-- Schema of the tables and the procedure that the library's SQL reads and writes, for MySQL and
-- MariaDB. Running it drops and recreates them, so it is meant for a new database.
-- Each statement ends with ';' at the end of its line.

DROP TABLE IF EXISTS APP_INFO_TRANS;
DROP TABLE IF EXISTS APP_INFO;
DROP TABLE IF EXISTS APP_VERSION;
DROP TABLE IF EXISTS DEVICES;
DROP TABLE IF EXISTS VERSION_MASTER;
DROP TABLE IF EXISTS MESSAGE_CONFIG;
DROP TABLE IF EXISTS LABEL_CONFIG;
DROP TABLE IF EXISTS MENU_SORT_CONFIG;
DROP TABLE IF EXISTS MENU_ACCESS_CONFIG;
DROP TABLE IF EXISTS AUDIT_TRANSACTIONS;
DROP PROCEDURE IF EXISTS has_version_update;
DROP FUNCTION IF EXISTS version_key;

-- One row per app install; insertAppData writes it when its device and channel are known.
CREATE TABLE APP_INFO (
	app_id VARCHAR(64) NOT NULL UNIQUE,
	channel VARCHAR(50),
	app_name VARCHAR(100),
	build VARCHAR(100),
	os_vendor VARCHAR(100),
	os_name VARCHAR(100),
	vendor VARCHAR(100),
	imei VARCHAR(50),
	model VARCHAR(100),
	screen VARCHAR(50),
	gps VARCHAR(50),
	imsi VARCHAR(50),
	os_type VARCHAR(50),
	device_type VARCHAR(50),
	display VARCHAR(50),
	keyboard VARCHAR(50),
	cellular VARCHAR(50),
	created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- One row per app version an install reports; the same app, OS version and app version again is
-- a repeated transaction.
CREATE TABLE APP_INFO_TRANS (
	APP_ID VARCHAR(64) NOT NULL,
	OS_VERSION VARCHAR(50),
	APP_VERSION VARCHAR(50) NOT NULL,
	UUID VARCHAR(64),
	CREATED_AT TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
	UNIQUE (APP_ID, OS_VERSION, APP_VERSION)
);

CREATE TABLE DEVICES (
	id INT AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(100) NOT NULL,
	os_version VARCHAR(50),
	type VARCHAR(50)
);

-- Released app versions per device and channel.
CREATE TABLE APP_VERSION (
	device_id INT NOT NULL,
	channel VARCHAR(50) NOT NULL,
	version VARCHAR(50) NOT NULL,
	url VARCHAR(500),
	release_notes VARCHAR(2000),
	mandatory BOOLEAN NOT NULL DEFAULT FALSE
);

-- Config versions: type is message, label, menu or menu_access.
CREATE TABLE VERSION_MASTER (
	type VARCHAR(20) NOT NULL,
	form_factor VARCHAR(50),
	version INT NOT NULL,
	created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE MESSAGE_CONFIG (
	code VARCHAR(100) NOT NULL,
	value VARCHAR(2000),
	action_code INT,
	form_factor VARCHAR(50),
	status VARCHAR(10) NOT NULL DEFAULT 'ACT',
	is_deleted CHAR(1),
	created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE LABEL_CONFIG (
	code VARCHAR(100) NOT NULL,
	value VARCHAR(2000),
	form_factor VARCHAR(50),
	status VARCHAR(10) NOT NULL DEFAULT 'ACT',
	is_deleted CHAR(1),
	created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE MENU_SORT_CONFIG (
	menu_code VARCHAR(100) NOT NULL,
	parent_code VARCHAR(100),
	display_order INT,
	form_factor VARCHAR(50),
	status VARCHAR(10) NOT NULL DEFAULT 'ACT',
	is_deleted CHAR(1),
	created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

-- status ACT enables a menu, DEL disables it.
CREATE TABLE MENU_ACCESS_CONFIG (
	menu_code VARCHAR(100) NOT NULL,
	access_type VARCHAR(50),
	status VARCHAR(10) NOT NULL DEFAULT 'ACT',
	is_deleted CHAR(1),
	created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE AUDIT_TRANSACTIONS (
	MSG_ID VARCHAR(64),
	SVC_GROUP VARCHAR(100),
	SVC_NAME VARCHAR(100),
	SVC_VERSION VARCHAR(20),
	INFOID VARCHAR(50),
	INFO_MSG VARCHAR(2000),
	APP_ID VARCHAR(64),
	USERNAME VARCHAR(100),
	USER_TYPE VARCHAR(50),
	API_TIME VARCHAR(30),
	REQ_TIME VARCHAR(30),
	RES_TIME VARCHAR(30),
	SRC_IP VARCHAR(50)
);

-- Sortable key of a dotted version of up to three numbers, so that 1.10 sorts after 1.9.
CREATE FUNCTION version_key(v VARCHAR(50)) RETURNS VARCHAR(30) DETERMINISTIC RETURN CONCAT(LPAD(SUBSTRING_INDEX(v, '.', 1), 10, '0'), LPAD(IF(v LIKE '%.%', SUBSTRING_INDEX(SUBSTRING_INDEX(v, '.', 2), '.', -1), ''), 10, '0'), LPAD(IF(v LIKE '%.%.%', SUBSTRING_INDEX(SUBSTRING_INDEX(v, '.', 3), '.', -1), ''), 10, '0'));

-- No row for an unknown app id; else one row of (update found, version, url, release notes,
-- mandatory) for the newest app version of the app's device and channel, set against the app
-- version of the app's latest transaction.
CREATE PROCEDURE has_version_update(IN p_app_id VARCHAR(64)) SELECT COALESCE(version_key(av.version) > version_key(t.APP_VERSION), FALSE) AS update_found, av.version, av.url, av.release_notes, av.mandatory FROM APP_INFO ai LEFT JOIN APP_INFO_TRANS t ON t.APP_ID = ai.app_id LEFT JOIN DEVICES d ON d.name = ai.build AND (d.os_version = t.OS_VERSION OR d.os_version IS NULL) AND (d.type = ai.device_type OR d.type IS NULL) LEFT JOIN APP_VERSION av ON av.device_id = d.id AND av.channel = ai.channel WHERE ai.app_id = p_app_id ORDER BY t.CREATED_AT DESC, version_key(t.APP_VERSION) DESC, version_key(av.version) DESC LIMIT 1;
