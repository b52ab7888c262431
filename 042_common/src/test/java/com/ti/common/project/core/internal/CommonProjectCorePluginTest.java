/*
 * Builds a standalone extension registry from the bundle's plugin.xml and a test contribution,
 * installs it as the default registry, and creates the plugin on it. The tests then check output
 * types, template groups, option tags and output type references read from those contributions.
 */
package com.ti.common.project.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ti.common.project.core.OutputType;
import com.ti.common.project.core.OutputTypeReference;
import com.ti.common.project.core.templates.ProjectTemplateGroup;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Set;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads the plug-in's extension points through its activator, from an extension registry that
 * holds the bundle's plugin.xml and a test contribution.
 */
public class CommonProjectCorePluginTest {

	private static CommonProjectCorePlugin plugin;

	@BeforeClass
	public static void setUpRegistry() throws Exception {
		// The same object is given to createRegistry and passed as the key of every
		// addContribution call.
		Object token = new Object();
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// plugin.xml is opened relative to the working directory, so the test has to run from the
		// bundle's root; the two contributors get distinct ids.
		add(registry, token, new FileInputStream("plugin.xml"), "1", "com.ti.common.project.core");
		add(registry, token, CommonProjectCorePluginTest.class.getResourceAsStream("/test-contributions.xml"),
				"2", "test.contributor");
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
		// singletonInit runs only after the provider is installed, so the plugin reads its
		// extensions from this registry.
		plugin = new CommonProjectCorePlugin();
		plugin.singletonInit();
	}

	private static void add(IExtensionRegistry registry, Object token, InputStream in, String id, String name) {
		// addContribution returns false when the XML cannot be added, which fails the setup at
		// once instead of later in the tests.
		assertTrue(registry.addContribution(in, new RegistryContributor(id, name, null, null), false, name, null, token));
	}

	@Test
	public void readsContributionsThroughItsExtensionPoints() {
		OutputType testType = OutputType.fromString("testApplication");
		assertNotNull(testType);
		// testApplication comes from the test contribution and is declared as a kind of
		// executable.
		assertTrue(testType.isSubTypeOf(OutputType.EXECUTABLE));

		ProjectTemplateGroup basic = plugin.getProjectTemplateGroup("com.ti.common.project.core.basicExampleTemplates");
		assertEquals("Basic Examples", basic.getName());
		Set<ProjectTemplateGroup> groups = plugin.findProjectTemplateGroupsWithProperty("vendor", "test");
		// Exactly one group carries vendor=test, and it is listed inside the basic examples group.
		assertEquals(1, groups.size());
		assertTrue(groups.iterator().next().getParentGroups().contains(basic.getId()));

		// The option tag is looked up by compiler id and command-line flag.
		assertEquals("SYMDEBUG", plugin.getOptionTag("test.compilerID", "-g"));
	}

	@Test
	public void referencesAnAncestorThroughTheSuperTypeThatLeadsToIt() {
		// A reference to an ancestor expands to the full chain through the supertype that leads to
		// it: executable via testApplication, staticLibrary via testLibrary.
		assertEquals("testLibraryApplication:testApplication:executable",
				OutputTypeReference.fromString("testLibraryApplication:executable").getId());
		assertEquals("testLibraryApplication:testLibrary:staticLibrary",
				OutputTypeReference.fromString("testLibraryApplication:staticLibrary").getId());
	}
}
