/*
 * Calls createGraphPane directly, without opening a view, against a proxy CPU set as the current
 * one; after each test the current CPU is reset so later tests find none.
 */
package com.ti.dvt.graph.visualization.actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.views.core.GraphPane;

/**
 * A memory graph: its property file says where the block is, the memory reader reads it from the
 * debugged CPU (here a device of four words) and the graph pane shows the samples.
 */
public class GraphActionTest {

	/**
	 * The words every read returns; the largest, 12, is where the visible y range should end.
	 */
	private static final int[] DEVICE_MEMORY = { 5, 12, 7, 0 };

	@After
	public void noCpu() {
		IDEAdapterManager.setCurrentIDECPU(null);
	}

	private static IDECPU device() {
		return (IDECPU) Proxy.newProxyInstance(IDECPU.class.getClassLoader(), new Class<?>[] { IDECPU.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						// The proxy resolves an address expression by decoding its text as a
						// number, so "0x100" gives 256, written into the caller's result array.
						if (method.getName().equals("evaluate")) {
							((long[]) args[1])[0] = Long.decode((String) args[0]);
							return 0;
						}
						if (method.getName().equals("readMemory")) {
							// A read fills the caller's buffer from its start with the device
							// words, up to the shorter length, whatever address is asked.
							int[] buffer = (int[]) args[3];
							System.arraycopy(DEVICE_MEMORY, 0, buffer, 0, Math.min(buffer.length, DEVICE_MEMORY.length));
							return 0;
						}
						return null;
					}
				});
	}

	@Test
	public void singleTimeGraphShowsTheBlockOfTargetMemory() throws Exception {
		IDEAdapterManager.setCurrentIDECPU(device());
		Properties properties = new Properties();
		properties.setProperty("StartAddress1Expr", "0x100");
		properties.setProperty("BlockSize1", "4");
		properties.setProperty("DspDataType", "32 bit signed integer");

		GraphPane pane = new SingleTimeFrequencyGraphAction().createGraphPane(properties);
		// The first read runs while the pane is built, but the samples may reach the pane later,
		// so the loop polls for four of them and fails after ten seconds.
		pane.setTestEnabled(true);
		long deadline = System.currentTimeMillis() + 10000;
		double[][] yData;
		while ((yData = (double[][]) pane.getTestableProperties().get("yData")) == null || yData.length == 0 || yData[0].length < 4) {
			if (System.currentTimeMillis() > deadline)
				fail("the graph got no data");
			Thread.sleep(50);
		}
		assertArrayEquals(new double[] { 5, 12, 7, 0 }, ((double[][]) pane.getTestableProperties().get("yData"))[0], 0);
		// Samples are plotted against their index, 0 to 3.
		assertArrayEquals(new double[] { 0, 1, 2, 3 }, ((double[][]) pane.getTestableProperties().get("xData"))[0], 0);
		assertEquals(12.0, pane.getTestableProperties().get("yVisibleEnd"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownPropertyIsRefused() throws Exception {
		IDEAdapterManager.setCurrentIDECPU(device());
		Properties properties = new Properties();
		// The key misspells StartAddress1Expr, so neither reader nor decoder has a setter for it
		// and createGraphPane refuses it.
		properties.setProperty("StartAdress1Expr", "0x100");
		new FFTMagnitudeGraphAction().createGraphPane(properties);
	}
}
