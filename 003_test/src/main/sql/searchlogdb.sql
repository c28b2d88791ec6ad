-- The search log database and its user, as src/main/resources/searchlog.properties names them.
-- Apply as the server's administrator: mariadb < 003_test/src/main/sql/searchlogdb.sql
CREATE DATABASE IF NOT EXISTS searchlogdb;
CREATE USER IF NOT EXISTS 'searchlog'@'localhost' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
CREATE USER IF NOT EXISTS 'searchlog'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT ALL PRIVILEGES ON searchlogdb.* TO 'searchlog'@'localhost';
GRANT ALL PRIVILEGES ON searchlogdb.* TO 'searchlog'@'127.0.0.1';
