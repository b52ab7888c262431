package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IDisposable;

import java.util.ArrayList;

/*
 * The bind to $ports.base_names. The names are short names.
 * Creates a thread that monitors the list of ports on the machine. When ports change the value is set.
 * The list of the real (driver assigned) port names is written in $ports.names.
 * Status is always null. If possible an alternative would be add error status on the $ports.active.
 */

public class PortBaseNamesBind extends StreamBaseValueBind implements IDisposable {
	/**
	 * Poll period in milliseconds.
	 */
	static int PORTS_UPDATE_INTERVAL = 2000;
	Thread updateThread;
	boolean disposed = false;

	public PortBaseNamesBind(StreamModel model) {
		super(model);

		updateThread = new Thread(new Runnable() {
			public void run() {
				while (!disposed) {
					try {
						// An interrupt only shortens the wait; the loop keeps running until
						// disposed.
						Thread.sleep(PORTS_UPDATE_INTERVAL);
					} catch (InterruptedException e) {
						// no problem
					}
					// The list is applied on the realm through asyncExec, not on this polling
					// thread.
					getModel().getBackplane().getRealm().asyncExec(new Runnable() {

						public void run() {
							updateList();
						}
					});
				}
			}
		});
		// The first list is loaded synchronously, so the value exists before the first poll.
		updateList();
		updateThread.start();
	}

	private void updateList() {
		// Also stops updates that were already queued on the realm when dispose ran.
		if (!disposed) {
			ArrayList<String> ports = ComManager.getPorts();

			setValue(ports, null);
		}
	}

	public void dispose() {
		// Only sets the flag; the thread ends after its current sleep.
		disposed = true;
	}

}
