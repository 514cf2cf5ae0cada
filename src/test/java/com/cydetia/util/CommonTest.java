/*
 * Checks that writeObj lets a FileNotFoundException through when the target's parent directory,
 * here "missing", does not exist.
 */
package com.cydetia.util;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(expected = FileNotFoundException.class)
	public void writeObjReportsAFileThatCannotBeCreated() throws Exception {
		Common.writeObj("x", new File(tmp.getRoot(), "missing/obj").getPath());
	}
}
