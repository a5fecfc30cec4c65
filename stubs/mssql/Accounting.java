/*
 * Stand-in for SQL Server's databases and the accounting databases' functions and procedures, for
 * tests and local runs only. Each SQL Server database is an H2 schema loaded from stubs/data.sql;
 * the app's T-SQL gets the least rewriting that H2 needs, and mnrFnGetDatePeriod,
 * mnrRepGetAccDebit, mnrRepGetTotalProfitData and mnrRepGetAccAge compute their rows from the
 * journal and report lines of that data.
 */
package mssql;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;
import org.h2.tools.SimpleResultSet;

public class Accounting {

    static final Pattern EXEC = Pattern.compile("(?is)^\\s*exec(?:ute)?\\s+(?:\\[?dbo\\]?\\.)?\\[?(\\w+)\\]?\\s*(.*)$");
    static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    /** A result set, or an update count when names is null. */
    static class Table {
        List<String> names;
        List<Integer> types = new ArrayList<>();
        List<Object[]> rows = new ArrayList<>();
        int updateCount;
    }

    final String url = "jdbc:h2:mem:standin-" + UUID.randomUUID()
            + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=VALUE"
            + ";DB_CLOSE_DELAY=-1";

    public Accounting(Path script) throws Exception {
        try (Connection c = open()) {
            RunScript.execute(c, Files.newBufferedReader(script));
            c.createStatement().execute("CREATE ALIAS PUBLIC.mnrFnGetDatePeriod FOR '"
                    + Accounting.class.getName() + ".mnrFnGetDatePeriod'");
        }
    }

    Connection open() throws SQLException {
        return DriverManager.getConnection(url);
    }

    boolean login(String user, String password) throws SQLException {
        try (Connection c = open()) {
            PreparedStatement ps = c.prepareStatement("SELECT 1 FROM master.sql_logins WHERE name = ? AND password = ?");
            ps.setString(1, user);
            ps.setString(2, password);
            return ps.executeQuery().next();
        }
    }

