/*
 * Test-step keywords that drive a browser or a Swing application through one shared static
 * WebDriver, and that check database contents against expected CSV text. Each keyword takes two
 * strings, an object and a data value, whose meaning differs per keyword: an element id, a URL,
 * table names or a query. openBrowser, navigate or setExecutableJar must create the driver before
 * element keywords such as click or input can run, and closeBrowser clears it along with the
 * cookie and jar flags. Database keywords call DBUtils and compare its CSV text with the expected
 * text using line-mode diffs, failing with an AssertionError that holds the patch text.
 */
package com.cydetia.config;

import com.cydetia.util.CSVUtils;
import com.cydetia.util.DBUtils;
import com.cydetia.util.DiffMatchPatch;
import com.cydetia.util.Log;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sourceforge.marathon.javadriver.JavaDriver;
import net.sourceforge.marathon.javadriver.JavaProfile;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.firefox.FirefoxDriver;
import org.openqa.selenium.firefox.FirefoxOptions;
import org.openqa.selenium.ie.InternetExplorerDriver;

import zeen.Engine;

public class ActionKeywords {
    public static boolean headless;
    public static boolean max;
    private static WebDriver driver;
    public static boolean cookieSet = false;
    public static Keys lookupTrigger = Keys.TAB;
    public static boolean jarSet = false;

    /**
     * Maps a keyword name to the text shown for that step; keywords missing here, such as
     * assertText, have no entry.
     */
    public static Map description=new HashMap<String,String>(){{
                put("openBrowser","Opening browser");
                put("navigate","Navigating to URL");
                put("click","Clicking the eliment");
                put("input","Entering the text in");
                put("waitFor","Waiting for");
                put("closeBrowser","Closing the browser");
                put("verifyText","Verifying the the text in");
                put("dropTables","Dropping tables:");
                put("truncateTables","Truncate tables:");
                put("verifyResults","Assert result of");
                put("setDB","Database set:");
                put("verifyTables","Verifying tables:");
                put("fnlyVerifyTables","Verifying tables:");
                put("clickLinkText","Clicking link: ");
                put("stpTruncateTables","Truncating tables:");
                put("stpResetTables","Resetting tables:");
                put("verifyInputText","Verifying the text in input:");
                put("assertResultsEqual","assert query results are equal ");
                put("setExecutableJar","Executable set:");
            }};

    public static String getRandomPage(String url) throws URISyntaxException{
        URI uri = new URI(url);
        String host = uri.getHost();
        int port = uri.getPort();
        return "http://" + host + (port == -1 ? "" : ":" + port) + "/" + "ldlkld";
    }

    /**
     * Only "Mozilla", "IE" and "Chrome" are recognised, and any other value leaves driver as it
     * was; only the Firefox branch applies the headless flag.
     */
    public static void openBrowser(String object,String data){
        Log.info("Opening Browser");
        if(data.equals("Mozilla")){
            FirefoxOptions options = new FirefoxOptions();
            options.setHeadless(headless);
            System.setProperty("webdriver.firefox.logfile", "/dev/null");
            driver = new FirefoxDriver(options);
        } else if(data.equals("IE")) {
            driver = new InternetExplorerDriver();
        } else if(data.equals("Chrome")) {
            driver = new ChromeDriver();
        }

        // From here on, every findElement on this driver polls for up to 10 seconds for a missing
        // element before it fails.
        int implicitWaitTime = 10;
        driver.manage().timeouts().implicitlyWait(implicitWaitTime, TimeUnit.SECONDS);
        if(max)
            driver.manage().window().maximize();
    }

