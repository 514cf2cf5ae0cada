/*
 * Command-line entry point: picocli parses --directory, --headless and --max, and call copies them
 * into static fields of Engine and ActionKeywords. call then sets the gecko driver path for the
 * operating system, loads log4j.properties and runs the suite through Engine until the user
 * declines to repeat. On Linux the console is switched to non-blocking mode, and the finally block
 * resets it however the run ends.
 */
package zeen;

import com.cydetia.config.ActionKeywords;
import com.cydetia.util.CSVUtils;
import com.cydetia.util.Common;
import com.cydetia.util.ConsoleUtils;

import java.io.FileNotFoundException;
import java.nio.file.NoSuchFileException;
import java.util.concurrent.Callable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import picocli.CommandLine;

@CommandLine.Command(name = "zeen", mixinStandardHelpOptions = true, version = "zeen v1.0", description = "A cloud based command line test automation system.")
public class Zeen implements Callable<Integer> {
	/**
	 * Copied into Engine.directory, which prefixes every test case folder and the screenshots
	 * folder.
	 */
	@CommandLine.Option(names = "--directory", description = "Root directory of test project. Default is tests inside the installation directory")
	private String directory = "tests/";
	@CommandLine.Option(names = "--headless", description = "Run in headless mode.")
	private boolean headless = false;
	@CommandLine.Option(names = "--max", description = "AUT window is maximized.")
	private boolean max = false;

	@Override
	public Integer call() throws Exception {
		try {
			try {
				Engine.directory = directory;
				ActionKeywords.headless = headless;
				ActionKeywords.max = max;
				System.out
						.println("\n" + (char) 27
								+ "[31m---------------------------------------------------------------------------------------------------------");
				System.out
						.println("Your console input mode will be changed to non blocking "
								+ "no echo mode.\n"
								+ "If it is not reset automatically use >stty sane to reset");
				System.out
						.println((char) 27
								+ "[31m---------------------------------------------------------------------------------------------------------"
								+ (char) 27 + "[0m");
				Thread.sleep(1);
				if (Common.isLinux())
					System.setProperty("webdriver.gecko.driver",
							"./lib/nixGeckodriver");
				else
					System.setProperty("webdriver.gecko.driver",
							"./lib/geckodriver.exe");
				// These relative paths, like the driver paths above, resolve against the working
				// directory, not against --directory.
				PropertyConfigurator.configure("log4j.properties");

				// Building the Engine fills the core keyword map before any test case runs.
				Engine startEngine = new Engine();
				char uInput = 'y';
				if (Common.isLinux())
					ConsoleUtils.setNonBlockingMode();
				// The loop repeats the whole suite while the user answers y. Any other key except
				// n only asks again; the end of input ends it like n.
				while (uInput != 'n' && uInput != 'N' && uInput != (char) -1) {

					switch (uInput) {
					case 'Y':
					case 'y':
						// The test case files are registered again on each repeat before the suite
						// runs.
						CSVUtils.setCSVFiles(directory, "/testCases.csv");
						startEngine.execute_TestCase();
						break;
					}
					System.out
							.println((char) 27
									+ "[34mAll test cases were complete. Do you want to repeat?[y/n]"
									+ (char) 27 + "[0m");
					uInput = (char) System.in.read();
				}
			} catch (NoSuchFileException|FileNotFoundException e) {
				System.err.println("File not found. Check the file and path: "
						+ e.getMessage() );
			} catch (NumberFormatException e) {
				// Drops the first four characters of the exception message before printing it.
				System.err.println("Check csv files. Invalid value of "
						+ e.getMessage().substring(4));
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			// anything else, including failures inside the handlers above, ends the run quietly
		} finally {
			ConsoleUtils.resetToDefaultMode();
		}

		// Always 0 here, so main exits with 0 even after a failure; other codes come only from
		// picocli's own handling of bad arguments.
		return 0;
	}

	public static void main(String[] args) throws Exception {
		Zeen zeen = new Zeen();
		// Sets the parent of this class's logger to ERROR before the arguments are parsed, then
		// prints that level.
		Logger.getLogger(Zeen.class).getParent().setLevel(Level.ERROR);
		System.out.println("Log level: "
				+ Logger.getLogger(Zeen.class).getParent().getLevel());
		int exitCode = new CommandLine(zeen).execute(args);
		System.exit(exitCode);
	}
}
