/*
 * Two tests of the profile-analysis manager. The first saves a solution template under a temporary
 * install folder, puts a one-provider list into the manager through setProfileProviderList, and
 * hands file metadata of type function_statistics to the manager's first profile provider. It then
 * polls that provider's solution buffer until the CSV rows arrive. The second registers a proxy
 * IDE and checks that the manager is added as its listener and is removed again on unregistering.
 */
package com.ti.dvt.profileanalysismanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ti.dvt.datamodel.core.CSVFileReader;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;
import com.ti.dvt.profileanalysisprovider.AbstractProfileAnalysisProvider;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

/**
 * Profile data saved to a file reaches the provider that supports its collection type: the
 * provider's solution (from the tools' install folder) opens for the file and runs over it.
 */
public class ProfileAnalysisManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A provider of function statistics, as providers are contributed. */
	static class FunctionProfile extends AbstractProfileAnalysisProvider {
		/**
		 * Matches the collection type set on the metadata below; the test relies on this match for
		 * the data file to reach this provider.
		 */
		public String[] getSupportedDataTypes() { return new String[] { "function_statistics" }; }
		public String getMenu() { return "Function Profile"; }
		/**
		 * A relative path; the test saves its template as dvt/profile under the folder it sets as
		 * com.ti.dvt.install.
		 */
		public String[] getSolutionFilePaths() { return new String[] { "profile.sol" }; }
		public IDataProcessor[] getDataBuffers(Solution solution) { return null; }
		public String[] getDataBufferExportName(Solution solution) { return null; }
		public String[] getSolutionView() { return new String[0]; }
		public boolean capableMultiViews() { return false; }
		public String[] getViewAction(Solution solution, String solutionView, int type) { return null; }
		public boolean getAction(Solution solution, String solutionView, String action) { return false; }
		public void setAction(Solution solution, String solutionView, String action, boolean bEnable) { }
		public void configureLive(IDECPUProfileMetaData metaData) { }
		public boolean isProfilingComplete(String sessionName) { return true; }
		public boolean isMergeData(String sessionName) { return false; }
		public void setMergeData(String sessionName, boolean mergeData) { }

		/**
		 * Each solution opened for the data file gets its reader pointed at that file and is then
		 * reconfigured, so the new file name is applied before the test reads the buffer.
		 */
		public void configureFile(IDECPUProfileMetaData metaData) {
			for (Solution s : getSolutions(metaData.getProfileDataFileName())) {
				((CSVFileReader) s.getDataModel().findProcessorByName("reader")).setFileName(metaData.getProfileDataFileName());
				s.reconfigure();
			}
		}
	}

	@Test
	public void fileProfileDataRunsProviderSolution() throws Exception {
		// Both properties are set before any solution is looked up, because the solution paths
		// depend on the install folder.
		System.setProperty("scripting", "true");
		System.setProperty("com.ti.dvt.install", tmp.getRoot().getPath());
		File dvt = new File(tmp.getRoot(), "dvt");
		dvt.mkdirs();
		Solution template = new Solution();
		template.init(new File(dvt, "profile").getPath());
		// The template is a reader feeding an unlimited buffer named functions; configureFile and
		// the assertions look up these two names.
		template.createDP(CSVFileReader.class, null, 0, "reader", false);
		template.createDP(UnlimitedBuffer.class, template.getDataModel().findProcessorByName("reader"), 0, "functions", false);
		template.save();
		File data = tmp.newFile("run1.csv");
		// One header line and two data rows, so the buffer should end with two records and filter
		// second.
		Files.write(data.toPath(), "Function,Cycles:ulong\nmain,100\nfilter,40\n".getBytes());

		final FunctionProfile provider = new FunctionProfile();
		// The manager's provider list is static state, and replacing it here means the manager
		// sees only this provider.
		ProfileAnalysisManager.setProfileProviderList(new IProfileAnalysisProviderList() {
			public IProfileAnalysisProvider[] getProfileProviderList() { return new IProfileAnalysisProvider[] { provider }; }
			public void recontextViews(IProfileAnalysisProvider p, String sessionName, boolean sessionExists) { }
		});
		IDECPUProfileMetaData metaData = new IDECPUProfileMetaData(null);
		metaData.setCollectionType("function_statistics");
		metaData.setProfileDataFileName(data.getPath());
		metaData.setEnabled(true);
		ProfileAnalysisManager.get().getProfileProviders()[0].setProfileMetaData(metaData);

		// Solutions are looked up by the data file path, the same string that configureFile used.
		Solution[] solutions = provider.getSolutions(data.getPath());
		assertEquals(1, solutions.length);
		IBuffer functions = (IBuffer) solutions[0].getDataModel().findProcessorByName("functions");
		// Rows arrive asynchronously, so the test polls up to 100 times at 50 ms, about 5 seconds,
		// and stops once both rows are in.
		for (int i = 0; i < 100 && functions.count() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, functions.count());
		// Row 1, field 0 is the Function column of the second data row.
		assertEquals("filter", functions.getField(1, 0).toString());
	}

	@Test
	public void listensToTheCurrentIDEOnly() {
		final ArrayList<Object> listeners = new ArrayList<Object>();
		IDE ide = (IDE) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IDE.class }, (proxy, method, args) -> {
			if (method.getName().equals("addEventListener"))
				listeners.add(args[0]);
			else if (method.getName().equals("removeEventListener"))
				listeners.remove(args[0]);
			// A boolean method otherwise gets false, so equals is answered by identity to let the
			// IDE match itself.
			if (method.getName().equals("equals"))
				return proxy == args[0];
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		});
		ProfileAnalysisManager manager = ProfileAnalysisManager.get();
		IDEAdapterManager.registerIDE(ide);
		// The manager created by get() becomes a listener of the newly registered IDE.
		assertTrue(listeners.contains(manager));
		IDEAdapterManager.unregisterIDE(ide);
		// Unregistering removes that listener, which leaves the list empty.
		assertTrue(listeners.isEmpty());
	}
}
