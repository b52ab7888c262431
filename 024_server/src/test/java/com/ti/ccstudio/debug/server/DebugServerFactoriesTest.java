package com.ti.ccstudio.debug.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.debug.engine.IApplication;
import com.ti.license.ILicenseAction;

/**
 * The factories are the one place that creates the debug server's engines.
 */
public class DebugServerFactoriesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void engineFactoryConfiguresTheTargetAndLicenceEngineRefuses() throws Exception {
		File ccxml = tmp.newFile("board.ccxml");
		try (FileWriter w = new FileWriter(ccxml)) {
			w.write("<configurations><configuration><connection id=\"Probe\"><cpu id=\"C28xx_CPU1\" isa=\"TMS320C28XX\"/></connection></configuration></configurations>");
		}
		IApplication app = DebugEngineFactory.getInstance().createApplication();
		assertTrue(DebugEngineFactory.getInstance().doesApplicationExist());
		assertSame(app, DebugEngineFactory.getInstance().createApplication());

		final Object[] result = { "none" };
		final CountDownLatch done = new CountDownLatch(1);
		app.configure(ccxml.getPath(), e -> {
			result[0] = e;
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertNull(result[0]);
		assertEquals(1, app.getDspBoards().getItem(0).getDspTasks().getCount());

		assertSame(PropertiesEngineFactory.createInstance(), PropertiesEngineFactory.createInstance());
		assertNotNull(ScriptingEnvironmentFactory.createInstance());

		ILicenseAction action = LicenseEngineFactory.createInstance().acquireLicense("6.0", new HashMap<String, String>());
		assertTrue(action.getState() < 0);
		assertFalse(action.isLicensed());
	}
}
