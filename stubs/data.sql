-- Stand-in for SQL Server and the accounting databases that the app reads: its SQL login, the
-- server's databases and two accounting databases, one H2 schema each. Tests and local runs only.

CREATE SCHEMA master;
CREATE TABLE master.sql_logins (name VARCHAR(128), password VARCHAR(128));
INSERT INTO master.sql_logins VALUES ('dashboard', 'Dash#2026');

CREATE TABLE master.sysdatabases (name VARCHAR(128), dbid INT);
INSERT INTO master.sysdatabases VALUES ('master', 1), ('tempdb', 2), ('model', 3), ('msdb', 4),
    ('ReportServer', 5), ('ReportServerTempDB', 6), ('AccMain', 7), ('AccBranch', 8), ('Archive', 9);
CREATE SCHEMA tempdb;
CREATE SCHEMA model;
CREATE SCHEMA msdb;
CREATE SCHEMA ReportServer;
CREATE SCHEMA ReportServerTempDB;

-- Archive: a database that is not an accounting one
CREATE SCHEMA Archive;
CREATE TABLE Archive.extended_properties (major_id INT, name VARCHAR(128), value VARCHAR(128));
INSERT INTO Archive.extended_properties VALUES (0, 'Owner', 'Finance');

-- AccMain: the main accounting database
CREATE SCHEMA AccMain;
CREATE TABLE AccMain.extended_properties (major_id INT, name VARCHAR(128), value VARCHAR(128));
INSERT INTO AccMain.extended_properties VALUES (0, 'DBType', 'MnrAccDB');

CREATE TABLE AccMain.mnrusers (ID INT PRIMARY KEY, Name VARCHAR(100), LName VARCHAR(100),
    LastName VARCHAR(100), Password VARCHAR(100), Security INT);
INSERT INTO AccMain.mnrusers VALUES (1, 'admin', 'المدير', 'Saleh', 'admin#1', 1),
    (2, 'clerk', 'المحاسب', 'Nasser', 'clerk#1', 0);

CREATE TABLE AccMain.mnrDebitAcc (ID INT PRIMARY KEY, Name VARCHAR(100), LatinName VARCHAR(100), Type INT,
    PeriodNum INT, FromDate DATE, ToDate DATE);
INSERT INTO AccMain.mnrDebitAcc VALUES
    (101, 'مدين الصندوق والبنك', 'Cash and bank debit', 0, 3, '2026-01-01', '2026-03-31'),
    (102, 'أرصدة الحسابات', 'Account balances', 2, 0, '2026-01-01', '2026-06-30'),
    (103, 'دائن العملاء', 'Customer credit', 1, 4, '2026-01-01', '2026-06-30');

CREATE TABLE AccMain.mnrAccAgeChart (ID INT PRIMARY KEY, Name VARCHAR(100), LatinName VARCHAR(100), Type INT,
    ToDate DATE, PeriodCount INT, PeriodLen INT);
INSERT INTO AccMain.mnrAccAgeChart VALUES
    (201, 'أعمار ذمم العملاء', 'Customer ageing', 0, '2026-06-30', 3, 30),
    (202, 'الذمم المفتوحة', 'Open receivables', 0, '2026-06-30', 0, 0);

CREATE TABLE AccMain.mnrPrfChart (ID INT PRIMARY KEY, Name VARCHAR(100), LatinName VARCHAR(100), PeriodNum INT,
    FromDate DATE, ToDate DATE);
INSERT INTO AccMain.mnrPrfChart VALUES
    (301, 'الأرباح الشهرية', 'Monthly profit', 3, '2026-01-01', '2026-03-31'),
    (302, 'أرباح نصف السنة', 'Half-year profit', 5, '2026-01-01', '2026-12-31');

CREATE TABLE AccMain.mnrCustomRep (ID INT, UserID INT);
INSERT INTO AccMain.mnrCustomRep VALUES (101, 1), (102, 1), (103, 1), (201, 1), (202, 1), (301, 1), (302, 1),
    (102, 2);

-- chart type of each report: 1 column, 2 3D column, 3 bar, 4 pie, 5 donut, 6 line
CREATE TABLE AccMain.mnrCustomChart (ParentID INT, Type INT);
INSERT INTO AccMain.mnrCustomChart VALUES (101, 1), (102, 4), (103, 3), (201, 2), (202, 5), (301, 6), (302, 1);

-- the fiscal year's first and last day
CREATE TABLE AccMain.mnrfileoption (Number INT, StrValue1 VARCHAR(100));
INSERT INTO AccMain.mnrfileoption VALUES (65586, '01-01-2026'), (65587, '31-12-2026');

-- the stand-in's own journal lines, from which the procedures compute
CREATE TABLE AccMain.journal (ID INT PRIMARY KEY, EntryDate DATE, AccName VARCHAR(100), AccLatinName VARCHAR(100),
    CostJobName VARCHAR(100), CostJobLatinName VARCHAR(100), Debit DOUBLE, Credit DOUBLE);
