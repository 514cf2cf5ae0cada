/*
 * Packs the nested App class into a temporary runnable jar and drives its Swing window with the
 * same keywords used for browsers. Components get names through setName, and the keywords address
 * them by those names. The finally block ends the application through closeBrowser whatever the
 * outcome.
 */
package com.cydetia.config;

import java.awt.FlowLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwingKeywordsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The application under test: ENTER in the field and the button each write to the label. */
	public static class App {
		public static void main(String[] args) {
			// Builds the window on the event dispatch thread, as Swing requires.
			SwingUtilities.invokeLater(() -> {
				JFrame frame = new JFrame("App");
				JTextField name = new JTextField(10);
				name.setName("name");
				JLabel out = new JLabel("-");
				out.setName("out");
				JButton greet = new JButton("Greet");
				greet.setName("greet");
				// A JTextField fires its ActionListener on ENTER, so "Entered" shows that input is
				// expected to end with ENTER, while "Hello" can come only from the button.
				name.addActionListener(e -> out.setText("Entered " + name.getText()));
				greet.addActionListener(e -> out.setText("Hello " + name.getText()));
				frame.getContentPane().setLayout(new FlowLayout());
				frame.getContentPane().add(name);
				frame.getContentPane().add(greet);
				frame.getContentPane().add(out);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
			});
		}
	}

	@Test
	public void keywordsDriveSwingApplication() throws Exception {
		// For example, com.cydetia.config.SwingKeywordsTest$App gives the entry
		// com/cydetia/config/SwingKeywordsTest$App.class, which is read from the test classpath
		// below.
		String entry = App.class.getName().replace('.', '/') + ".class";
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// Main-Class makes the jar start App.main when it is run.
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, App.class.getName());
		File jar = tmp.newFile("app.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry(entry));
			out.write(Files.readAllBytes(Paths.get(App.class.getResource("/" + entry).toURI())));
		}
		try {
			ActionKeywords.setExecutableJar(jar.getPath(), "");
			ActionKeywords.input("name", "Bob");
			ActionKeywords.verifyText("out", "Entered Bob");
			ActionKeywords.click("greet", "");
			ActionKeywords.verifyText("out", "Hello Bob");
		} finally {
			ActionKeywords.closeBrowser(null, null);
		}
	}
}
