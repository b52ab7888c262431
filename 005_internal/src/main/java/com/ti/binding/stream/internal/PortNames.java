package com.ti.binding.stream.internal;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;
import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.Platform;

/*
 * The bind to $ports.names.
 * Value is a "real" names for ports under Windows. It is calculated from base names (short) using
 * registry information and the specified filter. It has a ploatform specific implementation.
 * - under Windows it creates connection between the friendly name of the USB device and base name.
 *   This connection is needed to retrieve this device base name to be able to open the device later.
 * - under other systems the base names are used as they are.
 * 
 * The status is taken from the first dependent bind that has one.
 */

public class PortNames extends AbstractBindValue {
	static final String PORT_NAME = "_PORT_NAME_";

	/**
	 * Regex matching any text that contains "(" + name + ")". \Q and \E keep the parentheses
	 * literal. With base name COM3 it matches "USB Serial Port (COM3)".
	 */
	static final String PORT_NAME_SUFFIX = ".*\\Q(\\E" + PORT_NAME + "\\Q)\\E.*";

	/**
	 * Order matters: the INDEX_ constants and the status priority in updateStatus follow this
	 * array.
	 */
	static final String[] DEP_BIND_NAMES = { "$ports.match_pattern", "$ports.base_names" };

	static final int INDEX_PATTERN = 0;
	static final int INDEX_BASE_NAMES = 1;

	AbstractBindDependent fParentBinds;

	/**
	 * Both caches are rebuilt on every recompute, so only the current ports resolve.
	 */
	HashMap<String, String> mruDriverAssignedToBaseNames = new HashMap<String, String>();

	HashMap<String, String> mruBaseToDriverAssignedNames = new HashMap<String, String>();

	public PortNames(StreamModel model) {
		super(model);

		ArrayList<IBindValue> depBindsList = new ArrayList<IBindValue>();
		for (int i = 0; i < DEP_BIND_NAMES.length; i++) {
			depBindsList.add((IBindValue) model.getBinding(DEP_BIND_NAMES[i]));
		}
		IBindValue[] depBinds = depBindsList.toArray(new IBindValue[0]);

		fParentBinds = new AbstractBindDependent(depBinds) {

			@Override
			public void onStatusChanged(
					int index,
					IStatus status) {
				onDependantChanged();
			}

			@Override
			public void onValueChanged(
					int index,
					IFinished callback) {
				onDependantChanged();

				if (callback != null) {
					callback.done(null);
				}
			}
		};

		onDependantChanged();
	}

	void onDependantChanged() {
		String pattern = (String) fParentBinds.fBinds[INDEX_PATTERN].getValue();
		// fBinds[1] is the base-names bind (INDEX_BASE_NAMES).
		@SuppressWarnings("unchecked")
		ArrayList<String> rowNames = (ArrayList<String>) fParentBinds.fBinds[1].getValue();

		ArrayList<String> driverAssignedNames = null;

		if ("win32".equals(Platform.getOS())) {
			// under windows we get actual names from the driver
			driverAssignedNames = getDriverAssginedNames(rowNames, pattern);
		} else {
			// under other OS we expect the names to be already ready for use
			// we have to fill-in in ther caches
			fillCacheFromBaseNames(rowNames);
			driverAssignedNames = rowNames;
		}

		// Status is set before the value.
		updateStatus();
		setValue(driverAssignedNames, null);
	}

	/**
	 * The first non-null status in DEP_BIND_NAMES order wins, so the pattern bind's status
	 * outranks that of the base names.
	 */
	void updateStatus() {
		IStatus status = null;
		for (int i = 0; i < DEP_BIND_NAMES.length; i++) {
			IStatus depStatus = fParentBinds.fBinds[i].getStatus();
			if (depStatus != null) {
				status = depStatus;
				break;
			}
		}

		setStatus(status);
	}

	// method to extract from registry information about available serial ports
	ArrayList<String> getDriverAssginedNames(
			ArrayList<String> shortNames,
			String pattern) {
		mruDriverAssignedToBaseNames = new HashMap<>();
		mruBaseToDriverAssignedNames = new HashMap<>();
		ArrayList<String> all = new ArrayList<String>();

		// Enumerate USB and FTDIBUS node to check all USB devices
		final String[] ROOT_KEY = { "USB", "FTDIBUS" };
		String key;
		for (String root : ROOT_KEY) {
			// Each root is read separately, so a missing or unreadable root leaves the names from
			// the other root in place.
			try {
				key = "SYSTEM\\CurrentControlSet\\Enum\\" + root;
				for (String top : Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE, key)) {
					for (String sub : Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE, key + "\\" + top)) {
						String subFull = key + "\\" + top + "\\" + sub;
						if (Advapi32Util.registryValueExists(WinReg.HKEY_LOCAL_MACHINE, subFull, "FriendlyName")) {
							String f = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE, subFull, "FriendlyName");
							// Empty friendly names are skipped.
							if (f != null && f.length() > 0) {
								all.add(f);
							}
						}
					}
				}
			} catch (Throwable e1) {
				// ignore, this root cannot be read
			}
		}

		// With no pattern, any friendly name containing "(base name)" matches, and a base name
		// with no match is kept as it is.
		String patternRow = pattern;

		// Build the match pattern
		if (pattern == null || pattern.length() == 0) {
			pattern = PORT_NAME_SUFFIX;
			patternRow = ".*";
		} else {
			// A custom pattern without _PORT_NAME_ gets the suffix appended. For example, "USB.*"
			// becomes "USB.*.*\Q(\E_PORT_NAME_\Q)\E.*".
			if (!pattern.contains(PORT_NAME)) {
				// by default we insert "(_PORT_NAME_)" into the pattern for
				// search of port name
				pattern = pattern + PORT_NAME_SUFFIX;
			}
		}

		// now we put the base name in the pattern to find working driver
		// assigned name
		ArrayList<String> ret = new ArrayList<String>();
		for (String shortName : shortNames) {
			String p = pattern.replace(PORT_NAME, shortName);
			// dsName ends as the first friendly name matching p in registry enumeration order.
			// Otherwise it is the base name itself if that matches the pattern as given, otherwise
			// null.
			String dsName = null;
			for (String fn : all) {
				if (fn.matches(p)) {
					dsName = fn;
					break;
				}
			}

			// if not found try with row names
			if (dsName == null && shortName.matches(patternRow)) {
				dsName = shortName;
			}

			// Base names with no match are left out of both the list and the caches.
			if (dsName != null) {
				ret.add(dsName);
				// and add to caches
				mruDriverAssignedToBaseNames.put(dsName, shortName);
				mruBaseToDriverAssignedNames.put(shortName, dsName);
			}
		}
		return ret;

	}

	// method to get driver assigned port name from base name
	public String BaseToDriverAssginedName(String baseName) {
		// Returns null for names that are not in the last computed caches.
		return mruBaseToDriverAssignedNames.get(baseName);
	}

	// method to get base port name from driver assigned name
	public String DriverAssginedToBaseName(String driverAssginedName) {
		return mruDriverAssignedToBaseNames.get(driverAssginedName);
	}

	// fill-in the name caches from an array of short names
	void fillCacheFromBaseNames(ArrayList<String> shortNames) {
		// Identity mapping, so both lookups return the name itself on non-Windows systems.
		mruDriverAssignedToBaseNames = new HashMap<>();
		mruBaseToDriverAssignedNames = new HashMap<>();
		for (String s : shortNames) {
			mruDriverAssignedToBaseNames.put(s, s);
			mruBaseToDriverAssignedNames.put(s, s);
		}
	}
}
