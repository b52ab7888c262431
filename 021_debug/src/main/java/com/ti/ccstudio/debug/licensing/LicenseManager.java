package com.ti.ccstudio.debug.licensing;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.server.LicenseEngineFactory;
import com.ti.ccstudio.system.setup.ProcessorID;
import com.ti.license.ILicenseAction;
import com.ti.license.ILicenseManager;

import isus.IInstrumentationMgr;
import isus.IUSAgent;
import isus.InstrumentationMgr;
import isus.USAgent;
import isus.UpdateServiceException;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Singleton service which manages Code Composer Studio licenses by delegating
 * to a license engine, and notifies registered listeners of license changes.
 * It also collects usage data.
 */
public class LicenseManager {
    private static final String productCode = "<PRODUCT_CODE>";
    private static final String productVersion = "6.0";
    /**
     * The license version requested from the engine is the product version, so changing
     * productVersion also changes what acquireLicense asks for.
     */
    private static final String LICENSE_VERSION = productVersion;

    /** Global singleton on which to register listeners. */
    public static final LicenseManager INSTANCE = new LicenseManager();

    /** Repository for all license change listeners. */
    private final ListenerList listeners = new ListenerList();

    /**
     * Declared private to enforce the singleton pattern. Use the INSTANCE field
     * instead.
     */
    private LicenseManager() {
    }

    /**
     * Creates an <code>ILicenseManager</code> implementation which this class
     * will delegate the majority of its functionality to.
     */
    private ILicenseManager createDelegate() throws Exception {
        // A fresh delegate is created for every public call and disposed in that call's finally
        // block; none is kept between calls.
        ILicenseManager dlgt = LicenseEngineFactory.createInstance();
        return dlgt;
    }

    /**
     * Adds the given listener to the list of listeners to be notified when a
     * change in the status of an acquired license occurs.
     * 
     * @param listener
     *            The listener to be added.
     */
    public void addLicenseChangeListener(ILicenseChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes the specified listener if it was present in the list of
     * registered listeners.
     * 
     * @param listener
     *            The listener to be removed.
     */
    public void removeLicenseChangeListener(ILicenseChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Acquires a license from the license manager service. This call will
     * block until an action object can be returned or the operation is
     * cancelled.
     * <p>
     * Once an action object is obtained, all registered instances of
     * <code>ILicenseChangeListener</code> will be notified of the change.
     * 
     * @param deviceProps
     *            A properties map identifying the device(s) to acquire a
     *            license for.
     * @param monitor
     *            A progress monitor which may be used by the method for
     *            cancellation and updating its progress. A license check
     *            typically consists of no more than two ticks of work.
     * @return An action object describing the resulting license.
     */
    public ILicenseAction acquireLicense(Map<String, String> deviceProps, IProgressMonitor monitor) {
        ILicenseManager dlgt = null;
        // Two ticks: one for creating the delegate, one for the engine call.
        monitor.beginTask("Acquiring license...", 2);
        try {
            dlgt = createDelegate();
            monitor.worked(1);
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            // Cancellation cannot interrupt this call; it is only checked once the call returns,
            // so a cancelled request may still have acquired a license.
            ILicenseAction action = dlgt.acquireLicense(LICENSE_VERSION, deviceProps);
            monitor.worked(1);
            if (monitor.isCanceled()) {
                // Throwing here skips the listener notification, so listeners never hear of a
                // license acquired after cancellation.
                throw new OperationCanceledException();
            }

            // Whether the license is valid is not known here, so all
            // listeners are notified of a change.
            fireLicenseChangeEvent(action);

            return action;
        } catch (Exception x) {
            // OperationCanceledException is a RuntimeException, so cancellation is caught here too
            // and reported as a null return, the same as a failure.
            CCSDebugPlugin.log(null, x);
            return null;
        } finally {
            // The delegate is null when createDelegate itself threw, so there is nothing to
            // dispose.
            if (dlgt != null) {
                dlgt.dispose();
            }
            monitor.done();
        }
    }

    /**
     * Activates an evaluation license. This call will block until a result
     * can be returned or the operation is cancelled.
     * 
     * @param monitor
     *            A progress monitor which may be used by the method for
     *            cancellation and updating its progress. A license check
     *            typically consists of no more than two ticks of work.
     * @return -1 upon failure.
     */
    public int activateEvaluation(IProgressMonitor monitor) {
        ILicenseManager dlgt = null;
        monitor.beginTask("Activating evaluation license...", 2);
        try {
            dlgt = createDelegate();
            monitor.worked(1);
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            int retVal = dlgt.activateEvaluation();
            monitor.worked(1);

            return retVal;
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);
            // Cancellation and failure both end here and give -1.
            return -1;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
            monitor.done();
        }
    }

    /**
     * Activates a free license. This call will block until a result can be
     * returned or the operation is cancelled.
     * 
     * @param monitor
     *            A progress monitor which may be used by the method for
     *            cancellation and updating its progress. A license check
     *            typically consists of no more than two ticks of work.
     * @return true upon successful activation of the license.
     */
    public boolean activateFreeLicense(IProgressMonitor monitor) {
        ILicenseManager dlgt = null;
        // This task label is the same as the one used for the evaluation license.
        monitor.beginTask("Activating evaluation license...", 2);
        try {
            dlgt = createDelegate();
            monitor.worked(1);
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            boolean retVal = dlgt.activateFreeLicense();
            monitor.worked(1);

            return retVal;
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);
            return false;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
            monitor.done();
        }
    }

