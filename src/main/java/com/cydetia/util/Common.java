/*
 * OS detection, file and classpath helpers, Java serialization of objects to files, and a check
 * that can end the process. getOS caches its answer in a static field. lv reads a serialized LK
 * through readObj, decrypts its key data with the stored RSA private key, and reads a date from
 * the end of the result. It exits with status 1 if the current time is past that date or if any
 * step fails.
 */
package com.cydetia.util;

import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;

public class Common {
    public enum OS { WINDOWS,LINUX,MAC,SOLARIS }

    private static OS os=null;

    /**
     * Matches on the lowercase os.name. An unmatched name leaves os null, so detection runs again
     * on every call and isLinux returns false.
     */
    public static OS getOS() {
        if (os == null) {
            String operSys = System.getProperty("os.name").toLowerCase();
            if (operSys.contains("win")) {
                os = OS.WINDOWS;
            } else if (operSys.contains("nix") || operSys.contains("nux") || operSys.contains("aix")) {
                os = OS.LINUX;
            } else if (operSys.contains("mac")) {
                os = OS.MAC;
            } else if (operSys.contains("sunos")) {
                os = OS.SOLARIS;
            }
        }
        return os;
    }

    public static boolean isLinux() {
        if(os == null) getOS();
        return os == OS.LINUX;
    }

    public static BufferedReader readFile(String fullFileName) throws IOException {
        return Files.newBufferedReader(Paths.get(fullFileName));
    }

    /**
     * Scans the classpath with ClassGraph, limited to the given package and its subpackages, and
     * returns fully qualified class names; the names are copied before the scan result is closed.
     */
    public static List<String> getClasses(String pack) {
        List<String> classNames = new ArrayList<>();
        ClassGraph cg = new ClassGraph() ;
        cg.enableClassInfo() ;
        cg.acceptPackages(pack) ;
        ScanResult scanResult = cg.scan();
        classNames.addAll(scanResult.getAllClasses().getNames());
        scanResult.close();
        return classNames;
    }

    /**
     * The stream is closed in finally even when writeObject fails.
     */
    public static void writeObj(Object obj, String fileName) throws IOException {
        ObjectOutputStream outputStream = null;
        try {
            outputStream = new ObjectOutputStream(new FileOutputStream(fileName));
            outputStream.writeObject(obj);
        } finally {
            if (outputStream != null) outputStream.close();
        }
    }

    /**
     * Returns null, rather than throwing, when the file is missing, unreadable or names an unknown
     * class; the empty catches absorb failures to close a stream that was never opened.
     */
    public static Object readObj(String fileName) {
        ObjectInputStream inputStream = null;
        Object o;
        try {
            inputStream = new ObjectInputStream(new FileInputStream(fileName));
            o = inputStream.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            try{
                inputStream.close();
            } catch (Exception e) {
            }
            return null;
        } finally {
            try{
                inputStream.close();
            } catch (Exception e) {
            }
        }
        return o;
    }

    public static void lv() {
        try{
            LK lk = null;
            String lFName="rptrxtx.so";
            // readObj may return null; the getPK call below then throws into the catch, which
            // exits.
            lk = (LK) readObj(lFName);
            PrivateKey pk = null;
            pk = lk.getPK();
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, pk);
            byte[] bNormalTxt = cipher.doFinal(lk.getKeyData());
            String sNormalTxt = new String(bNormalTxt, StandardCharsets.UTF_8);
            // The decrypted text must end with a ten-character yyyy-MM-dd date, or parsing throws
            // into the catch.
            String sDate = sNormalTxt.substring(sNormalTxt.length() -10);
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
            Date d1 = sdformat.parse(sDate);
            Date date = new Date();
            // d1 is midnight at the start of the stored date, so the process exits from the first
            // moment of that date onward.
            if(date.compareTo(d1) > 0) {
                System.err.println(lk.geteMsg()+ d1.getTime());
                System.exit(1);
            }
        } catch(Exception ex) {
            // With a fixed seed, the same number is printed on every failure.
            Random r = new Random(123456789L);
            System.err.println(r.nextLong());
            System.exit(1);
        }
    }
}
