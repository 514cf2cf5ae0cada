/*
 * Holds one static JDBC connection and statement, opened by setDB, and runs table maintenance and
 * queries on them. All other public methods throw IllegalStateException unless setDB has succeeded
 * and set dBSet. Query results become comma-separated text with a header line, the form that the
 * keywords diff against expected CSV files.
 */
package com.cydetia.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class DBUtils {
    private static Connection con;
    private static Statement stmt;
    public static final char DELIMITER =',';
    public static boolean dBSet = false;
    public static String testSchema = null;

    public static void setDB(String url, String uName, String pwd) throws  SQLException, ClassNotFoundException {
        Class.forName("com.mysql.jdbc.Driver");
        con = DriverManager.getConnection(url,uName,pwd);
        stmt = con.createStatement();
        testSchema = url.split("/")[3].split("\\?")[0];
        dBSet = true;
    }

    public static void dropTables(String tables) throws SQLException {
        // tables goes into a single statement as given, so a comma-separated list drops every
        // named table at once.
        if(dBSet) stmt.executeUpdate("DROP TABLE IF EXISTS " + tables);
        else throw new IllegalStateException("Database not set");
    }

    public static void truncateTables(String tables) throws SQLException {
        if(dBSet) {
            String[] tables1 = tables.split(",");
            // Runs one TRUNCATE per comma-separated name, without trimming the names.
            for(String table: tables1)
                stmt.executeUpdate("TRUNCATE TABLE " + table);
        }
        else throw new IllegalStateException("Database not set");
    }

    public static StringBuilder csvResults(String query) throws SQLException {
        if(dBSet) return rsToCsvString( stmt.executeQuery(query));
        else throw new IllegalStateException("Database not set");
    }

    /**
     * SQL null becomes NULL, booleans become 1 or 0, and other values use toString; values are not
     * quoted, so a comma or newline inside a value shifts the columns.
     */
    public static StringBuilder rsToCsvString(ResultSet rs) throws SQLException {
        StringBuilder sb = new StringBuilder();
        String sValue = null;
        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();
        writeHeader(rsmd, columnCount, sb);

        while (rs.next()) {
            for (int i = 1; i <= columnCount; i++) {
                Object value = rs.getObject(i);
                if (value == null) {
                    sValue = "NULL";
                } else if (value instanceof Boolean) {
                    if ((Boolean) value) {
                        sValue = "1";
                    } else {
                        sValue = "0";
                    }
                } else {
                    sValue = value.toString();
                }
                sb.append(sValue);
                if (i != columnCount) {
                    sb.append(DELIMITER);
                }
            }
            sb.append("\n");
        }
        // Removes the last newline. The header line always ends with one, so this also works when
        // there are no rows and leaves the header alone.
        return sb.deleteCharAt(sb.length() -1);
    }

    private static void writeHeader(ResultSetMetaData rsmd, int columnCount, StringBuilder sb) throws SQLException {
        for (int i = 1; i <= columnCount; i++) {
            sb.append(rsmd.getColumnName(i));
            if (i != columnCount) {
                sb.append(DELIMITER);
            }
        }
        sb.append("\n");
    }

    /**
     * Empties each comma-separated table and refills it from the table of the same name in schema
     * org_<testSchema>. Foreign key checks are off while this runs, so the order of the tables
     * does not matter, and finally turns them back on even when a statement fails.
     */
    public static void resetTables(String tables) throws SQLException {
        if(dBSet) {
            String[] tables1 = tables.split(",");
            stmt.executeUpdate("SET FOREIGN_KEY_CHECKS=0");
            try {
                for (int i = 0; i < tables1.length; i++) {
                    stmt.executeUpdate("TRUNCATE TABLE " + tables1[i]);
                    stmt.executeUpdate("INSERT " + testSchema + "." + tables1[i] + " SELECT * FROM org_" + testSchema + "." + tables1[i]);
                }
            } finally {
                stmt.executeUpdate("SET FOREIGN_KEY_CHECKS=1");
            }
        }
        else throw new IllegalStateException("Database not set");
    }
}