    /**
     * Activates a code size limited license. This call will block until a
     * result can be returned or the operation is cancelled.
     * 
     * @param monitor
     *            A progress monitor which may be used by the method for
     *            cancellation and updating its progress. A license check
     *            typically consists of no more than two ticks of work.
     * @return true upon successful activation of the license.
     */
    public boolean activateCodeSizeLimitedLicense(IProgressMonitor monitor) {
        ILicenseManager dlgt = null;
        monitor.beginTask("Activating code size limited license...", 2);
        try {
            dlgt = createDelegate();
            monitor.worked(1);
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            boolean retVal = dlgt.activateCodeSizeLimitedLicense();
            monitor.worked(1);

            return retVal;
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);
            return false;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
            monitor.done();
        }
    }

    /**
     * Activates a Texas Instruments license. This call will block until a
     * result can be returned or the operation is cancelled.
     * 
     * @param monitor
     *            A progress monitor which may be used by the method for
     *            cancellation and updating its progress. A license check
     *            typically consists of no more than two ticks of work.
     * @return true upon successful activation of the license.
     */
    public boolean activateTILicense(IProgressMonitor monitor) {
        ILicenseManager dlgt = null;
        monitor.beginTask("Activating evaluation license...", 2);
        try {
            dlgt = createDelegate();
            monitor.worked(1);
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            boolean retVal = dlgt.activateTILicense();
            monitor.worked(1);

            return retVal;
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);
            return false;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
            monitor.done();
        }
    }

    /**
     * Prepends a license location to the list of stored user license
     * locations, separated by the platform path separator.
     */
    public void addLicenseLocation(String location, IProgressMonitor monitor) {
        ILicenseManager dlgt = null;
        // Three ticks: create the delegate, read the list, write the list.
        monitor.beginTask("", 3);
        try {
            dlgt = createDelegate();
            monitor.worked(1);
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            String value = dlgt.readLicenseList();
            monitor.worked(1);
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            // The new location goes first. If the stored list is empty the result ends with a
            // trailing separator, and a null list gives the text "null" after it.
            value = location + File.pathSeparator + value;
            dlgt.writeLicenseList(value);
            monitor.worked(1);
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);
            return;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
            monitor.done();
        }
    }

    /**
     * Replaces the stored user license locations with the given ones.
     */
    public void updateLicenseLocation(String[] locations, IProgressMonitor monitor) {
        ILicenseManager dlgt = null;
        // Three ticks are declared but only two are reported; monitor.done() in finally completes
        // the task.
        monitor.beginTask("", 3);
        try {
            dlgt = createDelegate();
            monitor.worked(1);
            if (monitor.isCanceled()) {
                throw new OperationCanceledException();
            }

            String value = "";
            int numSet = 0;
            for (String loc:locations) {
                // A separator goes before every entry except the first, so {"a","b"} becomes "a" +
                // pathSeparator + "b" and an empty array writes "".
                if (numSet++ > 0) {
                    value += File.pathSeparator;
                }
                value += loc;
            }

            dlgt.writeLicenseList(value);
            monitor.worked(1);
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);
            return;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
            monitor.done();
        }
    }

    /**
     * Returns an array of all servers used for acquiring a license on this
     * machine.
     */
    public String[] getLicenseList() {
        ILicenseManager dlgt = null;

        try {
            dlgt = createDelegate();
            String value = dlgt.readDefaultLicenseList();
            String value2 = dlgt.readLicenseList();

            // The separator is added only when both lists hold non-blank text, so neither an empty
            // list nor a missing one leaves a stray separator.
            if (value != null && value.trim().length() > 0 && value2 != null && value2.trim().length() > 0) {
                value += File.pathSeparator;
            }
            if (value2 != null) {
                // Default entries come before user entries in the combined list.
                value = value != null ? value + value2 : value2;
            }

            String[] result = null;
            if (value != null && value.trim().length() > 0) {
                // split takes a regex; the path separator ":" or ";" has no special meaning there.
                // Trailing empty entries are dropped, but an empty entry in the middle stays.
                result = value.split(File.pathSeparator);
            }

            return result;
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);

            // Callers get null both on failure and when no location is stored, never an empty
            // array.
            return null;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
        }
    }

    /**
     * Returns an array of all servers in the default license service
     * location list.
     */
    public String[] getDefaultLicenseList() {
        ILicenseManager dlgt = null;

        try {
            dlgt = createDelegate();
            String value = dlgt.readDefaultLicenseList();
            String[] result = null;
            if (value != null && value.trim().length() > 0) {
                result = value.split(File.pathSeparator);
            }

            return result;
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);

            return null;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
        }
    }

    /**
     * Returns an array of all servers in the user-specified license service
     * location list.
     */
    public String[] getUserLicenseList() {
        ILicenseManager dlgt = null;

        try {
            dlgt = createDelegate();
            String value = dlgt.readLicenseList();
            String[] result = null;
            if (value != null && value.trim().length() > 0) {
                result = value.split(File.pathSeparator);
            }

            return result;
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);

            return null;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
        }
    }

    /**
     * Returns the hostid of this machine.
     */
    public String getHostID() {
        ILicenseManager dlgt = null;
        String cfg = "";

        try {
            dlgt = createDelegate();
            cfg = dlgt.getHostID();
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);

            // Returns "" on failure because cfg keeps its initial value.
            return cfg;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
        }

        return cfg;
    }

    /**
     * Returns the last error.
     */
    public String getLastError() {
        ILicenseManager dlgt = null;
        String hostname = "";

        try {
            dlgt = createDelegate();
            hostname = dlgt.getLastError();
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);

            return hostname;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
        }

        return hostname;
    }

    /**
     * Determines if the local machine is within the Texas Instruments network.
     * 
     * @return true if the host machine is on the TI network.
     */
    public boolean isWithinTINetwork() {
        ILicenseManager dlgt = null;
        boolean valid = false;

        try {
            dlgt = createDelegate();
            valid = dlgt.isWithinTINetwork();
        } catch (Exception x) {
            CCSDebugPlugin.log(null, x);

            return valid;
        } finally {
            if (dlgt != null) {
                dlgt.dispose();
            }
        }

        return valid;
    }

    /**
     * Sends a notification to all registered listeners that a change has
     * occurred in the status of an acquired license.
     */
    private void fireLicenseChangeEvent(ILicenseAction licenseAction) {
        final LicenseChangeEvent event = new LicenseChangeEvent(this, licenseAction);

        // getListeners returns a snapshot array, so listeners may add or remove themselves during
        // notification without affecting this loop.
        for (Object l : listeners.getListeners()) {
            final ILicenseChangeListener listener = (ILicenseChangeListener) l;

            ISafeRunnable job = new ISafeRunnable() {
                public void run() throws Exception {
                    listener.licenseChanged(event);
                }

                public void handleException(Throwable exception) {
                    CCSDebugPlugin.log("Could not notify license change listener.", exception);
                }
            };
            // SafeRunner catches each listener's exception and hands it to handleException, so one
            // failing listener does not stop the others from being notified.
            SafeRunner.run(job);
        }
    }

    /**
     * Returns an object identifying the family of jobs which this service
     * participates in.
     */
    public Object getJobFamily() {
        // All jobs use this singleton as their family, so callers can match or cancel them by the
        // manager instance.
        return this;
    }

    /**
     * Cleans up the service by removing all listeners.
     */
    public void stop() {
        // Only the listeners are cleared; a cached usage agent stays.
        listeners.clear();
    }

    private IUSAgent agent;

    private void collectOsType(IProgressMonitor monitor) {
        try {
            IUSAgent usAgent = getISAgent();
            String key = getUsageDataKey();
            if (key != null) {
                // Every OS other than win32, including macOS, is reported as "Linux".
                String osType = "win32".equals(Platform.getOS()) ? "Windows" : "Linux";

                try {
                    IInstrumentationMgr iMgr = new InstrumentationMgr();
                    // start always
                    try {
                        // The "start" record is logged on each call, before the OS type record,
                        // and both go out in one upload.
                        iMgr.logTransaction(productCode, "Default", "start", 1, key);
                        iMgr.logTransaction(productCode, "Default", osType, 1, key);
                        iMgr.uploadTransactions(productCode);
                    } catch (UpdateServiceException ue) {
                    } catch (Exception ie) {
                    }
                } catch (Exception x) {
                    CCSDebugPlugin.log(null, x);
                }

                // Notifications are fetched only while a notification server connection exists;
                // failures are ignored.
                if (usAgent.isConnectedToNotificationServer(productCode)) {
                    try {
                        usAgent.getNotificationCollection(productCode);
                    } catch (UpdateServiceException ue) {
                    } catch (Exception ie) {
                    }
                }
            }

            // done() is skipped if an earlier Throwable escapes, because the outer catch swallows
            // it without completing the monitor.
            monitor.done();
        } catch (Throwable e) {
            // Problems logging usage data must not bring down the job.
        }
    }

    public void collectDeviceUsageData(ProcessorID processorID, IProgressMonitor monitor) {
        try {
            long family = processorID.getFamily();
            // The revision is read, but its value is not used.
            processorID.getRevision();
            long subFamily = processorID.getSubFamily();

            IUSAgent usAgent = getISAgent();
            String data = "";
            // The family value selects the naming scheme, and the subfamily is written in hex,
            // e.g. family 320 with subfamily 0x28 gives "C28".
            if (family == 320L) {
                data += "C";
                data += Long.toHexString(subFamily);
            } else if (family == 470L) {
                // Subfamily numbers not listed here leave data empty, so nothing is logged for
                // them.
                if (subFamily == 1) {
                    data += "ARM7";
                } else if (subFamily == 2) {
                    data += "ARM9";
                } else if (subFamily == 3) {
                    data += "ARM11";
                } else if (subFamily == 9) {
                    data += "Cortex A9";
                } else if (subFamily == 12) {
                    data += "Cortex A8";
                } else if (subFamily == 13) {
                    data += "Cortex R4";
                } else if (subFamily == 14) {
                    // This label starts with a leading space, so it is logged exactly as " Cortex
                    // M3".
                    data += " Cortex M3";
                }
            } else if (family == 430L) {
                data += "MSP430";
                data += Long.toHexString(subFamily);
                data += "/";
            }

            String key = getUsageDataKey();
            // Nothing is logged when the device is unrecognized or the host has no address key.
            if (data.length() > 0 && key != null) {
                try {
                    IInstrumentationMgr iMgr = new InstrumentationMgr();
                    try {
                        iMgr.logTransaction(productCode, "Device", data, 1, key);
                        iMgr.uploadTransactions(productCode);
                    } catch (UpdateServiceException ue) {
                    } catch (Exception ie) {
                    }
                } catch (Exception x) {
                }

                if (usAgent.isConnectedToNotificationServer(productCode)) {
                    try {
                        usAgent.getNotificationCollection(productCode);
                    } catch (UpdateServiceException ue) {
                    } catch (Exception ie) {
                    }
                }
            }

            monitor.done();
        } catch (Throwable e) {

        }
    }

    private IUSAgent getISAgent() {
        // The agent is created and registered lazily on first use. The check is not synchronized,
        // so two concurrent first calls may each create one.
        if (agent == null) {
            agent = new USAgent();
            agent.register(productCode, productVersion, "1033", 
                "https://swupdate.example/", "default");
        }

        return agent;
    }

    /**
     * The usage key is the local host's IP address text; it is null when the host name cannot be
     * resolved, and callers skip logging in that case.
     */
    private String getUsageDataKey() {
        String key = null;

        try {
            InetAddress add = InetAddress.getLocalHost();
            key = add.getHostAddress();
        } catch (UnknownHostException e1) {
        }

        return key;
    }
 
}
