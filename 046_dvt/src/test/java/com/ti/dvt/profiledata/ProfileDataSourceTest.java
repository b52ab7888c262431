/*
 * Fakes the debugger's profile data server and the application with lambdas, stubs and reflection
 * proxies, registers them, then places a ProfileDataSource in a DataModel. Setting the DSP task
 * and the data type makes the source open the data set, which the server lambda records. The test
 * then calls the status callbacks the source registered with status 2. It polls the output format,
 * because the fields may appear later. The two server columns, SourcePC as u32 and cycles as u64,
 * must end up as a UInteger field and a ULong field named cycle.CPU.
 */
package com.ti.dvt.profiledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IProfDataServer;
import com.ti.debug.engine.IProfProperties;
import com.ti.debug.engine.IProfStreamableData;
import com.ti.debug.engine.events.data.IProfStreamableDatatypeEventData;
import com.ti.debug.engine.events.types.INumberEvent;
import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.IObjectEventCallback;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.framework.IDisposable;
import com.ti.dvt.ccstudioideadapter.CCStudioIDEAdapter;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.ideadapter.IDECPUProfileMetaData;

/**
 * The profile data source opens the server's profile data of a CPU; when the server says the
 * data is ready (status 2), its output gets one field a column the server describes, cycle
 * counts named cycle.CPU.
 */
public class ProfileDataSourceTest {

	/**
	 * Keeps the callbacks given to addListener so the test can call them directly; listener-style
	 * registrations are ignored.
	 */
	static class ObjectEvent implements IObjectEvent<Object> {
		final ArrayList<IObjectEventCallback> callbacks = new ArrayList<IObjectEventCallback>();
		public void addIObjectEventListener(IObjectEventListener<? super Object> l) { }
		public void removeIObjectEventListener(IObjectEventListener<? super Object> l) { }
		public void addListener(IObjectEventCallback c) { callbacks.add(c); }
		public void removeListener(IObjectEventCallback c) { callbacks.remove(c); }
	}

	/**
	 * Carries the new status to the source; being IDisposable lets the receiver dispose of it,
	 * which the disposed flag records.
	 */
	static class StatusChange implements IProfStreamableDatatypeEventData, IDisposable {
		final int status;
		boolean disposed;
		StatusChange(int status) { this.status = status; }
		public int getNewStatus() { return status; }
		public void dispose() { disposed = true; }
		public boolean isDisposed() { return disposed; }
	}

	@Test
	public void readyDataGetsFieldsOfServerColumns() throws Exception {
		System.setProperty("scripting", "true");
		final ObjectEvent changed = new ObjectEvent();
		// Only hashCode gets a value (1); every other call, including listener registration,
		// returns null, so appended data is never announced.
		final INumberEvent appended = (INumberEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { INumberEvent.class }, (p, m, args) -> m.getName().equals("hashCode") ? Integer.valueOf(1) : null);
		// Key and page are ignored; every request returns the same two columns, each a name and a
		// type string.
		final IProfProperties columns = (key, page) -> new IProfProperties.PropertyKeyValuePair[] {
				new IProfProperties.PropertyKeyValuePair("SourcePC", "u32"),
				new IProfProperties.PropertyKeyValuePair("cycles", "u64") };
		final IProfStreamableData data = new IProfStreamableData() {
			public IProfProperties getDataTypeProperties() { return columns; }
			public INumberEvent onDataAppended() { return appended; }
			public IObjectEvent onStatusChanged() { return changed; }
			public IObjectEvent onStatusChanging() { return new ObjectEvent(); }
			// Reports 0 for every read, so no data rows ever reach the source.
			public long readBuffer(int index, long[][] longss) { return 0; }
		};
		// A one-element array lets the server lambda store what it was asked to open, since a
		// lambda cannot assign a local variable.
		final String[] opened = new String[1];
		final IProfDataServer server = (dataSet, type, page) -> {
			// Data set and type are joined by a space; with task C64XP_0 and type pc_cycles this
			// gives "cds@/C64XP_0 pc_cycles".
			opened[0] = dataSet + " " + type;
			return data;
		};
		IApplication app = (IApplication) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IApplication.class },
				(p, m, args) -> m.getName().equals("getProfileDataServer") ? server : null);
		CCStudioIDEAdapter.applicationCreated(app);

		ProfileDataSource source = new ProfileDataSource(new IDECPUProfileMetaData(null));
		DataModel dm = new DataModel();
		dm.addSource(source);
		dm.configureProcessor(null);
		// By the time both setters have run, the source has opened the data; the assertion below
		// checks what was opened.
		source.setDspTask("C64XP_0");
		source.setProfileDataType("pc_cycles");
		assertEquals("cds@/C64XP_0 pc_cycles", opened[0]);

		// Every callback the source registered on the status-changed event receives status 2.
		for (IObjectEventCallback c : changed.callbacks)
			c.onEvent(new StatusChange(2));
		IChannelDescriptor fmt = source.getOutput(0).getFormat();
		// Waits at most 100 × 50 ms, about 5 seconds, for both fields to appear.
		for (int i = 0; i < 100 && fmt.fieldCount() < 2; i++) {
			Thread.sleep(50);
			fmt = source.getOutput(0).getFormat();
		}
		assertEquals(2, fmt.fieldCount());
		// findField gives the field's index in a new record, whose element type shows how the
		// column's type string was mapped.
		assertTrue(fmt.createRecord()[fmt.findField("SourcePC")] instanceof UInteger);
		assertTrue(fmt.createRecord()[fmt.findField("cycle.CPU")] instanceof ULong);
		CCStudioIDEAdapter.applicationEnding(app);
	}
}
