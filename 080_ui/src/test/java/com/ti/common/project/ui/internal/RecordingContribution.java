/*
 * A test contribution that records, as strings and in order, the calls the page and viewer make on
 * it, and lets the test set its error and user data. Each instance adds itself to the static made
 * list when it is constructed, so the test finds contributions by creation order.
 */
package com.ti.common.project.ui.internal;

import com.ti.common.project.ui.internal.properties.ConfigurationPropertiesPage;
import com.ti.common.project.ui.internal.properties.IConfigurationPropertiesPageContribution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.swt.widgets.Composite;

/** A configuration page contribution of the test: records what the page tells it. */
public class RecordingContribution implements IConfigurationPropertiesPageContribution {
	/**
	 * The list is static and not cleared, so it keeps growing across resets. After a reset with
	 * defaults, two new contributions follow the first two, and index 3 is the second of the new
	 * pair.
	 */
	static final List<RecordingContribution> made = new ArrayList<RecordingContribution>();

	final List<String> calls = new ArrayList<String>();
	String error;
	Map<String, Object> userData;

	public RecordingContribution() {
		made.add(this);
	}

	public void init(ConfigurationPropertiesPage page, IConfiguration configuration) {
		calls.add("init");
	}

	public void initWithDefaults(ConfigurationPropertiesPage page, IConfiguration configuration) {
		calls.add("initWithDefaults");
	}

	public void contributeControls(Composite parent) {
	}

	public void initializeControls() {
	}

	public void handleChange(String property) {
		calls.add("change:" + property);
	}

	@Override
	public void forgetInitialValues_deviceSpecific() {
		calls.add("forgetDevice");
	}

	public String getErrorMessage() {
		return error;
	}

	public String getWarningMessage() {
		return null;
	}

	public String getInfoMessage() {
		return null;
	}

	@Override
	public Map<String, Object> getUserData() {
		return userData;
	}

	/**
	 * Always reporting trivial changes sends saving down the trivial path, where
	 * saveTrivialModifications returning false means no build info save follows.
	 */
	public boolean areAllModificationsTrivial() {
		return true;
	}

	public boolean saveTrivialModifications() {
		return false;
	}

	public void saveCustomModifications() {
	}

	public void dispose() {
		calls.add("dispose");
	}

	static Map<String, Object> data(String key, Object value) {
		return Collections.singletonMap(key, value);
	}
}
