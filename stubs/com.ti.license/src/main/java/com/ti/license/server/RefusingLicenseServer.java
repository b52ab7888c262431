/*
 * Stand-in for the licence server (not shipped): it refuses every request. No licence, key,
 * setting or date is accepted; the licence-location list is only kept as the text it was given.
 */
package com.ti.license.server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import com.ti.license.ILicenseAction;
import com.ti.license.ILicenseManager;

public class RefusingLicenseServer implements ILicenseManager {

	/** State of a refused request: negative, as for every unlicensed answer. */
	public static final int STATE_REFUSED = -1;

	private static final String REFUSED = "No licence server is available: the licence is refused.";

	private String licenseList = "";
	private String lastError = "";

	/** The answer to every request: refused, no licence type, no evaluation. */
	private static final class Refusal implements ILicenseAction {
		public String getDialogMessage() {
			return REFUSED;
		}

		public int getEvalDuration() {
			return 0;
		}

		public int getEvalExtensionDuration() {
			return 0;
		}

		public String getEvalExtensionURL() {
			return null;
		}

		public String getExtendedMessage() {
			return REFUSED;
		}

		public String getLicenseType() {
			return "";
		}

		public String getRegisterURL() {
			return null;
		}

		public int getState() {
			return STATE_REFUSED;
		}

		public String getStatusMessage() {
			return REFUSED;
		}

		public boolean isLicensed() {
			return false;
		}
	}

	public synchronized ILicenseAction acquireLicense(String version, Map<String, String> properties) {
		lastError = REFUSED;
		return new Refusal();
	}

	public synchronized boolean activateCodeSizeLimitedLicense() {
		lastError = REFUSED;
		return false;
	}

	public synchronized int activateEvaluation() {
		lastError = REFUSED;
		return STATE_REFUSED;
	}

	public synchronized boolean activateFreeLicense() {
		lastError = REFUSED;
		return false;
	}

	public synchronized boolean activateTILicense() {
		lastError = REFUSED;
		return false;
	}

	public String getHostID() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "";
		}
	}

	public synchronized String getLastError() {
		return lastError;
	}

	public boolean isWithinTINetwork() {
		return false;
	}

	public String readDefaultLicenseList() {
		return "";
	}

	public synchronized String readLicenseList() {
		return licenseList;
	}

	public synchronized void writeLicenseList(String licenseList) {
		this.licenseList = licenseList == null ? "" : licenseList;
	}

	public void dispose() {
	}
}
