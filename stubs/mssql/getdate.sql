-- Stand-in for SQL Server's GETDATE() on MariaDB, so that the SQL Server adapters run on it in the
-- tests; load it after the schema.
DROP FUNCTION IF EXISTS GETDATE;
CREATE FUNCTION GETDATE() RETURNS DATETIME NOT DETERMINISTIC NO SQL RETURN NOW();