    /** The database's name as sysdatabases spells it, or null when there is none. */
    String databaseName(String name) throws SQLException {
        try (Connection c = open()) {
            PreparedStatement ps = c.prepareStatement("SELECT name FROM master.sysdatabases WHERE UPPER(name) = UPPER(?)");
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    void use(Connection c, String database) throws SQLException {
        // Every database here is an H2 schema, so this only sets the connection's default schema
        // and checks no permission, unlike SQL Server's USE, which fails for a login without
        // access to that database.
        c.createStatement().execute("SET SCHEMA \"" + database.replace("\"", "\"\"") + "\"");
    }

    /** The forms of T-SQL that the app sends, in H2's words. */
    static String rewrite(String sql) {
        return sql.replaceAll("(?i)master\\.dbo\\.sysdatabases", "master.sysdatabases")
                .replaceAll("(?i)sys\\.extended_properties", "extended_properties")
                .replaceAll("(?i)(\\[dbo\\]\\.)?\\[mnrFnGetDatePeriod\\]\\s*\\(", "PUBLIC.mnrFnGetDatePeriod(")
                .replaceAll("(\\[[^\\]]+\\])\\.\\.\\s*", "$1.")
                .replaceAll("(?i)@@MAX_PRECISION", "38")
                .replaceAll("@P\\d+", "?");
    }

    Table execute(Connection c, String sql, List<Object> params) throws SQLException {
        Matcher exec = EXEC.matcher(sql);
        if (exec.matches()) {
            String[] args = exec.group(2).trim().split("\\s*,\\s*");
            Object id = args[0].matches("@P\\d+") ? params.get(Integer.parseInt(args[0].substring(2)))
                    : args[0].replaceAll("^'|'$", "");
            String procedure = exec.group(1);
            if (procedure.equalsIgnoreCase("mnrRepGetAccDebit")) {
                return accountTotals(c, "mnrDebitAcc", String.valueOf(id), false);
            } else if (procedure.equalsIgnoreCase("mnrRepGetTotalProfitData")) {
                return accountTotals(c, "mnrPrfChart", String.valueOf(id), true);
            } else if (procedure.equalsIgnoreCase("mnrRepGetAccAge")) {
                return accountAge(c, String.valueOf(id));
            }
            // Only the three report procedures can run from batch text here; any other EXEC,
            // system procedures included, fails with 2812 where SQL Server would run a procedure
            // that exists.
            throw new SQLException("Could not find stored procedure '" + procedure + "'.", "42000", 2812);
        }
        PreparedStatement ps = c.prepareStatement(rewrite(sql));
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
        if (ps.execute()) {
            return table(ps.getResultSet());
        }
        Table t = new Table();
        t.updateCount = ps.getUpdateCount();
        return t;
    }

    static Table table(ResultSet rs) throws SQLException {
        Table t = new Table();
        ResultSetMetaData md = rs.getMetaData();
        t.names = new ArrayList<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            t.names.add(md.getColumnLabel(i));
            t.types.add(md.getColumnType(i));
        }
        while (rs.next()) {
            Object[] row = new Object[t.names.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            t.rows.add(row);
        }
        return t;
    }

    static void column(Table t, String name, int type) {
        t.names.add(name);
        t.types.add(type);
    }

    /**
     * mnrFnGetDatePeriod(type, from, to): the consecutive periods from from to to, each a day,
     * week, month, quarter, half year or year for type 1 to 6; the last one ends at to.
     */
    public static ResultSet mnrFnGetDatePeriod(int type, String from, String to) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("Period", Types.INTEGER, 10, 0);
        rs.addColumn("StartDate", Types.DATE, 10, 0);
        rs.addColumn("EndDate", Types.DATE, 10, 0);
        LocalDate[][] periods = periods(type, LocalDate.parse(from, SLASHED), LocalDate.parse(to, SLASHED));
        for (int i = 0; i < periods.length; i++) {
            rs.addRow(i + 1, Date.valueOf(periods[i][0]), Date.valueOf(periods[i][1]));
        }
        return rs;
    }

    static LocalDate[][] periods(int type, LocalDate from, LocalDate to) throws SQLException {
        if (type < 1 || type > 6) {
            throw new SQLException("Invalid period type " + type, "22023", 50000);
        }
        List<LocalDate[]> periods = new ArrayList<>();
        for (LocalDate start = from; !start.isAfter(to); ) {
            LocalDate next = type == 1 ? start.plusDays(1) : type == 2 ? start.plusWeeks(1)
                    : type == 3 ? start.plusMonths(1) : type == 4 ? start.plusMonths(3)
                    : type == 5 ? start.plusMonths(6) : start.plusYears(1);
            LocalDate end = next.minusDays(1);
            periods.add(new LocalDate[] {start, end.isAfter(to) ? to : end});
            start = next;
        }
        return periods.toArray(new LocalDate[0][]);
    }

    static ResultSet query(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    /** Debit and credit of a report line's account and cost job between two days. */
    static double[] sums(Connection c, ResultSet line, LocalDate from, LocalDate to) throws SQLException {
        ResultSet rs = query(c, "SELECT COALESCE(SUM(Debit), 0), COALESCE(SUM(Credit), 0) FROM journal"
                + " WHERE AccName = ? AND CostJobName = ? AND EntryDate BETWEEN ? AND ?",
                line.getString("AccName"), line.getString("CostJobName"), Date.valueOf(from), Date.valueOf(to));
        rs.next();
        return new double[] {rs.getDouble(1), rs.getDouble(2)};
    }

    /**
     * exec mnrRepGetAccDebit / mnrRepGetTotalProfitData @ID: a row per report line with its
     * labels and its totals between the report's FromDate and ToDate, then the same for each of
     * the report's periods (Debit1, Credit1, Balance1, ... or Profit1, ...).
     */
    static Table accountTotals(Connection c, String report, String id, boolean profit) throws SQLException {
        ResultSet rep = query(c, "SELECT PeriodNum, FromDate, ToDate FROM " + report + " WHERE ID = ?", id);
        Table t = labels();
        if (!rep.next()) {
            return t;
        }
        LocalDate from = rep.getDate("FromDate").toLocalDate();
        LocalDate to = rep.getDate("ToDate").toLocalDate();
        LocalDate[][] periods = rep.getInt("PeriodNum") == 0 ? new LocalDate[0][]
                : periods(rep.getInt("PeriodNum"), from, to);
        for (int p = 0; p <= periods.length; p++) {
            String n = p == 0 ? "" : String.valueOf(p);
            for (String name : profit ? new String[] {"Profit"} : new String[] {"Debit", "Credit", "Balance"}) {
                column(t, name + n, Types.DOUBLE);
            }
        }
        ResultSet line = lines(c, id);
        while (line.next()) {
            List<Object> row = labelRow(line);
            for (int p = 0; p <= periods.length; p++) {
                double[] s = p == 0 ? sums(c, line, from, to) : sums(c, line, periods[p - 1][0], periods[p - 1][1]);
                if (profit) {
                    row.add(s[1] - s[0]);
                } else {
                    row.add(s[0]);
                    row.add(s[1]);
                    row.add(s[0] - s[1]);
                }
            }
            t.rows.add(row.toArray());
        }
        return t;
    }

    static Table labels() {
        Table t = new Table();
        t.names = new ArrayList<>();
        for (String name : new String[] {"Name", "LatinName", "AccName", "AccLatinName", "CostJobName", "CostJobLatinName"}) {
            column(t, name, Types.VARCHAR);
        }
        return t;
    }

    static ResultSet lines(Connection c, String id) throws SQLException {
        return query(c, "SELECT r.*, (SELECT MAX(j.AccLatinName) FROM journal j WHERE j.AccName = r.AccName) AS AccLatinName,"
                + " (SELECT MAX(j.CostJobLatinName) FROM journal j WHERE j.CostJobName = r.CostJobName) AS CostJobLatinName"
                + " FROM report_lines r WHERE r.RepID = ? ORDER BY r.ID", id);
    }

    static List<Object> labelRow(ResultSet line) throws SQLException {
        List<Object> row = new ArrayList<>();
        for (String name : new String[] {"Name", "LatinName", "AccName", "AccLatinName", "CostJobName", "CostJobLatinName"}) {
            row.add(line.getString(name) == null ? "" : line.getString(name));
        }
        return row;
    }

    /**
     * exec mnrRepGetAccAge @ID. With PeriodCount 0, a row per open journal line up to ToDate
     * with its age in days at ToDate and what remains of it (debit less credit). Otherwise a row
     * per report line with Period1..PeriodN: its amounts aged into buckets of PeriodLen days, the
     * last bucket holding all older ones.
     */
    static Table accountAge(Connection c, String id) throws SQLException {
        ResultSet rep = query(c, "SELECT ToDate, PeriodCount, PeriodLen FROM mnrAccAgeChart WHERE ID = ?", id);
        if (!rep.next()) {
            return labels();
        }
        Date to = rep.getDate("ToDate");
        int count = rep.getInt("PeriodCount");
        int length = rep.getInt("PeriodLen");
        if (count == 0) {
            return table(query(c, "SELECT j.AccName, j.CostJobName, j.EntryDate,"
                    + " DATEDIFF(DAY, j.EntryDate, ?) AS AccAge, j.Debit - j.Credit AS AccRemaining"
                    + " FROM journal j JOIN report_lines r ON r.AccName = j.AccName AND r.CostJobName = j.CostJobName"
                    + " WHERE r.RepID = ? AND j.EntryDate <= ? AND j.Debit <> j.Credit ORDER BY j.EntryDate, j.ID",
                    to, id, to));
        }
        Table t = labels();
        for (int p = 1; p <= count; p++) {
            column(t, "Period" + p, Types.DOUBLE);
        }
        ResultSet line = lines(c, id);
        while (line.next()) {
            List<Object> row = labelRow(line);
            double[] buckets = new double[count];
            ResultSet j = query(c, "SELECT EntryDate, Debit - Credit FROM journal"
                    + " WHERE AccName = ? AND CostJobName = ? AND EntryDate <= ?",
                    line.getString("AccName"), line.getString("CostJobName"), to);
            while (j.next()) {
                long age = ChronoUnit.DAYS.between(j.getDate(1).toLocalDate(), to.toLocalDate());
                buckets[(int) Math.min(age / Math.max(length, 1), count - 1)] += j.getDouble(2);
            }
            for (double b : buckets) {
                row.add(b);
            }
            t.rows.add(row.toArray());
        }
        return t;
    }
}
