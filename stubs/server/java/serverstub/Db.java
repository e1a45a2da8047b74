/* Part of the server stand-in (see StubServer): its H2 database in memory and the reply shapes. */
package serverstub;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Db {
    /** Rows a list page holds. */
    public static final int PAGE_SIZE = 10;
    /** The time now as the data stores it. */
    static final String NOW = "FORMATDATETIME(CURRENT_TIMESTAMP, 'yyyy-MM-dd HH:mm')";

    private static Connection connection;

    static synchronized void reset(File[] scripts) throws Exception {
        if (connection == null) {
            // the driver itself, not DriverManager, so that it also works from a test's own class loader
            connection = new org.h2.Driver().connect("jdbc:h2:mem:stub;DB_CLOSE_DELAY=-1", new java.util.Properties());
        }
        try (Statement st = connection.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (File script : scripts) {
                st.execute("RUNSCRIPT FROM '" + script.getAbsolutePath().replace("'", "''") + "' CHARSET 'UTF-8'");
            }
        }
    }

    private static PreparedStatement prepare(String sql, Object... args) throws Exception {
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            ps.setObject(i + 1, args[i]);
        }
        return ps;
    }

    /** Every row, as column label (lower case) to value as text; SQL NULL stays null. */
    public static synchronized List<Map<String, Object>> rows(String sql, Object... args) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int c = 1; c <= meta.getColumnCount(); c++) {
                    row.put(meta.getColumnLabel(c).toLowerCase(), rs.getString(c));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** The first row, or null. */
    public static Map<String, Object> row(String sql, Object... args) throws Exception {
        List<Map<String, Object>> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first column of the first row, or null. */
    public static String value(String sql, Object... args) throws Exception {
        Map<String, Object> row = row(sql, args);
        return row == null ? null : (String) row.values().iterator().next();
    }

    /** The first row as one JSON object, or "" when there is none. */
    public static String object(String sql, Object... args) throws Exception {
        Map<String, Object> row = row(sql, args);
        return row == null ? "" : Json.write(row);
    }

    public static synchronized int update(String sql, Object... args) throws Exception {
        try (PreparedStatement ps = prepare(sql, args)) {
            return ps.executeUpdate();
        }
    }

    /**
     * One page of a list in the shape the list screens read:
     * {"page":n,"countnum":"total","result":[rows]}, with "result":"" when the page has no rows.
     * sql is a SELECT without LIMIT; its rows are counted and cut to the page.
     */
    public static String page(Form form, String sql, Object... args) throws Exception {
        int page = form.page();
        String count = value("SELECT COUNT(*) FROM (" + sql + ")", args);
        Object[] pageArgs = java.util.Arrays.copyOf(args, args.length + 2);
        pageArgs[args.length] = PAGE_SIZE;
        pageArgs[args.length + 1] = (page - 1) * PAGE_SIZE;
        List<Map<String, Object>> rows = rows(sql + " LIMIT ? OFFSET ?", pageArgs);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("page", page);
        reply.put("countnum", count);
        reply.put("result", rows.isEmpty() ? "" : rows);
        return Json.write(reply);
    }
}
