/*
 * Runs CSV-driven test cases. Each row of the Test Cases sheet names a test whose step rows and
 * data rows come from per-test CSV files, and every step is replayed once for each enabled data
 * row. A keyword names either a public method of ActionKeywords, collected by reflection in the
 * constructor, or a plug-in action loaded by addActions. execute_Actions dispatches to it through
 * the static fields sActionKeyword, sObject and sData, which the loop fills just before each call.
 * Each step's outcome is logged, and a failure can pause for console input; the constructor must
 * run before execute_TestCase so both keyword maps exist.
 */
package zeen;

import com.cydetia.config.ActionKeywords;
import com.cydetia.util.CSVUtils;
import com.cydetia.util.Common;
import com.cydetia.util.ConsoleUtils;
import com.cydetia.util.DBUtils;
import com.cydetia.util.Log;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;

import zeen.actions.UDActionBase;

public class Engine {
	static Logger logger = Logger.getLogger(Engine.class);
	public static ActionKeywords actionKeywords;
	public static String sActionKeyword;
	public static String sObject;
	/**
	 * Keyed by method name; getMethods also returns inherited public methods, and for an
	 * overloaded name the last one returned stays in the map.
	 */
	public static Map<String, Method> coreKeywords;
	/**
	 * Plug-in actions keyed by simple class name; execute_Actions looks here first, so a plug-in
	 * hides a core keyword of the same name.
	 */
	public static Map<String, UDActionBase> extendedKeywords;
	public static int rowFirstStep;
	public static int rowLastStep;
	public static String sTestCaseID;
	public static int runMode;
	public static String sData;
	public static boolean bResult;
	/**
	 * 1-based number of the current data row, used only in log lines.
	 */
	public static int iTestDataRow;
	public static String stepsRow;
	public static long lWait;
	public static String directory = "./";

	public Engine() throws NoSuchMethodException, SecurityException {
		coreKeywords = new HashMap<String, Method>();
		extendedKeywords = new HashMap<String, UDActionBase>();

		actionKeywords = new ActionKeywords();
		Method[] method = actionKeywords.getClass().getMethods();

		for (Method m : method)
			coreKeywords.put(m.getName(), m);
	}