    /**
     * Opens Firefox on first use. The cookies value is "name,value" and only the first pair is
     * used; a single part throws ArrayIndexOutOfBoundsException. cookieSet is reset only by
     * closeBrowser, so the cookie is added once per browser session.
     */
    public static void navigate(String cookies, String url) throws URISyntaxException{
        if(driver == null) openBrowser(null,"Mozilla");
        driver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
        if(!cookies.equals("") && !cookieSet) {
            // a cookie can only be added while a page of the same host is loaded
            driver.get(getRandomPage(url));
            String[] cooks = cookies.split(",");
            Cookie cookie = new Cookie(cooks[0], cooks[1]);
            driver.manage().addCookie(cookie);
            cookieSet = true;
        }
        driver.get(url);
    }

    /**
     * Launches the jar at fullFileName as a Swing application through a Marathon JavaDriver,
     * replacing the shared driver. Setting lookupTrigger to ENTER changes the key that input
     * appends after each text, and jarSet stays true until closeBrowser.
     */
    public static void setExecutableJar(String fullFileName, String noData) {
        JavaProfile profile = new JavaProfile(JavaProfile.LaunchMode.EXECUTABLE_JAR);
        profile.setKeepLog(false);
        profile.setLaunchType(JavaProfile.LaunchType.SWING_APPLICATION);
        profile.setExecutableJar(fullFileName);
        driver = new JavaDriver(profile);
        lookupTrigger = Keys.ENTER;
        jarSet = true;
    }

    /**
     * Elements are located by id here, in input and in the verify keywords.
     */
    public static void click(String object,String data){
        driver.findElement(By.id(object)).click();
    }

    public static void input(String object,String data){
        WebElement we=driver.findElement(By.id(object));
        we.clear();
        // Appends lookupTrigger after the text: TAB by default, or ENTER after setExecutableJar.
        we.sendKeys(data + lookupTrigger);
    }

    public static void waitFor(String object, String data) throws Exception{
        // Pauses for a fixed 5 seconds, whatever object and data hold.
        Thread.sleep(5000);
    }

    public static void closeBrowser(String object,String data){
        driver.quit();
        // the next navigate or setExecutableJar step starts a new session
        driver = null;
        cookieSet = false;
        jarSet = false;
    }

    public static void assertTrue(String object,String data){

    }

    public static void verifyText(String object, String data) {
        // Line breaks in the element text become spaces before the comparison, so the text "a\nb"
        // matches data "a b"; assertText below compares the raw text instead.
        Assert.assertThat(driver.findElement(By.id(object)).getText().replace("\n", " "), CoreMatchers.is(data));
    }

    public static void assertText(String object, String data) {
        Assert.assertThat(driver.findElement(By.id(object)).getText(), CoreMatchers.is(data));
    }

    public static void verifyInputText(String object, String data) {
        // Reads the value attribute, which holds what was typed into an input field, rather than
        // the element's visible text.
        Assert.assertThat(driver.findElement(By.id(object)).getAttribute("value"), CoreMatchers.is(data));
    }

    public static void dropTables(String object, String tables) throws SQLException{
        DBUtils.dropTables(tables);
    }

    public static void truncateTables(String tables, String noData) throws SQLException {
        DBUtils.truncateTables(tables);
    }

    /**
     * The expected text comes from fileName plus ".csv", and the actual text is the query's result
     * with a header line from DBUtils.csvResults. Identical texts give at most one diff entry, so
     * more than one means they differ.
     */
    public static void verifyResults(String fileName, String query) throws Exception {
        String fileContent = CSVUtils.csvToString(fileName + ".csv");
        DiffMatchPatch diffMatchPatch = new DiffMatchPatch();
        StringBuilder sbResults = DBUtils.csvResults(query);
        LinkedList<DiffMatchPatch.Diff> diffs = diffMatchPatch.diff_lineMode(sbResults.toString(), fileContent);
        if(diffs.size() > 1) {
            throw new AssertionError(DiffMatchPatch.toPatchFormat(diffs));
        }
    }

    /**
     * params is "url,user,password"; the user and password are trimmed but the URL is not, and
     * fewer than three parts throw ArrayIndexOutOfBoundsException.
     */
    public static void setDB(String params, String noData) throws Exception {
        String[] parms = params.split(",");
        DBUtils.setDB(parms[0], parms[1].trim(), parms[2].trim());
    }

