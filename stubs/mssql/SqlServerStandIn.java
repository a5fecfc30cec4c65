/*
 * Stand-in for Microsoft SQL Server and the accounting databases that the app reads, for tests and
 * local runs only. It speaks TDS 7.1 (jTDS's "TDS 8.0") on a TCP port, answers SQL Browser
 * requests on UDP port 1434 for its named instance, and runs the SQL in H2 (see Accounting).
 *
 * Start: mvn -q test-compile exec:java -Dexec.args="PORT [INSTANCE]"
 */
package mssql;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerStandIn implements Closeable {

    static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34}; // Latin1_General_CI_AS
    static final int PACKET_SIZE = 4096;
    static final Pattern USE = Pattern.compile("(?is)^\\s*use\\s+(\\[[^\\]]+\\]|\\w+)\\s*(.*)$");

    final Accounting data;
    final ServerSocket server;
    final String instance;
    DatagramSocket browser;
    /** Client connections open now. */
    public final AtomicInteger sessions = new AtomicInteger();
    /** How long a login waits before it is answered, as on a slow server. */
    public volatile long loginDelayMillis;

    SqlServerStandIn(Accounting data, int port, String instance) throws IOException {
        this.data = data;
        this.instance = instance;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = new ServerSocket(port, 50, loopback);
        try {
            browser = new DatagramSocket(new InetSocketAddress(loopback, 1434));
            daemon(this::answerBrowser);
        } catch (IOException e) {
            System.err.println("SQL Browser not started, named instances can't be reached: " + e);
        }
        daemon(this::accept);
    }

    /** Starts the stand-in on a loopback port (0 for a free one) with the data of stubs/data.sql. */
    public static SqlServerStandIn start(int port, String instance) throws Exception {
        return new SqlServerStandIn(new Accounting(Path.of("stubs", "data.sql")), port, instance);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        SqlServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 1433,
                args.length > 1 ? args[1] : "MNR");
        System.out.println("SQL Server stand-in on 127.0.0.1:" + s.getPort() + ", instance " + s.instance);
        Thread.currentThread().join();
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (browser != null) {
            browser.close();
        }
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                sessions.incrementAndGet();
                daemon(() -> new Session(s).run());
            } catch (IOException e) {
                return;
            }
        }
    }

    /** SQL Browser: any request gets this server's instance and TCP port. */
    void answerBrowser() {
        byte[] buf = new byte[1024];
        while (!browser.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buf, buf.length);
                browser.receive(request);
                // The reply names this instance whatever the request was or whichever instance it
                // asked for, while SQL Server Browser answers a single-instance request only for
                // an instance it has.
                byte[] info = ("ServerName;" + InetAddress.getLoopbackAddress().getHostName() + ";InstanceName;"
                        + instance + ";IsClustered;No;Version;8.00.194;tcp;" + getPort() + ";;")
                        .getBytes(StandardCharsets.US_ASCII);
                ByteBuffer reply = ByteBuffer.allocate(info.length + 3).order(ByteOrder.LITTLE_ENDIAN);
                reply.put((byte) 0x05).putShort((short) info.length).put(info);
                browser.send(new DatagramPacket(reply.array(), reply.capacity(), request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection. */
    class Session {
        final Socket socket;
        final Map<Integer, String> prepared = new HashMap<>();
        Connection h2;
        String database = "master";
        Tokens out = new Tokens();

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                OutputStream os = s.getOutputStream();
                while (true) {
                    int[] type = new int[1];
                    ByteBuffer msg = readMessage(in, type);
                    if (msg == null) {
                        return;
                    }
                    out = new Tokens();
                    boolean keep = true;
                    if (type[0] == 0x10) {
                        keep = login(msg);
                    } else if (type[0] == 0x01) {
                        batch(utf16(msg, msg.remaining() / 2), new ArrayList<>(), false);
                    } else if (type[0] == 0x03) {
                        rpc(msg);
                    } else {
                        // Every message type other than login, batch and RPC is answered as an
                        // attention, where SQL Server handles each type, such as a transaction
                        // manager request, on its own.
                        out.done(0xFD, 0x20, 0); // attention acknowledged
                    }
                    send(os, out.toByteArray());
                    if (!keep) {
                        return;
                    }
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                sessions.decrementAndGet();
                try {
                    if (h2 != null) {
                        h2.close();
                    }
                } catch (SQLException ignored) {
                }
            }
        }

        boolean login(ByteBuffer m) throws SQLException, InterruptedException {
            Thread.sleep(loginDelayMillis);
            String user = field(m, 40);
            String password = unscramble(m, 44);
            String db = field(m, 68);
            if (db.isEmpty()) {
                db = "master";
            }
            if (!data.login(user, password)) {
                out.error(18456, 14, "Login failed for user '" + user + "'.");
                out.done(0xFD, 0x02, 0);
                return false;
            }
            String name = data.databaseName(db);
            if (name == null) {
                out.error(4060, 11, "Cannot open database \"" + db + "\" requested by the login. The login failed.");
                out.error(18456, 14, "Login failed for user '" + user + "'.");
                out.done(0xFD, 0x02, 0);
                return false;
            }
            h2 = data.open();
            use(name);
            out.envCollation();
            out.loginAck();
            out.done(0xFD, 0, 0);
            return true;
        }

        void use(String name) throws SQLException {
            data.use(h2, name);
            out.envDatabase(name, database);
            database = name;
        }

        void rpc(ByteBuffer m) throws SQLException {
            int nameLen = m.getShort() & 0xFFFF;
            int proc = nameLen == 0xFFFF ? m.getShort() : -1;
            String procName = proc == -1 ? utf16(m, nameLen) : "";
            m.getShort(); // option flags
            List<Object> params = new ArrayList<>();
            while (m.hasRemaining()) {
                int b = m.get(m.position()) & 0xFF;
                if (b == 0x80 || b == 0xFF) {
                    break;
                }
                utf16(m, m.get() & 0xFF); // parameter name
                m.get(); // status
                params.add(readParam(m));
            }
            if (proc == 11 || procName.equalsIgnoreCase("sp_prepare")) {
                int handle = prepared.size() + 1;
                prepared.put(handle, (String) params.get(2));
                out.returnStatus(0);
                out.returnValue("@handle", handle);
                out.done(0xFE, 0, 0);
            } else if (proc == 12 || procName.equalsIgnoreCase("sp_execute")) {
                run(prepared.get(((Number) params.get(0)).intValue()), params.subList(1, params.size()));
            } else if (proc == 10 || procName.equalsIgnoreCase("sp_executesql")) {
                run((String) params.get(0), params.subList(2, params.size()));
            } else if (proc == 15 || procName.equalsIgnoreCase("sp_unprepare")) {
                prepared.remove(((Number) params.get(0)).intValue());
                out.returnStatus(0);
                out.done(0xFE, 0, 0);
            } else {
                // RPC runs only the four prepare and execute system procedures; any other
                // procedure, by id or by name, gets 2812 even where SQL Server has it.
                out.error(2812, 16, "Could not find stored procedure '" + procName + "'.");
                out.done(0xFE, 0x02, 0);
            }
        }

        void run(String sql, List<Object> params) throws SQLException {
            if (sql == null) {
                out.error(8179, 16, "Could not find prepared statement with handle.");
                out.done(0xFE, 0x02, 0);
                return;
            }
            batch(sql, params, true);
            out.returnStatus(0);
            out.done(0xFE, 0, 0);
        }

        /** Runs each line of a batch; SET options are taken as they come. */
        void batch(String sql, List<Object> params, boolean inProc) throws SQLException {
            List<String> statements = new ArrayList<>();
            // Each non-blank line is taken as one statement, so a statement spread over several
            // lines runs piece by piece, unlike SQL Server, which parses the batch as a whole.
            for (String line : sql.split("\r?\n")) {
                if (!line.isBlank()) {
                    statements.add(line);
                }
            }
            for (int i = 0; i < statements.size(); i++) {
                int more = inProc || i < statements.size() - 1 ? 0x01 : 0;
                int doneToken = inProc ? 0xFF : 0xFD;
                String statement = statements.get(i);
                try {
                    Matcher use = USE.matcher(statement);
                    // SET statements are acknowledged and otherwise ignored, so no session option
                    // changes as it would on SQL Server.
                    if (statement.trim().toLowerCase().startsWith("set ")) {
                        out.done(doneToken, more, 0);
                        continue;
                    }
                    if (use.matches()) {
                        String name = data.databaseName(use.group(1).replaceAll("^\\[|\\]$", ""));
                        if (name == null) {
                            throw new SQLException("Database '" + use.group(1) + "' does not exist. "
                                    + "Make sure that the name is entered correctly.", "S0001", 911);
                        }
                        use(name);
                        statement = use.group(2);
                        if (statement.isBlank()) {
                            out.done(doneToken, more, 0);
                            continue;
                        }
                    }
                    Accounting.Table result = data.execute(h2, statement, params);
                    if (result.names != null) {
                        out.table(result);
                        out.done(doneToken, more | 0x10, result.rows.size());
                    } else {
                        out.done(doneToken, more | 0x10, result.updateCount);
                    }
                } catch (SQLException e) {
                    // H2's own error codes below 50000 reach the client as if they were SQL Server
                    // error numbers, all others become 50000, and every error gets severity 16.
                    out.error(e.getErrorCode() > 0 && e.getErrorCode() < 50000 ? e.getErrorCode() : 50000, 16,
                            e.getMessage());
                    out.done(doneToken, more | 0x02, 0);
                }
            }
        }
    }

    // ---------------------------------------------------------------- reading requests

    static ByteBuffer readMessage(DataInputStream in, int[] type) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            byte[] header = new byte[8];
            try {
                in.readFully(header);
            } catch (IOException e) {
                return null;
            }
            type[0] = header[0] & 0xFF;
            int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
            byte[] payload = new byte[length - 8];
            in.readFully(payload);
            body.write(payload);
            if ((header[1] & 0x01) != 0) {
                return ByteBuffer.wrap(body.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            }
        }
    }

    static String utf16(ByteBuffer m, int chars) {
        byte[] b = new byte[chars * 2];
        m.get(b);
        return new String(b, StandardCharsets.UTF_16LE);
    }

    /** A LOGIN7 string field: offset and length in characters at position at. */
    static String field(ByteBuffer m, int at) {
        int offset = m.getShort(at) & 0xFFFF;
        int length = m.getShort(at + 2) & 0xFFFF;
        return utf16(m.duplicate().order(ByteOrder.LITTLE_ENDIAN).position(offset), length);
    }

    /** LOGIN7 passwords have each byte's halves swapped and then XORed with 0xA5. */
    static String unscramble(ByteBuffer m, int at) {
        int offset = m.getShort(at) & 0xFFFF;
        int length = (m.getShort(at + 2) & 0xFFFF) * 2;
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            int x = (m.get(offset + i) & 0xFF) ^ 0xA5;
            b[i] = (byte) (((x & 0x0F) << 4) | (x >> 4));
        }
        return new String(b, StandardCharsets.UTF_16LE);
    }

    /** An RPC parameter value, for the types that jTDS sends. */
    static Object readParam(ByteBuffer m) {
        int type = m.get() & 0xFF;
        switch (type) {
            case 0x26: case 0x68: case 0x6D: case 0x6F: { // INTN, BITN, FLTN, DATETIMN
                m.get();
                int len = m.get() & 0xFF;
                if (len == 0) {
                    return null;
                }
                if (type == 0x6D) {
                    return len == 4 ? (double) m.getFloat() : m.getDouble();
                }
                if (type == 0x6F) {
                    LocalDateTime day = LocalDate.of(1900, 1, 1).atStartOfDay().plusDays(m.getInt());
                    return Timestamp.valueOf(day.plusNanos(m.getInt() * 10_000_000L / 3));
                }
                return len == 8 ? m.getLong() : len == 4 ? m.getInt() : len == 2 ? m.getShort() : m.get();
            }
            case 0xE7: case 0xA7: case 0xA5: case 0xAD: { // NVARCHAR, VARCHAR, VARBINARY, BINARY
                m.getShort();
                if (type == 0xE7 || type == 0xA7) {
                    m.position(m.position() + 5);
                }
                int len = m.getShort() & 0xFFFF;
                return len == 0xFFFF ? null : text(m, len, type == 0xE7);
            }
            case 0x63: case 0x23: { // NTEXT, TEXT
                m.getInt();
                m.position(m.position() + 5);
                int len = m.getInt();
                return text(m, len, type == 0x63);
            }
            default:
                // Any other parameter type throws out of run(), whose catch ends the session and
                // closes the socket with no reply, where SQL Server would accept the type.
                throw new IllegalArgumentException("Unsupported parameter type 0x" + Integer.toHexString(type));
        }
    }

    static String text(ByteBuffer m, int bytes, boolean unicode) {
        byte[] b = new byte[bytes];
        m.get(b);
        return new String(b, unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
    }

    static void send(OutputStream os, byte[] body) throws IOException {
        int at = 0;
        int packet = 1;
        do {
            int n = Math.min(PACKET_SIZE - 8, body.length - at);
            int length = n + 8;
            boolean last = at + n == body.length;
            os.write(new byte[] {0x04, (byte) (last ? 1 : 0), (byte) (length >> 8), (byte) length, 0, 0,
                    (byte) packet++, 0});
            os.write(body, at, n);
            at += n;
        } while (at < body.length);
        os.flush();
    }

    // ---------------------------------------------------------------- writing responses

    /** The token stream of one response, little-endian. */
    static class Tokens extends ByteArrayOutputStream {

        Tokens b(int v) {
            write(v);
            return this;
        }

        Tokens s(int v) {
            return b(v & 0xFF).b((v >> 8) & 0xFF);
        }

        Tokens i(int v) {
            return s(v).s(v >> 16);
        }

        Tokens l(long v) {
            return i((int) v).i((int) (v >> 32));
        }

        Tokens bytes(byte[] v) {
            write(v, 0, v.length);
            return this;
        }

        /** B_VARCHAR: a length in characters, then UTF-16LE. */
        Tokens bvarchar(String v) {
            return b(v.length()).bytes(v.getBytes(StandardCharsets.UTF_16LE));
        }

        void done(int token, int status, int count) {
            b(token).s(status).s(0xC1).i(count);
        }

        void error(int number, int severity, String message) {
            Tokens t = new Tokens();
            t.i(number).b(1).b(severity).s(message.length()).bytes(message.getBytes(StandardCharsets.UTF_16LE))
                    .bvarchar("STANDIN").bvarchar("").s(1);
            b(0xAA).s(t.size()).bytes(t.toByteArray());
        }

        void envDatabase(String name, String old) {
            Tokens t = new Tokens().b(1).bvarchar(name).bvarchar(old);
            b(0xE3).s(t.size()).bytes(t.toByteArray());
        }

        void envCollation() {
            b(0xE3).s(8).b(7).b(5).bytes(COLLATION).b(0);
        }

        void loginAck() {
            String product = "Microsoft SQL Server";
            Tokens t = new Tokens().b(1).bytes(new byte[] {0x07, 0x01, 0x00, 0x00}).bvarchar(product)
                    .bytes(new byte[] {8, 0, 0, (byte) 194});
            b(0xAD).s(t.size()).bytes(t.toByteArray());
        }

        void returnStatus(int status) {
            b(0x79).i(status);
        }

        void returnValue(String name, int value) {
            Tokens t = new Tokens().bvarchar(name).b(1).s(0).s(0).b(0x26).b(4).b(4).i(value);
            b(0xAC).s(t.size()).bytes(t.toByteArray());
        }

        void table(Accounting.Table t) {
            b(0x81).s(t.names.size());
            for (int c = 0; c < t.names.size(); c++) {
                // Every column is announced as nullable with user type 0, whatever H2's metadata
                // says, where SQL Server reports each column's real nullability.
                s(0).s(0x01);
                switch (tdsType(t.types.get(c))) {
                    case 0x26: b(0x26).b(t.types.get(c) == Types.BIGINT ? 8 : 4); break;
                    case 0x68: b(0x68).b(1); break;
                    case 0x6D: b(0x6D).b(8); break;
                    case 0x6F: b(0x6F).b(8); break;
                    // Every JDBC type that tdsType doesn't list goes out as NVARCHAR text, so the
                    // client sees strings where SQL Server sends the column's own type.
                    default: b(0xE7).s(8000).bytes(COLLATION);
                }
                bvarchar(t.names.get(c));
            }
            for (Object[] row : t.rows) {
                b(0xD1);
                for (int c = 0; c < row.length; c++) {
                    value(tdsType(t.types.get(c)), t.types.get(c), row[c]);
                }
            }
        }

        void value(int tds, int jdbc, Object v) {
            if (v == null) {
                if (tds == 0xE7) {
                    s(0xFFFF);
                } else {
                    b(0);
                }
                return;
            }
            switch (tds) {
                case 0x26:
                    if (jdbc == Types.BIGINT) {
                        b(8).l(((Number) v).longValue());
                    } else {
                        b(4).i(((Number) v).intValue());
                    }
                    break;
                case 0x68:
                    b(1).b(Boolean.TRUE.equals(v) ? 1 : 0);
                    break;
                case 0x6D:
                    b(8).l(Double.doubleToLongBits(((Number) v).doubleValue()));
                    break;
                case 0x6F: {
                    LocalDateTime t = v instanceof java.sql.Date ? ((java.sql.Date) v).toLocalDate().atStartOfDay()
                            : v instanceof Timestamp ? ((Timestamp) v).toLocalDateTime()
                            : v instanceof LocalDate ? ((LocalDate) v).atStartOfDay() : (LocalDateTime) v;
                    LocalDateTime base = LocalDate.of(1900, 1, 1).atStartOfDay();
                    long days = ChronoUnit.DAYS.between(base, t.toLocalDate().atStartOfDay());
                    long ticks = t.toLocalTime().toNanoOfDay() * 3 / 10_000_000L;
                    b(8).i((int) days).i((int) ticks);
                    break;
                }
                default: {
                    byte[] text = String.valueOf(v).getBytes(StandardCharsets.UTF_16LE);
                    s(text.length).bytes(text);
                }
            }
        }

        static int tdsType(int jdbc) {
            switch (jdbc) {
                case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: case Types.BIGINT:
                    return 0x26;
                case Types.BOOLEAN: case Types.BIT:
                    return 0x68;
                // DECIMAL and NUMERIC columns go out as 8-byte floats, so the client gets doubles
                // and loses exact scale, where SQL Server sends decimal values.
                case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.DECIMAL: case Types.NUMERIC:
                    return 0x6D;
                case Types.DATE: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                    return 0x6F;
                default:
                    return 0xE7;
            }
        }
    }

}
