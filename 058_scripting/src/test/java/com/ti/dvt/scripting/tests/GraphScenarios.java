package com.ti.dvt.scripting.tests;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.scripting.DvtViewFactory;
import com.ti.dvt.scripting.views.GraphView;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Scenarios of the graph service, run in the workbench as a script of the console runs them: off
 * the display thread, through the dvt object's view factory.
 */
public class GraphScenarios {

	/**
	 * With a CPU being debugged whose memory holds 5, 12, 7, 0 at 0x100, opens a Single Time
	 * graph of those four words from a property file and reads back what the graph shows.
	 *
	 * @return the view's class, the Y values of its channel and its visible Y range
	 */
	public static String openSingleTimeGraph() throws Exception {
		// These are the words readMemory hands out, in address order.
		final int[] memory = { 5, 12, 7, 0 };
		// This proxy is the debugged CPU. evaluate decodes the expression into args[1][0] (for
		// example "0x100" becomes 256) and returns 0. readMemory copies at most as many words as
		// the caller's buffer holds.
		IDEAdapterManager.setCurrentIDECPU((IDECPU) Proxy.newProxyInstance(IDECPU.class.getClassLoader(),
				new Class<?>[] { IDECPU.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("evaluate")) { //$NON-NLS-1$
							((long[]) args[1])[0] = Long.decode((String) args[0]);
							return 0;
						}
						if (method.getName().equals("readMemory")) { //$NON-NLS-1$
							System.arraycopy(memory, 0, (int[]) args[3], 0, Math.min(memory.length, ((int[]) args[3]).length));
							return 0;
						}
						return null;
					}
				}));
		try {
			File properties = File.createTempFile("graph", ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			// The temporary file is removed when the JVM exits.
			properties.deleteOnExit();
			FileWriter writer = new FileWriter(properties);
			// The block size of 4 matches memory.length, so the graph asks for exactly the four
			// words.
			writer.write("StartAddress1Expr=0x100\nBlockSize1=4\nDspDataType=32 bit signed integer\n"); //$NON-NLS-1$
			writer.close();

			// The active page must be read on the display thread. This scenario runs off it, so
			// the page is carried out through a one-element array.
			final IWorkbenchPage[] page = new IWorkbenchPage[1];
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					page[0] = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
				}
			});
			DvtViewFactory factory = new DvtViewFactory();
			// The part is opened on that page; the mode argument is 0.
			IViewPart part = factory.createPlatformViewPart(page[0], "Single Time", properties.getPath(), 0); //$NON-NLS-1$
			GraphView graph = (GraphView) factory.createView(part, "Single Time", null, null); //$NON-NLS-1$
			graph.enableGraphTesting();
			// The graph fills asynchronously, so this polls every 100 ms for up to 10 s until all
			// four values arrive.
			long end = System.currentTimeMillis() + 10000;
			while ((graph.getDataY() == null || graph.getDataY()[0].length < memory.length) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			return graph.getClass().getSimpleName() + " " + Arrays.toString(graph.getDataY()[0]) + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ graph.getVisibleStartY() + ".." + graph.getVisibleEndY(); //$NON-NLS-1$
		} finally {
			// The current CPU is cleared even on failure, so later scenarios don't see the proxy.
			IDEAdapterManager.setCurrentIDECPU(null);
		}
	}
}
