/*
 * Captures what Log.logProgress sends to the zeen.reportLog logger and checks the PASS and FAIL
 * prefixes, and that a failing remark is cut to its first line.
 */
package com.cydetia.util;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class LogTest {
	@Test
	public void failSendsOnlyFirstRemarkLineToReport() {
		StringWriter report = new StringWriter();
		// The "%m|" pattern puts a bar after each message, so the two entries can be told apart in
		// one string.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m|"), report);
		Logger reportLog = Logger.getLogger("zeen.reportLog");
		reportLog.addAppender(appender);
		try {
			Log.logProgress("T1\t\t2\t2\tstep", false, "first" + System.lineSeparator() + "second");
			Log.logProgress("T1\t\t3\t2\tstep", true, "");
		} finally {
			reportLog.removeAppender(appender);
		}
		assertEquals("FAIL\tT1\t\t2\t2\tstep\tfirst|PASS\tT1\t\t3\t2\tstep\t|", report.toString());
	}
}
