package com.cydetia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Operation;

/**
 * Line-by-line diff of two texts. Each distinct line is encoded as one char and the encoded texts
 * are diffed by the diff-match-patch library, so identical texts give one EQUAL diff.
 */
public class DiffMatchPatch {

    /**
     * One run of whole lines, joined by "\n", that is equal, only in text1 (DELETE) or only in
     * text2 (INSERT).
     */
    public static class Diff extends org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff {
        public Diff(Operation operation, String text) {
            super(operation, text);
        }
    }

    private final org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch dmp = new org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch();

    public LinkedList<Diff> diff_lineMode(String text1, String text2) {
        List<String> lines = new ArrayList<String>();
        // Both texts share one line table, so the same line gets the same char in each.
        Map<String, Character> codes = new HashMap<String, Character>();
        String chars1 = linesToChars(text1, lines, codes);
        String chars2 = linesToChars(text2, lines, codes);
        LinkedList<Diff> diffs = new LinkedList<Diff>();
        for (org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff d : dmp.diffMain(chars1, chars2, false)) {
            List<String> text = new ArrayList<String>();
            for (char c : d.text.toCharArray())
                text.add(lines.get(c));
            diffs.add(new Diff(d.operation, String.join("\n", text)));
        }
        return diffs;
    }

    private static String linesToChars(String text, List<String> lines, Map<String, Character> codes) {
        StringBuilder chars = new StringBuilder();
        // The -1 limit keeps trailing empty lines, so "a\n" gives "a" and "", and an empty text
        // gives one empty line.
        for (String line : text.split("\n", -1)) {
            Character code = codes.get(line);
            if (code == null) {
                // A line's code is its index in lines, which lines.get(c) turns back into the
                // line; char codes stay distinct for up to 65536 distinct lines.
                code = (char) lines.size();
                codes.put(line, code);
                lines.add(line);
            }
            chars.append(code.charValue());
        }
        return chars.toString();
    }

    /**
     * Lines only in text1 start with "-", lines only in text2 with "+", and common lines with " ".
     */
    public static String toPatchFormat(LinkedList<Diff> diffs) {
        StringBuilder sb = new StringBuilder();
        for (Diff d : diffs) {
            // EQUAL runs get " ".
            String sign = d.operation == Operation.DELETE ? "-" : d.operation == Operation.INSERT ? "+" : " ";
            // Every line of a run gets the sign and a closing "\n", e.g. DELETE "2,pear" gives
            // "-2,pear\n".
            for (String line : d.text.split("\n", -1))
                sb.append(sign).append(line).append("\n");
        }
        return sb.toString();
    }
}
