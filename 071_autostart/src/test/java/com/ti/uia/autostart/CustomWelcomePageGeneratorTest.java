package com.ti.uia.autostart;

import static org.junit.Assert.assertTrue;

import com.ti.uia.autostart.view.ASVPlugin;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The welcome page is written from the view plug-in's template, with the target's address or a
 * note on the transport in place of the template's marker line.
 */
public class CustomWelcomePageGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void welcomePageNamesTheTargetsAddress() throws Exception {
		// gen takes a file path, so the template is copied out of the plug-in's resources first.
		File template = new File(tmp.getRoot(), "SysAnalyzerWelcome.htm");
		try (InputStream in = ASVPlugin.class.getClassLoader().getResourceAsStream(ASVPlugin.HTML_TEMPLATE)) {
			Files.copy(in, template.toPath());
		}
		String page = new CustomWelcomePageGenerator().gen(template.getPath(), "10.0.0.7", new UiaTransportProperties(), false);

		String html = new String(Files.readAllBytes(new File(page).toPath()), StandardCharsets.UTF_8);
		// The page is written to a new file beside the template with an _ip.html ending; the
		// template is left as is.
		assertTrue(page.endsWith("SysAnalyzerWelcome_ip.html"));
		assertTrue(html.contains("<a href=\"http://10.0.0.7/\" target=\"_blank\">10.0.0.7</a>"));
		// No marker text from the template may remain in the page.
		assertTrue(!html.contains("####"));
	}
}
