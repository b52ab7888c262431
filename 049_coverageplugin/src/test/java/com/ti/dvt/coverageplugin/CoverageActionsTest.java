/*
 * Starts the plug-in's Activator by hand with a proxied bundle and bundle context. It registers a
 * proxy IDE, makes one CPU current and sends EVENT_CPU_ADDED to the IDE's listeners. It then
 * builds a solution in a temporary folder showing the Line Coverage view and installs a
 * CoverageProfile that returns that solution as the only profile provider. After addMenuItems, the
 * test finds the view's two action providers and runs Merge for a pane of that view. Merge must
 * turn on merging for the CPU and relabel itself "Clear".
 */
package com.ti.dvt.coverageplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.profileanalysis.CoverageProfile;
import com.ti.dvt.profileanalysismanager.IProfileAnalysisProviderList;
import com.ti.dvt.profileanalysismanager.ProfileAnalysisManager;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.core.ViewModel;

/**
 * The plug-in's start-up adds "Show Coverage" and a per-CPU "Merge" action to the coverage
 * views; Merge switches the coverage analysis of the view's solution to merging runs.
 */
public class CoverageActionsTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards; the solution's files go
	 * there.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Answers with the plain default of each return type, except the names given. */
	static Object proxy(Class<?> type, final String method, final Object value) {
		// The named method returns value and equals compares identity. Otherwise boolean gives
		// false, int gives 0 and long gives 0, and every other return type, object or other
		// primitive, gives null. For example, proxy(Bundle.class, "getSymbolicName", id) answers
		// that call with id and hashCode with 0.
		InvocationHandler h = (p, m, args) -> {
			if (m.getName().equals(method))
				return value;
			if (m.getName().equals("equals"))
				return p == args[0];
			Class<?> r = m.getReturnType();
			if (r == boolean.class)
				return Boolean.FALSE;
			if (r == int.class)
				return Integer.valueOf(0);
			return r == long.class ? (Object) Long.valueOf(0) : null;
		};
		return Proxy.newProxyInstance(CoverageActionsTest.class.getClassLoader(), new Class[] { type }, h);
	}

	@Test
	public void mergeActionSwitchesCoverageOfViewSolution() throws Exception {
		Bundle bundle = (Bundle) proxy(Bundle.class, "getSymbolicName", Activator.PLUGIN_ID);
		// The context's getBundle returns the bundle proxy, whose symbolic name is the plug-in ID;
		// starting sets the instance getDefault returns next.
		new Activator().start((BundleContext) proxy(BundleContext.class, "getBundle", bundle));
		Activator plugin = Activator.getDefault();

		// the debugger's IDE with one CPU, as an IDE adapter registers it
		final ArrayList<IDE.IIDEEventListener> ideListeners = new ArrayList<IDE.IIDEEventListener>();
		// Every listener the code registers is kept so the test can send IDE events itself;
		// boolean methods answer false, all others null.
		InvocationHandler ideHandler = (p, m, args) -> {
			if (m.getName().equals("addEventListener"))
				ideListeners.add((IDE.IIDEEventListener) args[0]);
			return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
		};
		IDE ide = (IDE) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IDE.class }, ideHandler);
		IDEAdapterManager.registerIDE(ide);
		IDECPU cpu = (IDECPU) proxy(IDECPU.class, "getName", "C28xx_CPU1");
		IDEAdapterManager.setCurrentIDECPU(cpu);
		// The CPU is made current first, then every registered listener hears that a CPU with the
		// same name was added.
		for (IDE.IIDEEventListener l : ideListeners)
			l.onIDEEvent(IDE.EVENT_CPU_ADDED, "C28xx_CPU1");

		// the coverage analysis with the solution that shows the Line Coverage view
		Solution sol = SolutionManager.getDefault().createSolution(new File(tmp.getRoot(), "C28xx_CPU1 - CoverageProfile").getPath());
		((ViewModel) sol.getViewModel()).addView(plugin.lineCoverageViewId, "Line Coverage");
		// Only getSolutions is overridden, so the coverage analysis always reports the one
		// solution built above.
		final CoverageProfile coverage = new CoverageProfile() {
			public Solution[] getSolutions() { return new Solution[] { sol }; }
		};
		// The list holds only the coverage profile, and recontextViews does nothing.
		ProfileAnalysisManager.setProfileProviderList(new IProfileAnalysisProviderList() {
			public IProfileAnalysisProvider[] getProfileProviderList() { return new IProfileAnalysisProvider[] { coverage }; }
			public void recontextViews(IProfileAnalysisProvider p, String sessionName, boolean sessionExists) { }
		});

		plugin.addMenuItems();
		IActionProvider[] providers = DVTActionManager.getDefault().findActionProviders(plugin.lineCoverageViewId);
		// Both providers are registered for the line coverage view id: index 0 offers Show
		// Coverage and index 1 offers Merge.
		assertEquals(2, providers.length);
		assertEquals("Show Coverage", providers[0].getActions(null)[0].getText());
		// The pane's getID returns the line coverage view id, which the Merge action is given when
		// it is asked for its actions.
		IPane pane = (IPane) proxy(IPane.class, "getID", plugin.lineCoverageViewId);
		Action merge = providers[1].getActions(pane)[0];
		merge.run();
		// After running Merge, the profile merges data for C28xx_CPU1 and the action's text
		// changes to "Clear".
		assertTrue(coverage.isMergeData("C28xx_CPU1"));
		assertEquals("Clear", merge.getText());
	}
}
