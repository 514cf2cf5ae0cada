/*
 * Loads a small data.csv next to a header-only testCases.csv and checks cell lookup by column
 * name, row searches by value and key:value parsing.
 */
package com.cydetia.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void looksUpCellsByColumnNameAndCaseRows() throws Exception {
		File dir = tmp.getRoot();
		Files.write(new File(dir, "testCases.csv").toPath(), "ID,Description,RunMode\n".getBytes());
		File data = new File(dir, "data.csv");
		// Rows count from the header as 0: A is 1, the two B rows are 2 and 3, and C is 4. " Name
		// " and " y " carry spaces that the lookups are expected to trim.
		Files.write(data.toPath(), "ID,RunMode, Name \nA,1,x\nB,1, y \nB,0,z\nC,1,w\n".getBytes());
		CSVUtils.setCSVFiles(dir.getPath(), "/testCases.csv");
		CSVUtils.setCSVFile("data", data.getPath());

		assertEquals("y", CSVUtils.getCellData(2, "Name", "data"));
		assertEquals("", CSVUtils.getCellData(2, "Unknown", "data"));
		assertEquals(2, CSVUtils.getFirstRowContains("B", 0, "data"));
		assertEquals(3, CSVUtils.getLastRowContains("data", "B", 2));
		assertEquals(4, CSVUtils.getLastRowContains("data", "C", 4));
		assertEquals(-1, CSVUtils.getFirstRowContains("D", 0, "data"));
		// Both searches return -1 when no row holds the value.
		assertEquals(-1, CSVUtils.getLastRowContains("data", "D", -1));
	}

	@Test
	public void strToMapSplitsPairs() {
		Map map = CSVUtils.strToMap("breakOnFail:1,mode:x");
		assertEquals("1", map.get("breakOnFail"));
		assertEquals("x", map.get("mode"));
	}
}