INSERT INTO AccMain.journal VALUES
    (1, '2026-01-10', 'الصندوق', 'Cash', 'الإدارة', 'Administration', 1200, 0),
    (2, '2026-02-05', 'الصندوق', 'Cash', 'الإدارة', 'Administration', 800, 300),
    (3, '2026-03-20', 'الصندوق', 'Cash', 'الإدارة', 'Administration', 500, 0),
    (4, '2026-01-15', 'البنك', 'Bank', 'المبيعات', 'Sales', 2500, 0),
    (5, '2026-03-02', 'البنك', 'Bank', 'المبيعات', 'Sales', 1000, 1500),
    (6, '2026-02-11', 'العملاء', 'Customers', 'المبيعات', 'Sales', 4000, 0),
    (7, '2026-04-18', 'العملاء', 'Customers', 'المبيعات', 'Sales', 0, 2500),
    (8, '2026-05-25', 'العملاء', 'Customers', 'المبيعات', 'Sales', 1800, 0),
    (9, '2026-06-12', 'العملاء', 'Customers', 'المبيعات', 'Sales', 600, 0),
    (10, '2026-01-31', 'الإيرادات', 'Revenue', 'المبيعات', 'Sales', 0, 3000),
    (11, '2026-02-28', 'الإيرادات', 'Revenue', 'المبيعات', 'Sales', 0, 3600),
    (12, '2026-03-31', 'الإيرادات', 'Revenue', 'المبيعات', 'Sales', 0, 4100),
    (13, '2026-01-31', 'المصاريف', 'Expenses', 'الإدارة', 'Administration', 1700, 0),
    (14, '2026-02-28', 'المصاريف', 'Expenses', 'الإدارة', 'Administration', 1900, 0),
    (15, '2026-03-31', 'المصاريف', 'Expenses', 'الإدارة', 'Administration', 2100, 0),
    (16, '2026-08-31', 'الإيرادات', 'Revenue', 'المبيعات', 'Sales', 0, 5200);

-- the account and cost job that each report covers, with an optional label of its own
CREATE TABLE AccMain.report_lines (ID INT PRIMARY KEY, RepID INT, AccName VARCHAR(100), CostJobName VARCHAR(100),
    Name VARCHAR(100), LatinName VARCHAR(100));
INSERT INTO AccMain.report_lines VALUES
    (1, 101, 'الصندوق', 'الإدارة', NULL, NULL),
    (2, 101, 'البنك', 'المبيعات', NULL, NULL),
    (3, 102, 'الصندوق', 'الإدارة', 'النقد', 'Cash on hand'),
    (4, 102, 'البنك', 'المبيعات', NULL, NULL),
    (5, 103, 'العملاء', 'المبيعات', NULL, NULL),
    (6, 201, 'العملاء', 'المبيعات', NULL, NULL),
    (7, 202, 'العملاء', 'المبيعات', NULL, NULL),
    (8, 301, 'الإيرادات', 'المبيعات', 'المبيعات', 'Sales'),
    (9, 301, 'المصاريف', 'الإدارة', NULL, NULL),
    (10, 302, 'الإيرادات', 'المبيعات', NULL, NULL);

-- AccBranch: a second accounting database with the same tables
CREATE SCHEMA AccBranch;
CREATE TABLE AccBranch.extended_properties AS SELECT * FROM AccMain.extended_properties;
CREATE TABLE AccBranch.mnrusers AS SELECT * FROM AccMain.mnrusers WITH NO DATA;
INSERT INTO AccBranch.mnrusers VALUES (1, 'branch', 'الفرع', 'Khoury', 'branch#1', 1);
CREATE TABLE AccBranch.mnrDebitAcc AS SELECT * FROM AccMain.mnrDebitAcc WHERE ID = 102;
CREATE TABLE AccBranch.mnrAccAgeChart AS SELECT * FROM AccMain.mnrAccAgeChart WITH NO DATA;
CREATE TABLE AccBranch.mnrPrfChart AS SELECT * FROM AccMain.mnrPrfChart WITH NO DATA;
CREATE TABLE AccBranch.mnrCustomRep AS SELECT * FROM AccMain.mnrCustomRep WHERE ID = 102 AND UserID = 1;
CREATE TABLE AccBranch.mnrCustomChart AS SELECT * FROM AccMain.mnrCustomChart WHERE ParentID = 102;
CREATE TABLE AccBranch.mnrfileoption AS SELECT * FROM AccMain.mnrfileoption;
CREATE TABLE AccBranch.journal AS SELECT * FROM AccMain.journal WHERE ID IN (1, 4);
CREATE TABLE AccBranch.report_lines AS SELECT * FROM AccMain.report_lines WHERE RepID = 102;