    /**
     * For each comma-separated table, the expected file is <test case id>/Tbl_<table>.csv. The
     * file's first line supplies the column list of the SELECT, so the result has the same columns
     * in the same order as the file header. The file name uses the trimmed table name while the
     * query uses the name as given, and checking stops at the first table that differs.
     */
    public static void verifyTables(String tables, String noData) throws Exception {
        String[] tabls = tables.split(",");
        String[] fileNames = new String[tabls.length];
        for (int i = 0; i < tabls.length; i++) {
            fileNames[i] = Engine.sTestCaseID + File.separatorChar + "Tbl_" + tabls[i].trim() + ".csv";
            String fileContent = CSVUtils.csvToString(fileNames[i]);
            String fields = fileContent.split("\n", 2)[0];
            String query = "SELECT " + fields + " FROM " + tabls[i];
            StringBuilder sbResults = DBUtils.csvResults(query);
            DiffMatchPatch diffMatchPatch = new DiffMatchPatch();
            LinkedList<DiffMatchPatch.Diff> diffs = diffMatchPatch.diff_lineMode(sbResults.toString(), fileContent);
            if(diffs.size() > 1) {
                String error = "Table " + tabls[i] + " does not match with expected data" + "\n" +
                DiffMatchPatch.toPatchFormat(diffs);
                throw new AssertionError(error);
            }
        }
    }

    public static void fnlyVerifyTables(String tables, String noData) throws Exception {
        verifyTables(tables, noData);
    }

    /**
     * The text is "link text" or "link text,index", where index is zero-based among links with
     * exactly that text, and an empty first argument falls back to the second. For example
     * "Edit,1" clicks the second "Edit" link. No match, or an index past the end, throws
     * IndexOutOfBoundsException.
     */
    public static void clickLinkText(String linkAndOccurrence, String orLinkAndOccurrence) {
        if(linkAndOccurrence.equals("")) linkAndOccurrence = orLinkAndOccurrence;
        String[] linkAndOccurr = linkAndOccurrence.split(",");
        String text = linkAndOccurr[0];
        WebElement element = null;
        List<WebElement> elements = driver.findElements(By.linkText(text));
        if(linkAndOccurr.length > 1) {
            int th = Integer.parseInt(linkAndOccurr[1]);
            element = elements.get(th);
        }
        else {
            element = elements.get(0);
        }
        element.click();
    }

    public static void stpTruncateTables(String tables, String noData) throws SQLException {
        DBUtils.truncateTables(tables);
    }

    /**
     * Empties each table and refills it from its copy in the org_ schema, as DBUtils.resetTables
     * describes.
     */
    public static void stpResetTables(String tables, String noData) throws SQLException {
        DBUtils.resetTables(tables);
    }

    /**
     * The first argument is query2: its result is diffed against the result of query1, the second
     * argument. Any difference is printed to stderr and then thrown as an AssertionError with the
     * patch.
     */
    public static void assertResultsEqual(String query2,String query1) throws SQLException {
        StringBuilder sbResults1 = DBUtils.csvResults(query1);
        StringBuilder sbResults2 = DBUtils.csvResults(query2);
        DiffMatchPatch diffMatchPatch = new DiffMatchPatch();
        LinkedList<DiffMatchPatch.Diff> diffs = diffMatchPatch.diff_lineMode(sbResults2.toString(), sbResults1.toString());
        if(diffs.size() > 1) {
            System.err.println("query2's results does not match with query1's results");
            String error = "query2's results does not match with query1's results" + "\n" +
            DiffMatchPatch.toPatchFormat(diffs);
            throw new AssertionError(error);
        }
    }

    /**
     * Returns null before any driver is opened and after closeBrowser.
     */
    public static WebDriver getDriver() {
        return driver;
    }
}
