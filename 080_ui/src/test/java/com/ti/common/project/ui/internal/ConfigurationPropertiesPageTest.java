package com.ti.common.project.ui.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPage;
import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPageViewer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configuration (General) properties page gets its contributions through the plug-in's
 * extension point, passes changes to them and shows the first error; the user data of all goes to
 * the configuration initializer.
 */
public class ConfigurationPropertiesPageTest {

	/**
	 * Set once per JVM. TabbedPageTest calls setUpRegistry too, and the default registry provider
	 * cannot be set twice.
	 */
	private static boolean registrySet;

	@BeforeClass
	public static synchronized void setUpRegistry() throws Exception {
		if (registrySet) {
			return;
		}
		registrySet = true;
		// The registry accepts contributions only with the token it was created with, so the same
		// token goes to add.
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// plugin.xml is read from the working directory, so the test must run from the plug-in's
		// root.
		add(registry, token, new FileInputStream("plugin.xml"), "1", CommonProjectUIPlugin.PLUGIN_ID);
		add(registry, token, ConfigurationPropertiesPageTest.class.getResourceAsStream("/test-contributions.xml"), "2",
				"test.contributor");
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
		// Runs after the default provider is set, so whatever it reads from the registry comes
		// from this one.
		new CommonProjectUIPlugin().singletonInit();
	}

	private static void add(IExtensionRegistry registry, Object token, InputStream in, String id, String name) {
		// addContribution returns false when the XML is not accepted. The setup fails here rather
		// than later in a test.
		assertTrue(registry.addContribution(in, new RegistryContributor(id, name, null, null), false, name, null, token));
	}

	@Test
	public void contributionsFollowThePageAndReportToIt() {
		// RecordingContribution.made is static and never cleared. The counts below hold only when
		// exactly two contributions are declared and this test runs once.
		ConfigurationPropertiesPage page = new ConfigurationPropertiesPage(null);
		ConfigurationPropertiesPageViewer viewer = page.getViewer();
		viewer.reset(null, false);
		assertEquals(2, RecordingContribution.made.size());
		RecordingContribution first = RecordingContribution.made.get(0);
		RecordingContribution second = RecordingContribution.made.get(1);
		assertEquals(Arrays.asList("init"), first.calls);

		// a device change: the contributions forget their device-specific values, then see the change
		viewer.notifyChange("device", true, false);
		assertEquals(Arrays.asList("init", "forgetDevice", "change:device"), second.calls);

		// the first contribution's error is the page's, and makes it invalid
		second.error = "second";
		viewer.notifyChange("x");
		assertEquals("second", page.getErrorMessage());
		first.error = "first";
		viewer.notifyChange("x");
		assertEquals("first", page.getErrorMessage());
		assertFalse(page.isValid());
		first.error = second.error = null;
		viewer.notifyChange("x");
		assertNull(page.getErrorMessage());
		assertTrue(page.isValid());

		// no user data until a contribution has some; then all of it in one map
		assertNull(viewer.getUserData());
		first.userData = RecordingContribution.data("a", 1);
		second.userData = RecordingContribution.data("b", 2);
		Map<String, Object> data = viewer.getUserData();
		assertEquals(2, data.size());
		assertEquals(1, data.get("a"));

		// defaults: the contributions are made anew from the defaults
		viewer.reset(null, true);
		assertTrue(first.calls.contains("dispose"));
		// The reset with defaults makes two new contributions, at indices 2 and 3. The second of
		// them is checked.
		assertEquals(Arrays.asList("initWithDefaults"), RecordingContribution.made.get(3).calls);
	}
}
