package com.ti.gui.composer.common.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The common pages resolve to the bundle's WebContents files with their parameters appended.
 */
public class WebContentTest {

	@Test
	public void progressPageCarriesStatus() throws Exception {
		final File root = new File("src/main/resources").getAbsoluteFile();
		// getEntry maps each bundle path to a file under src/main/resources, getSymbolicName gives
		// the plugin id, and every other call returns null.
		final Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> {
					if (method.getName().equals("getEntry"))
						return new File(root, (String) args[0]).toURI().toURL();
					if (method.getName().equals("getSymbolicName"))
						return GCCommonPlugin.PLUGIN_ID;
					return null;
				});
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> method.getName().equals("getBundle") ? bundle : null);
		// Starting the activator sets the shared instance that GCCommonPlugin.getDefault returns.
		new GCCommonPlugin().start(context);

		String uri = WebContent.getInstance().getCommonPagesURI("progress", "loading");
		assertTrue(uri, uri.endsWith("WebContents/progress.html?status=loading"));
		// Cuts the query off at the first '?' and checks that the remaining file URL names an
		// existing file.
		assertTrue(new File(new URL(uri.substring(0, uri.indexOf('?'))).toURI()).isFile());
		// A status that is not a String is expected to yield about:blank instead of a page.
		assertEquals("about:blank", WebContent.getInstance().getCommonPagesURI("progress", Integer.valueOf(1)));
	}
}
