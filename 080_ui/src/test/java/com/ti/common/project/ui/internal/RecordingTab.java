/*
 * A CDT build property tab for tests that records create, ok and defaults as its page calls
 * createControls, performOK and performDefaults; each instance registers itself in the static made
 * list.
 */
package com.ti.common.project.ui.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.ui.properties.BuildPropertyTab;
import org.eclipse.swt.widgets.Composite;

/** A build property tab of the test: records what its page tells it. */
public class RecordingTab extends BuildPropertyTab {
	static final List<RecordingTab> made = new ArrayList<RecordingTab>();

	final List<String> calls = new ArrayList<String>();

	public RecordingTab() {
		made.add(this);
	}

	@Override
	protected void createControls(Composite parent) {
		// The superclass builds its controls first, and the call is recorded afterwards.
		super.createControls(parent);
		calls.add("create");
	}

	@Override
	protected void performOK() {
		calls.add("ok");
	}

	@Override
	protected void performDefaults() {
		calls.add("defaults");
	}
}
