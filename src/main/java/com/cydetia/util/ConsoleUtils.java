package com.cydetia.util;

import java.io.IOException;

/**
 * Switches the terminal on /dev/tty between single-key input without echo and its default mode.
 * Without a terminal, or off Linux, nothing changes.
 */
public class ConsoleUtils {

    /**
     * Turns off line buffering and echo, so a read returns as soon as one key is typed.
     */
    public static void setNonBlockingMode() throws IOException, InterruptedException {
        stty("-icanon min 1 -echo");
    }

    public static void resetToDefaultMode() throws IOException, InterruptedException {
        // Restores the usual line-buffered input with echo.
        stty("sane");
    }

    private static void stty(String args) throws IOException, InterruptedException {
        if(!Common.isLinux()) return;
        // stty fails quietly when there is no /dev/tty to open
        new ProcessBuilder("sh", "-c", "stty " + args + " < /dev/tty").start().waitFor();
    }
}
