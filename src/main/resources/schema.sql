-- Database of both programs: load with `mysql < src/main/resources/schema.sql`.
CREATE DATABASE IF NOT EXISTS telecom;
CREATE USER IF NOT EXISTS 'telecom'@'%' IDENTIFIED BY 'telecom';
GRANT ALL PRIVILEGES ON telecom.* TO 'telecom'@'%';
USE telecom;

-- Telecom: one row per call record, the day as yyyy-MMM-dd.
CREATE TABLE IF NOT EXISTS call_records (
	id INT AUTO_INCREMENT PRIMARY KEY,
	day VARCHAR(20) NOT NULL,
	time VARCHAR(20) NOT NULL,
	duration INT NOT NULL,
	cli VARCHAR(40) NOT NULL,
	carrier VARCHAR(40) NOT NULL,
	location VARCHAR(60) NOT NULL,
	carrier2 VARCHAR(40) NOT NULL,
	line VARCHAR(255) NOT NULL,
	UNIQUE KEY one_record (day, time, duration, cli, carrier, location, carrier2)
);

-- EmCustomerProc: steps 1 to 4 and Final by id, days due in [min_days, max_days).
CREATE TABLE IF NOT EXISTS overdue_steps (
	id INT PRIMARY KEY,
	name VARCHAR(20) NOT NULL,
	min_days INT NOT NULL,
	max_days INT NOT NULL,
	subject VARCHAR(100) NOT NULL,
	email_text VARCHAR(500) NOT NULL
);
INSERT IGNORE INTO overdue_steps VALUES
	(1, 'Step 1', 7, 14, 'Invoice overdue', 'Your invoice is overdue. Please pay it within 7 days.'),
	(2, 'Step 2', 14, 21, 'Second notice', 'Your invoice is still unpaid. Please pay it now.'),
	(3, 'Step 3', 21, 28, 'Third notice', 'Your service will be suspended unless the invoice is paid.'),
	(4, 'Step 4', 28, 35, 'Final notice', 'Your service will be disconnected unless the invoice is paid.'),
	(5, 'Final', 35, 100000, 'Disconnection', 'Your service has been disconnected for non-payment.');

-- EmCustomerProc: accounts that never land in a step.
CREATE TABLE IF NOT EXISTS overdue_vip (
	account_id VARCHAR(20) PRIMARY KEY,
	name VARCHAR(100) NOT NULL
);
INSERT IGNORE INTO overdue_vip VALUES ('1004', 'Harbour Council');