	/**
	 * Walks the Test Cases sheet from row 1, so row 0 is taken as a header. It uses column 0 for
	 * the ID, 2 for the run mode, 3 for the data file name (default ID_data) and 4 for parameters
	 * such as breakOnFail=1. A test case with run mode 0 still has its data file registered but
	 * runs no steps.
	 */
	void execute_TestCase() throws Exception {
		int iTotalTestCases = CSVUtils.getRowCount("Test Cases");
		String testDataFile = null;
		Map<String, String> mTestCaseParams = null;
		String testCaseParams = null;
		int breakOnFail = 0;
		String testStepsFile = null;
		for (int iTestcase = 1; iTestcase < iTotalTestCases; iTestcase++) {
			bResult = true;
			sTestCaseID = CSVUtils.getCellData(iTestcase, 0, "Test Cases");
			runMode = Integer
					.valueOf(CSVUtils.getCellData(iTestcase, 2, "Test Cases"));

			testDataFile = CSVUtils.getCellData(iTestcase, 3, "Test Cases");
			testCaseParams = CSVUtils.getCellData(iTestcase, 4, "Test Cases");
			if (testDataFile.equals(""))
				testDataFile = sTestCaseID + "_data";
			testStepsFile = sTestCaseID + "_steps";

			if (!testCaseParams.equals("")) {
				mTestCaseParams = CSVUtils.strToMap(testCaseParams);
				breakOnFail = Integer.parseInt(mTestCaseParams
						.get("breakOnFail"));
			}
			// For ID TC01 with the default data name and directory tests/, this gives
			// tests//TC01/TC01_data.csv on a system whose separator is a slash.
			String dataFilePath = directory + "/" + sTestCaseID
					+ File.separator + testDataFile + ".csv";
			CSVUtils.setCSVFile(testDataFile,
					dataFilePath);

			if (runMode != 0) {
				System.out
						.println("$$$$$$$$$$$$$$$$$$$$$                 "
								+ sTestCaseID
								+ "       $$$$$$$$$$$$$$$$$$$$$$$$$");

				// The steps are the rows from the first through the last row whose column 0 holds
				// the ID; a first row of -1 means none were found, and the loop below reads
				// nothing.
				rowFirstStep = CSVUtils.getFirstRowContains(sTestCaseID, 0,
						testStepsFile);
				rowLastStep = CSVUtils.getLastRowContains(testStepsFile,
						sTestCaseID, rowFirstStep);
				ArrayList<ArrayList<String>> testSteps = new ArrayList<ArrayList<String>>(
						5);

				while (((rowFirstStep > -1) && (rowFirstStep <= rowLastStep))) {
					// Each step is stored as keyword (column 4), object (column 3), data column
					// name (column 5), 1-based row number, and wait in milliseconds (column 6).
					// The order matters because the loop below reads them back by index 0 to 4.
					ArrayList<String> testStep = new ArrayList<String>();
					testStep.add(CSVUtils.getCellData(rowFirstStep, 4,
							testStepsFile));
					testStep.add(CSVUtils.getCellData(rowFirstStep, 3,
							testStepsFile));
					testStep.add(CSVUtils.getCellData(rowFirstStep, 5,
							testStepsFile));
					testStep.add(Integer.toString(rowFirstStep + 1));
					testStep.add(CSVUtils.getCellData(rowFirstStep, 6,
							testStepsFile));
					testSteps.add(testStep);
					rowFirstStep++;
				}
				int rowFirstData = CSVUtils.getFirstRowContains(sTestCaseID, 0,
						testDataFile);
				int rowLastData = CSVUtils.getLastRowContains(testDataFile,
						sTestCaseID, rowFirstData);

				bResult = true;
				Common.lv();
				int runModeData = 0;
				// Every data row whose column 1 is nonzero replays all steps in order.
				for (int i = rowFirstData; (i > -1) && (i <= rowLastData); i++) {
					iTestDataRow = i + 1;
					runModeData = Integer.parseInt(CSVUtils.getCellData(i, 1,
							testDataFile));

					if (runModeData != 0) {
						for (int rStepNo = 0; rStepNo < testSteps.size(); rStepNo++) {
							sActionKeyword = testSteps.get(rStepNo).get(0);
							// setDB and setExecutableJar are skipped while their global flags are
							// already set.
							if (sActionKeyword.equals("setDB")
									&& (DBUtils.dBSet == true))
								continue;
							if (sActionKeyword.equals("setExecutableJar")
									&& (ActionKeywords.jarSet == true))
								continue;
							// Keywords starting with fnly run only on the last data row and those
							// starting with stp only on the first; with data rows 5 to 7, an stp
							// step runs for row 5 and an fnly step for row 7.
							if (sActionKeyword.startsWith("fnly")
									&& (i < rowLastData))
								continue;
							if (sActionKeyword.startsWith("stp")
									&& (i > rowFirstData))
								continue;

							// assertResultsEqual takes both arguments from the Query2 and Query1
							// columns of the data row instead of from the step.
							if (sActionKeyword.equals("assertResultsEqual")) {
								sObject = CSVUtils.getCellData(i, "Query2",
										testDataFile);
								sData = CSVUtils.getCellData(i, "Query1",
										testDataFile);
							}

							if (!sActionKeyword.equals("assertResultsEqual"))
								sObject = testSteps.get(rStepNo).get(1);

							// The named column is read from the current data row, and the value
							// NaN skips the step for this row. With no column named, sData keeps
							// whatever an earlier step left in it.
							if (!testSteps.get(rStepNo).get(2).equals("")) {
								sData = CSVUtils.getCellData(i, testSteps
										.get(rStepNo).get(2), testDataFile);
								if (sData.equalsIgnoreCase("NaN"))
									continue;
							}

							stepsRow = testSteps.get(rStepNo).get(3);

							String wait = testSteps.get(rStepNo).get(4);
							if (wait.equalsIgnoreCase(""))
								lWait = 0;
							else
								lWait = Long.parseLong(wait);

							// detail names the object, or the data when the object is empty, in
							// the log line.
							boolean testPass = true;
							String error = "";
							String detail;
							if (sObject.equals(""))
								detail = sData;
							else
								detail = sObject;
							try {
								execute_Actions();
								// Plug-ins are loaded only after this keyword succeeds, so they
								// are available to the steps that follow it.
								if (sActionKeyword.equals("setExecutableJar"))
									addActions();
								Thread.sleep(lWait);
							} catch (Exception e) {
								try {
									// Reflection wraps the action's own exception, so it is
									// unwrapped here to give a readable message; plug-in actions
									// throw directly and keep their own message.
									if (e instanceof InvocationTargetException) {
										Throwable th = e.getCause();

										if (th instanceof NoSuchElementException)
											e = (NoSuchElementException) th;
										else if (th instanceof NoSuchFileException)
											e = new Exception(" File "
													+ th.getMessage()
													+ " not found.");

										else
											e = new Exception(
													th.getClass().getName()
															+ ":"
															+ th.getMessage());
									}

									testPass = false;
									error = e.getMessage();

									// The error message is written onto a screenshot that goes to
									// screenshots/failed.png, replacing the previous failure. With
									// no driver started there is nothing to capture.
									if (ActionKeywords.getDriver() != null) {
										File file = ((TakesScreenshot) (ActionKeywords
												.getDriver()))
												.getScreenshotAs(OutputType.FILE);
										BufferedImage image = ImageIO.read(file);
										Graphics g = image.getGraphics();
										g.setFont(g.getFont().deriveFont(20f));
										g.drawString(String.valueOf(error), 10, 30);
										g.dispose();
										ImageIO.write(image, "png", new File(
												directory
														+ "/screenshots/failed.png"));
									}
								} catch (IOException e11) {
									// An IOException while saving the screenshot is logged here
									// and then ends the whole run as an unchecked exception.
									Log.logProgress(sTestCaseID + "\t\t"
											+ stepsRow + "\t" + iTestDataRow
											+ "\t"
											+ ActionKeywords.description
													.get(sActionKeyword) + " "
											+ detail, testPass, error);
									throw new RuntimeException(e11);
								}
							} finally {
								Log.logProgress(sTestCaseID
										+ "\t\t"
										+ stepsRow
										+ "\t"
										+ iTestDataRow
										+ "\t"
										+ ActionKeywords.description
												.get(sActionKeyword) + " "
										+ detail, testPass, error);
								// Only a failed step pauses, and only when the test's parameters
								// set breakOnFail to 1; s returns from this method and so abandons
								// the remaining test cases as well.
								if (!testPass && breakOnFail == 1) {
									char uInput = 'n';
									do {
										System.out
												.println((char) 27
														+ "[34mBreakOnFail Continue[c], Skip test [s], Exit [x]:"
														+ (char) 27 + "[0m");
										// Reads one raw byte. The loop repeats until c/C or the end
										// of input, while s/S abandons the whole run of test cases
										// and x/X exits the program.
										uInput = (char) System.in.read();
										if (uInput == 'X' || uInput == 'x') {
											ConsoleUtils.resetToDefaultMode();
											System.exit(0);
										} else if (uInput == 'S' || uInput == 's')
											return;
									} while (uInput != 'C' && uInput != 'c' && uInput != (char) -1);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A keyword found in neither map has no Method, so the call throws and the step is logged as
	 * failed. Core methods are always invoked with exactly two arguments, sObject and sData.
	 */
	private static void execute_Actions() throws Exception {
		UDActionBase exAction = extendedKeywords.get(sActionKeyword);
		if (exAction == null)
			coreKeywords.get(sActionKeyword).invoke(actionKeywords, sObject,
					sData);
		else
			exAction.action(sObject, sData);
	}

	/**
	 * Instantiates each class that Common.getClasses lists for the zeen.udActions package through
	 * its no-argument constructor and hands it the current driver. It then registers the action
	 * and its description under its simple class name, so a later call replaces entries with the
	 * same name. Any failure becomes a RuntimeException, which the step loop records as a failed
	 * step.
	 */
	public static void addActions() {
		try {
			List<String> sActions = Common.getClasses("zeen.udActions");
			UDActionBase action;
			for (int i = 0; i < sActions.size(); i++) {
				String sAction = sActions.get(i);
				action = (UDActionBase) Class.forName(sAction).newInstance();

				action.setDriver(ActionKeywords.getDriver());
				action.setDescription();
				String actionKeyword = action.getClass().getSimpleName();
				extendedKeywords.put(actionKeyword, action);
				ActionKeywords.description.put(actionKeyword,
						action.getDescription());
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
