package com.ti.dvt.via.plugin.ccs;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.views.core.ImagePane;

/**
 * Refresh at probe points: a probe-point hit on the CPU refreshes the image pane, and the end of
 * that refresh (only that one) lets the CPU run on. Needs a display (Xvfb); the CPU stands in
 * for the debugger's.
 */
public class ProbePointRefreshTest {

	private static void pump(Display display) {
		// Ten rounds, because handling one redraw can queue further events.
		for (int i = 0; i < 10; i++) {
			while (display.readAndDispatch()) {
				// run the queued redraws
			}
		}
	}

	@Test
	public void endOfRefreshAfterHitTellsCpuOnce() {
		final AtomicInteger endRefreshes = new AtomicInteger();
		// Every call returns null, so only methods returning void or an object may reach this
		// proxy; a primitive return type would throw.
		IDECPU cpu = (IDECPU) Proxy.newProxyInstance(IDECPU.class.getClassLoader(), new Class<?>[] { IDECPU.class },
				(proxy, method, args) -> {
					if (method.getName().equals("probePointEndRefresh"))
						endRefreshes.incrementAndGet();
					return null;
				});
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			ImagePane pane = new ImagePane();
			pane.createControl(shell);
			EndRefreshListener endRefresh = new EndRefreshListener(cpu);
			pane.registerEndRefreshListener(endRefresh);
			ProbePointListener probe = new ProbePointListener(pane, endRefresh);
			pump(display);

			// Marks the hit first, so that only the next refresh ends it.
			probe.onIDECPUProbeHit();
			pane.refresh();
			pump(display);
			assertEquals(1, endRefreshes.get());

			// A refresh without a hit must not tell the CPU again, so the count stays at 1.
			pane.refresh();
			pump(display);
			assertEquals(1, endRefreshes.get());
		} finally {
			shell.dispose();
		}
	}
}
