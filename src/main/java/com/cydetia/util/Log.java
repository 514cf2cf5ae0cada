/*
 * A static wrapper over two log4j loggers: one named after this class for general messages, and
 * "zeen.reportLog" for the result lines of the report. logProgress sends each step result to the
 * console and the report, and puts the full failure remark in the general log.
 */
package com.cydetia.util;

import org.apache.log4j.Logger;

public class Log {

    private static Logger logger = Logger.getLogger(Log.class.getName());
    private static Logger reportLog = Logger.getLogger("zeen.reportLog");

    //This is to print log messages towards end of test case
    public static void endTestCase(String sTestCaseName){
        logger.info("XXXXXXXXXXXXXXXXXXXXXXX             " +sTestCaseName +" -E---N---D-             XXXXXXXXXXXXXXXXXXXXXX");
    }

    public static void info(String message) {
        logger.info(message);
    }

    public static void warn(String message) {
        logger.warn(message);
    }

    public static void error(String message) {
        logger.error(message);
    }

    public static void fatal(String message) {
        logger.fatal(message);
    }

    public static void debug(String message) {
        logger.debug(message);
    }

    public static void logToReport(String message) { reportLog.info(message);}

    /**
     * Passing steps go to stdout and the report with the whole remark, and a null remark prints as
     * "null". Failing steps treat null as "" and send only the remark's first line to stderr and
     * the report, while the general log gets the full remark. For example, a remark "x", line
     * separator, "y" shows only x on the console.
     */
    public static void logProgress(String message, boolean testPass, String remark) {
        if(testPass) {
            System.out.println("PASS\t" + message + "\t" + remark);
            logToReport("PASS\t" + message + "\t" + remark);
        } else {
            String remark1 = remark == null ? "" : remark;
            int le = remark1.indexOf(System.lineSeparator());
            // only the first line of the remark goes to the console and the report
            String ln1 = remark1;
            if(le >= 0) {
                ln1 = remark1.substring(0, le);
            }

            System.err.println("FAIL\t" + message + "\t" + ln1);
            logToReport("FAIL\t" + message + "\t" + ln1);
            info("FAIL\t" + message + "\n" + remark1 + "\n\n");
        }
    }
}
