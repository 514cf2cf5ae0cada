/*
 * Fills a fruit table in a test schema and in its org_ twin, then walks the database keywords
 * through reset, file-based table checks, query checks, truncate and drop. DBUtils keeps its
 * connection state in static fields, so dBSet is cleared first to prove that keywords refuse to
 * run before setDB.
 */
package com.cydetia.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydetia.util.DBUtils;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import zeen.Engine;

/**
 * Needs a MySQL or MariaDB schema and its org_ twin: -Dzeen.db.url, -Dzeen.db.user and
 * -Dzeen.db.password, by default jdbc:mysql://localhost:3306/zeentest as zeen/zeen.
 */
public class DatabaseKeywordsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String URL = System.getProperty("zeen.db.url", "jdbc:mysql://localhost:3306/zeentest");
	private static final String USER = System.getProperty("zeen.db.user", "zeen");
	private static final String PASSWORD = System.getProperty("zeen.db.password", "zeen");

	@Test
	public void keywordsCheckDatabase() throws Exception {
		// Takes the schema from the URL path. The default URL splits into "jdbc:mysql:", "",
		// "localhost:3306" and "zeentest", so index 3 is "zeentest".
		String schema = URL.split("/")[3];
		try (Connection con = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = con.createStatement()) {
			for (String s : new String[] { schema, "org_" + schema }) {
				st.executeUpdate("DROP TABLE IF EXISTS " + s + ".fruit");
				st.executeUpdate("CREATE TABLE " + s + ".fruit (id INT PRIMARY KEY, name VARCHAR(20))");
			}
			// The twin holds apple and pear while the test schema holds only fig, so the later
			// match on apple and pear shows that stpResetTables copied the twin's rows.
			st.executeUpdate("INSERT INTO org_" + schema + ".fruit VALUES (1, 'apple'), (2, 'pear')");
			st.executeUpdate("INSERT INTO " + schema + ".fruit VALUES (3, 'fig')");
		}
		DBUtils.dBSet = false;
		try {
			ActionKeywords.truncateTables("fruit", "");
			fail("no IllegalStateException before setDB");
		} catch (IllegalStateException e) {
			assertEquals("Database not set", e.getMessage());
		}
		// with a connection parameter, which is not part of the schema name
		ActionKeywords.setDB(URL + "?connectTimeout=10000, " + USER + ", " + PASSWORD, "");
		ActionKeywords.stpResetTables("fruit", "");

		File dir = tmp.newFolder("DB1");
		// verifyTables is expected to find Tbl_fruit.csv in the folder named by
		// Engine.sTestCaseID.
		Engine.sTestCaseID = dir.getPath();
		Files.write(new File(dir, "Tbl_fruit.csv").toPath(), "id,name\n1,apple\n2,pear\n".getBytes());
		ActionKeywords.verifyTables("fruit", "");
		Files.write(new File(dir, "Tbl_fruit.csv").toPath(), "id,name\n1,apple\n2,plum\n".getBytes());
		try {
			ActionKeywords.verifyTables("fruit", "");
			fail("no AssertionError on a differing row");
		} catch (AssertionError e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Table fruit does not match"));
			// Per toPatchFormat, the table is text1 and the file is text2: the shared row starts
			// with a space, pear (only in the table) with "-", and plum (only in the file) with
			// "+".
			assertTrue(e.getMessage(), e.getMessage().endsWith(" 1,apple\n-2,pear\n+2,plum\n"));
		}

		// verifyResults gets the path without ".csv" and is expected to add that extension.
		String expected = new File(dir, "names").getPath();
		Files.write(new File(expected + ".csv").toPath(), "name\npear".getBytes());
		ActionKeywords.verifyResults(expected, "SELECT name FROM fruit WHERE id = 2");
		ActionKeywords.assertResultsEqual("SELECT id FROM fruit WHERE name = 'pear'", "SELECT 2 AS id");

		ActionKeywords.truncateTables("fruit", "");
		assertEquals("id,name", DBUtils.csvResults("SELECT * FROM fruit").toString());
		// The table name goes in the second argument here, unlike in the other table keywords.
		ActionKeywords.dropTables(null, "fruit");
		try {
			DBUtils.csvResults("SELECT * FROM fruit");
			fail("fruit not dropped");
		} catch (SQLException e) {
		}
	}
}
