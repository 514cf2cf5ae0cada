/*
 * Runs the Zeen command line on a temporary test directory with stdin replaced, then checks
 * report.log. A second test checks that a user-defined action such as Greet is registered with its
 * description and can be called.
 */
package zeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydetia.config.ActionKeywords;
import com.cydetia.util.CSVUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import picocli.CommandLine;
import zeen.udActions.Greet;

public class ZeenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	@Test(timeout = 60000)
	public void runsDisabledCasesReportsMissingStepsAndStopsOnNOrEndOfInput() throws Exception {
		// This name is unique to the run, so a report.log left by earlier runs cannot satisfy the
		// final check.
		String missing = "NS" + System.nanoTime();
		File dir = tmp.getRoot();
		// Only C1 gets a steps file. The second case has just a data file, which should make the
		// run report its steps file as not found.
		write(dir, "testCases.csv", "ID,Description,RunMode,DataSheet,Params\nC1,steps,0,rows,breakOnFail:1\n"
				+ missing + ",no steps,0,,\n");
		write(dir, "C1/C1.csv", "ID,Step,Description,Object,Keyword,Data,Wait\nC1,1,open,,openBrowser,Browser,\n");
		write(dir, "C1/rows.csv", "ID,RunMode,Browser\nC1,1,Chrome\n");
		write(dir, missing + "/" + missing + "_data.csv", "ID,RunMode\n" + missing + ",1\n");
		InputStream in = System.in;
		// Going by the test name, "n" on stdin stops the run, so execute returns without waiting
		// for more input.
		System.setIn(new ByteArrayInputStream("n".getBytes()));
		try {
			assertEquals(0, new CommandLine(new Zeen()).execute("--directory", dir.getPath()));
			// the data file named in testCases.csv is loaded
			assertEquals("Chrome", CSVUtils.getCellData(1, "Browser", "rows"));
			// the end of input ends the run like n
			System.setIn(new ByteArrayInputStream(new byte[0]));
			assertEquals(0, new CommandLine(new Zeen()).execute("--directory", dir.getPath()));
		} finally {
			System.setIn(in);
		}
		// report.log is read from the working directory.
		String report = new String(Files.readAllBytes(Paths.get("report.log")), "UTF-8");
		assertTrue(report, report.contains("Ignored\t" + missing + "\t\t\t\t Steps file not found"));
	}

	@Test
	public void registersAndRunsUserDefinedActions() throws Exception {
		// The test creates an Engine before addActions and then reads the static maps on
		// ActionKeywords and Engine.
		new Engine();
		Engine.addActions();
		assertEquals("Greeting", ActionKeywords.description.get("Greet"));
		Engine.extendedKeywords.get("Greet").action("field", "value");
		assertEquals("field,value", Greet.called);
	}
}
