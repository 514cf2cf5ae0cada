/*
 * Loads the test-case CSV and each test case's steps CSV into an in-memory map of record lists
 * keyed by sheet name, then answers cell and row lookups from it. setCSVFiles must run first,
 * because it creates the map that setCSVFile and every lookup use. The lookups log failures, set
 * Engine.bResult to false and return "" or -1 instead of throwing, so callers must check that
 * flag. csvToString and strToMap work on their own, without the map.
 */
package com.cydetia.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import zeen.Engine;

public class CSVUtils {
    /**
     * Keys are "Test Cases", "<id>_steps" for each steps file found, and any id passed to
     * setCSVFile.
     */
    private static Map<String, List> sheets;
    private static CSVRecord Row;

    /**
     * testDirectory is joined directly to testCasesFile, so it needs a trailing separator for the
     * main file, while steps paths add their own separators: <dir>/<id>/<id>.csv. A missing steps
     * file is reported as ignored and gets no "_steps" entry.
     */
    public static void setCSVFiles(String testDirectory, String testCasesFile) throws IOException {
        sheets = new HashMap<String, List>();
        Reader reader = Files.newBufferedReader(Paths.get(testDirectory + testCasesFile));
        CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT);
        List<CSVRecord> testCases= csvParser.getRecords();
        csvParser.close();
        sheets.put("Test Cases", testCases);
        int count = 0;
        for(CSVRecord r : testCases) {
            // skip the header row
            if(++count == 1) continue;
            String testCase = r.get(0);
            String stepsFilePath =  testDirectory + File.separator + testCase + File.separator + testCase + ".csv";
            try {
                reader = Files.newBufferedReader(Paths.get(stepsFilePath));
                csvParser = new CSVParser(reader, CSVFormat.DEFAULT);
                List<CSVRecord> testSteps= csvParser.getRecords();
                csvParser.close();
                sheets.put(testCase + "_steps", testSteps);
            } catch(NoSuchFileException e) {
                Log.logToReport("Ignored\t" + testCase + "\t\t\t\t Steps file not found: " + e.getMessage());
                Log.warn("Ignored test case\t" + testCase +". Steps file not found: " + e.getMessage());
            }
        }
    }

    /**
     * Adds or replaces one sheet under testCaseId; the map must already exist from setCSVFiles.
     */
    public static void setCSVFile(String testCaseId, String file) throws IOException {
        Reader reader = Files.newBufferedReader(Paths.get(file));
        CSVParser csvParser = new CSVParser(reader, CSVFormat.DEFAULT);
        List<CSVRecord> lstCSVRecords = csvParser.getRecords();
        csvParser.close();
        sheets.put(testCaseId, lstCSVRecords);
    }

    //This function gets the cell contents of specified row no and column no
    public static String getCellData(int rowNum, int colNum, String sheetName) throws Exception{
        try{
            List<CSVRecord> sheet = sheets.get(sheetName);
            return sheet.get(rowNum).get(colNum).trim();
        }catch (Exception e){
            Log.error("unable to read: " + e.getMessage());
            Engine.bResult = false;
            return "";
        }
    }	

    //This function gets the value of the cell by name of  column
    public static String getCellData(int rowNum,String colName, String sheetName) throws Exception{
        try{
            List<CSVRecord> sheet = sheets.get(sheetName);
            int ColNum =-1;
            Row = sheet.get(0);
            for(int i=0;i<Row.size();i++){
                if(Row.get(i).trim().equals(colName.trim())){
                    ColNum=i;
                    break;
                }
            }
            return sheet.get(rowNum).get(ColNum).trim();
        }catch (Exception e){
            Log.error("Class Utils | Method getCellData | Exception desc : "+e.getMessage());
            Engine.bResult = false;
            return "";
        }
    }

    /**
     * The count includes the header row.
     */
    public static int getRowCount(String SheetName){
        List<CSVRecord> sheet = sheets.get(SheetName);
        return sheet.size();
    }

    /**
     * Returns the zero-based index of the first record whose cell in colNum equals value exactly,
     * without trimming, or -1 when none matches or on error.
     */
    public static int getFirstRowContains(String value, int colNum, String sheetName) throws Exception {
        int iRowNum=-1;
        try{
            List<CSVRecord> sheet = sheets.get(sheetName);
            for(CSVRecord csvRecord : sheet) {
                iRowNum++;
                if(csvRecord.get(colNum).equals(value)) return iRowNum;
            }
        }catch (Exception e){
            Log.error("Class Utils | Method getFirstRowContains | Exception desc : "+e.getMessage());
            Engine.bResult = false;
        }
        return -1;
    }

    /**
     * Scans forward from firstRowContains while column 0 still equals value, and returns the last
     * matching index, so the matching rows must be contiguous. With column 0 values [h, A, A, B]
     * and a start of 1 it returns 2. If the block runs to the end, the loop leaves i at the size
     * and size-1 is returned. On error it returns the start row.
     */
    public static int getLastRowContains(String sheetName, String value, int firstRowContains) {
        int i=firstRowContains;
        try{
            if (firstRowContains<0){
                return -1;
            }
            List<CSVRecord> sheet = sheets.get(sheetName);
            for(i=firstRowContains;i<sheet.size();i++){
                CSVRecord csvRecord = sheet.get(i);		
                if(!value.equals(csvRecord.get(0))){
                    return i-1;
                }
            }
        }catch(Exception e){
            Log.error("Class Utils | Method getLastRowContains | Exception desc : "+e.getMessage());
            Engine.bResult = false;
            return firstRowContains;
        }
        return i-1;
    }

    /**
     * Joins the lines with "\n" and no trailing newline, the same layout rsToCsvString produces,
     * so both sides diff line by line.
     */
    public static String csvToString(String fileName ) throws IOException {
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(fileName))) {
            return reader.lines().collect(Collectors.joining("\n"));
        }
    }

    /**
     * Parses "k1:v1,k2:v2" into a map. A pair without ":" throws ArrayIndexOutOfBoundsException,
     * "a:b:c" keeps only b, and a later duplicate key overwrites an earlier one.
     */
    public static Map<String, String> strToMap(String s) {
        Map<String, String> map = new HashMap<String, String> ();
        for(String s1 : s.split(",")) {
            String[] keyValue = s1.split(":");
            map.put(keyValue[0] , keyValue[1]);
        }
        return map;
    }
}
