/*
 * Writes a small RTA metadata XML file into a temporary folder, has JTXmlLoggerInfo fill a list of
 * logger descriptors from it, and checks what it filled in. The file holds three loggers entries
 * but a loggers-length of 2, so the test expects only the first two descriptors.
 */
package com.ti.uia.transport.jtag.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.uia.transport.jtag.model.LoggerDescriptor;

/**
 * Without an endpoint metamodel the loggers come from the program's RTA metadata file, as many as
 * its loggers-length says.
 */
public class JTXmlLoggerInfoTest {

	/**
	 * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loggersComeFromTheRtaFile() throws Exception {
		File rta = tmp.newFile("app.rta.xml");
		Files.write(rta.toPath(), ("<xdc.runtime.Types.RtaDecoderData>"
				+ "<modMap key=\"ti.uia.loggers.LoggerStopMode\"><id>32800</id></modMap>"
				+ "<loggers><name>Main</name><type>ti.uia.loggers.LoggerStopMode</type>"
				+ "<metaArgs><instanceId>1</instanceId><priority>2</priority></metaArgs></loggers>"
				+ "<loggers><name>Load</name><type>ti.uia.loggers.LoggerStopMode</type>"
				+ "<metaArgs><instanceId>2</instanceId></metaArgs></loggers>"
				+ "<loggers><name>Spare</name></loggers>"
				+ "<loggers-length>2</loggers-length></xdc.runtime.Types.RtaDecoderData>").getBytes("UTF-8"));

		ArrayList<LoggerDescriptor> loggers = new ArrayList<LoggerDescriptor>();
		new JTXmlLoggerInfo(rta.getPath(), loggers);

		assertEquals(2, loggers.size());
		assertEquals("Main", loggers.get(0).instanceName);
		// The priority of 2 comes from the first logger's metaArgs; the second logger has no
		// priority element, so only its instance id and module type are checked.
		assertEquals(2, loggers.get(0).priority);
		assertEquals(2, loggers.get(1).instanceId);
		assertEquals("ti.uia.loggers.LoggerStopMode", loggers.get(1).moduleName);
	}
}
