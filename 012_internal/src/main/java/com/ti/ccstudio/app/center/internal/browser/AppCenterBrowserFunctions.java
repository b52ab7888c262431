/*
 * Exposes Java callbacks to the JavaScript of an embedded app-center page: `init` registers named
 * functions that report version and product compatibility, the OS, app data and install status,
 * and that start p2 installs. The constructor must run first, since it reads the branding bundle
 * version, the PF_FILTERS product families from ccs.properties in the install location, and the
 * installed root IUs. Status queries compare that installed snapshot with IUs listed in remote
 * repositories. Slow work runs on a lazily created thread pool, a system job or a progress
 * dialog's worker thread. Results return to the page as appCenter script calls run on the display
 * thread, with ids escaped by `escapeJsString`.
 */
package com.ti.ccstudio.app.center.internal.browser;

import com.ti.browser.ITIBrowser;
import com.ti.browser.ITIBrowserFunction;
import com.ti.ccstudio.app.center.internal.CCSAppCenter;
import com.ti.ccstudio.app.center.internal.DebugTrace;
import com.ti.ccstudio.app.center.internal.FeaturesTracker;
import com.ti.ccstudio.app.center.internal.Messages;
import com.ti.ccstudio.app.center.internal.Utils;
import com.ti.ccstudio.app.center.internal.license.LicenseAgreementsDialog;
import com.ti.ccstudio.p2app.DirectorApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class AppCenterBrowserFunctions {
    /**
     * Status strings sent verbatim as the second argument of `appCenter.appStatusChanged`;
     * `queryAppStatus` and the toggle job choose among them.
     */
    private static final String STATUS_UPDATE = "update"; //$NON-NLS-1$
    private static final String STATUS_INSTALL = "install"; //$NON-NLS-1$
    private static final String STATUS_PENDING = "pending"; //$NON-NLS-1$
    private static final String STATUS_UPTO_DATE = "upto-date"; //$NON-NLS-1$

    /**
     * Page host, used to register functions, reload the index page, and reach the display and
     * shell for UI work.
     */
    private ITIBrowser           browser;
    /**
     * Version of the branding bundle, compared against the min/max bounds in
     * `isVersionAcceptable`; stays null if the constructor fails before setting it.
     */
    private Version              version;
    /**
     * Product family names from PF_FILTERS; `isProductSupported` matches page values against them
     * exactly, case-sensitively and without trimming.
     */
    private Set<String>          productFamilies;
    /**
     * Created on the first `queryAppStatus` call and reused afterwards, so at most three status
     * queries run at once and the rest wait in its queue.
     */
    private ExecutorService      queryExecutor;
    /**
     * Snapshot of installed root IUs, replaced as a whole by `updateInstalledIUs`; a query reads
     * the reference current when its loop starts, so it sees a new list only after a successful
     * install refresh.
     */
    private IInstallableUnit[]   allInstalledIUs;

    /**
     * Filesystem path of the installation, shared by all instances; the constructor looks for
     * ccs.properties directly under it.
     */
    static IPath                 installLocation;
    static {
        // Only the URL's path component is kept, so a file URL such as file:/opt/app/ becomes the
        // path /opt/app/.
        URL url = Platform.getInstallLocation().getURL();
        installLocation = new Path(url.getPath());
    }

    /**
     * Wraps another provisioning job so that, after it finishes modally, an optional trace line is
     * written and the callback learns the outcome and runs on the same thread before the status is
     * returned.
     */
    static class AtomicProvisioningJob extends ProvisioningJob {
        private final ProvisioningJob wrappedJob;
        private final RunnableWithResult callback;
        private final String traceMessage;

        public AtomicProvisioningJob(String name, ProvisioningJob wrappedJob,
                RunnableWithResult callback, String traceMessage) {
            // The super constructor needs the wrapped job's session, so it is fetched before any
            // field is set; a null session is passed on if the lookup fails.
            super(name, extractSession(wrappedJob));
            this.wrappedJob = wrappedJob;
            this.callback = callback;
            this.traceMessage = traceMessage;
        }

        @Override
        public IStatus runModal(IProgressMonitor monitor) {
            // Runs the wrapped job synchronously on the caller's thread, so the callback below
            // sees the final status.
            IStatus status = wrappedJob.runModal(monitor);
            if (traceMessage != null) {
                DebugTrace.trace("com.ti.ccstudio.app.center/p2director", traceMessage); //$NON-NLS-1$
            }
            if (callback != null) {
                // `succeeded` must be set before `run`, since callbacks branch on it; only an OK
                // status counts, so a warning or cancel status is reported as failure.
                callback.succeeded = status.isOK();
                callback.run();
            }
            return status;
        }

        @Override
        public int getRestartPolicy() {
            // Delegating keeps the restart behaviour the wrapped operation asked for.
            return wrappedJob.getRestartPolicy();
        }

        /**
         * Reads the session through reflection on `getSession` as declared by `ProvisioningJob`
         * itself, made accessible first; any failure, including a missing method, is logged and
         * yields null.
         */
        private static ProvisioningSession extractSession(ProvisioningJob job) {
            try {
                Method m_getSession = ProvisioningJob.class.getDeclaredMethod("getSession"); //$NON-NLS-1$
                m_getSession.setAccessible(true);
                return (ProvisioningSession)m_getSession.invoke(job);
            } catch (Exception e) {
                CCSAppCenter.log(e);
            }
            return null;
        }
    }

    /**
     * Callback base whose `succeeded` flag is filled in before `run` is invoked; the private
     * constructor means only code inside this outer class can subclass it, and each instance needs
     * an enclosing `AppCenterBrowserFunctions`.
     */
    public abstract class RunnableWithResult implements Runnable {
        boolean succeeded;

        private RunnableWithResult() {}
    }

    /**
     * Loads the state the browser functions read; `init` must still be called afterwards to
     * register them. Any failure is logged and leaves later fields unset: for example, a missing
     * branding bundle throws at `getVersion`, leaving `version`, `productFamilies` and
     * `allInstalledIUs` null.
     */
    public AppCenterBrowserFunctions(ITIBrowser browser) {
        this.browser = browser;
        try {
            Bundle bundle = Platform.getBundle("com.ti.ccstudio.branding"); //$NON-NLS-1$
            version = bundle.getVersion();

            productFamilies = new HashSet<String>();
            IPath path = installLocation.append("ccs.properties"); //$NON-NLS-1$
            Properties properties = Utils.loadProperties(path);
            // PF_FILTERS is a comma-separated list; for "A,B,,C" `StringTokenizer` yields A, B and
            // C, dropping the empty token, while spaces stay part of names, so "A, B" gives "A"
            // and " B". A missing key leaves the set empty.
            String filters = (String)properties.get("PF_FILTERS"); //$NON-NLS-1$
            if (filters != null) {
                StringTokenizer st = new StringTokenizer(filters, ","); //$NON-NLS-1$
                while (st.hasMoreTokens()) {
                    String productFamily = st.nextToken();
                    productFamilies.add(productFamily);
                }
            }

            // Takes the first installed-IU snapshot so status queries have something to compare
            // against.
            updateInstalledIUs();
        } catch (Throwable t) {
            CCSAppCenter.log(t);
        }
    }

    private void reloadAppPage() {
        // Points the browser back at the index page; used after loading a local apps file and when
        // the page asks for a reload.
        browser.setUrl(CCSAppCenter.getIndexDotHtml());
    }

    /**
     * Registers every script-callable function on the browser. Each handler writes an entry and a
     * return trace line; all except `browserReady` catch any `Throwable`, log it, and fall back to
     * a fixed value such as false, null or a marker string.
     */
    public void init() {

        browser.addFunction("isVersionAcceptable", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", //$NON-NLS-1$
                            "C - BrowserFunction.isVersionAcceptable"); //$NON-NLS-1$
                    // Expects exactly (min, max); any other count returns false. A bound that is
                    // not a string or is blank is ignored, so ("", "") accepts every version.
                    // Example: with version 12.1.0, ("11.0", "12.0") fails the max check since
                    // 12.1.0 > 12.0.0, while ("11.0", "12.2") returns true. A malformed bound
                    // throws, is logged, and yields false.
                    if (arguments.length == 2) {
                        if (arguments[0] instanceof String && arguments[0].toString().trim().length() > 0) {
                            Version min = new Version((String)arguments[0]);
                            if (version.compareTo(min) < 0) {
                                return false;
                            }
                        }
                        if (arguments[1] instanceof String && arguments[1].toString().trim().length() > 0) {
                            Version max = new Version((String)arguments[1]);
                            if (version.compareTo(max) > 0) {
                                return false;
                            }
                        }
                        return true;
                    }
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", //$NON-NLS-1$
                            "R - BrowserFunction.isVersionAcceptable"); //$NON-NLS-1$
                }
                return false;
            }
        });

        browser.addFunction("isProductSupported", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", //$NON-NLS-1$
                            "C - BrowserFunction.isProductSupported"); //$NON-NLS-1$

                    // The single argument must be an `Object[]`; the result is true as soon as one
                    // element's text equals a configured family, and false for an empty array, no
                    // match or any other argument shape.
                    if (arguments.length == 1 && arguments[0] instanceof Object[]) {
                        for (Object obj: (Object[])arguments[0]) {
                            String product = obj.toString();
                            if (productFamilies.contains(product)) {
                                return true;
                            }
                        }
                    }
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", //$NON-NLS-1$
                            "R - BrowserFunction.isProductSupported"); //$NON-NLS-1$
                }
                return false;
            }
        });

        browser.addFunction("getOS", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.getOS"); //$NON-NLS-1$ //$NON-NLS-2$
                    // Returns the Eclipse platform OS constant, such as win32, linux or macosx.
                    return Platform.getOS();
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.getOS"); //$NON-NLS-1$ //$NON-NLS-2$
                }

                return "Undefined"; //$NON-NLS-1$
            }
        });

        browser.addFunction("getUniqueId", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.getUniqueId"); //$NON-NLS-1$ //$NON-NLS-2$

                    // Both arguments must be arrays; with fewer than two arguments the indexing
                    // throws, which is logged and also ends in the fallback string below.
                    if (!(arguments[0] instanceof Object[]) || !(arguments[1] instanceof Object[])) {
                        return "BADF00D"; //$NON-NLS-1$
                    }
                    return CCSAppCenter.getUniqueId((Object[])arguments[0], (Object[])arguments[1]);
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.getUniqueId"); //$NON-NLS-1$ //$NON-NLS-2$
                }

                return "BADF00D"; //$NON-NLS-1$
            }

        });

        browser.addFunction("getAppsJson", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.getAppsJson"); //$NON-NLS-1$ //$NON-NLS-2$
                    // Whatever the plug-in singleton returns is passed straight to the page; null
                    // is returned only if the call throws.
                    return CCSAppCenter.getDefault().getAppJson();
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.getAppsJson"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return null;
            }

        });

        browser.addFunction("reloadAppPage", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.reloadAppPage"); //$NON-NLS-1$ //$NON-NLS-2$
                    reloadAppPage();
                    return true;
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.reloadAppPage"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return false;
            }

        });

        browser.addFunction("browserLocalAppsDotJson", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", //$NON-NLS-1$
                            "C - BrowserFunction.browserLocalAppsDotJson"); //$NON-NLS-1$
                    // Modal open dialog parented to the browser's shell; SWT requires this handler
                    // to run on the display thread.
                    FileDialog dlg = new FileDialog(
                            browser.getControl().getShell(),
                            SWT.OPEN);
                    dlg.setText("Browser AppCenter Configuration File"); //$NON-NLS-1$
                    dlg.setFilterExtensions(new String[] { "*.json", "*" }); //$NON-NLS-1$ //$NON-NLS-2$
                    dlg.setFilterNames(new String[] { "Configuration (*.json)", "All Files (*)" }); //$NON-NLS-1$ //$NON-NLS-2$
                    // `open` returns null on cancel, which leaves the content unchanged and
                    // returns false.
                    String path = dlg.open();
                    if (path != null) {
                        // The chosen path becomes a file: URL with forward slashes, e.g.
                        // C:\data\apps.json becomes file:C:/data/apps.json, and is set as the new
                        // web content before the page reloads.
                        CCSAppCenter.getDefault().initWebContent("file:" + new Path(path).toPortableString()); //$NON-NLS-1$
                        reloadAppPage();
                        return true;
                    }
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.browserLocalAppsDotJson"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return false;
            }

        });

        browser.addFunction("queryAppStatus", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(final Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.queryAppStatus"); //$NON-NLS-1$ //$NON-NLS-2$
                    // Arguments are (app id, repository array, IU id array). The call returns true
                    // at once; the computed status arrives later through
                    // `appCenter.appStatusChanged`, and other argument shapes produce no callback.
                    if (arguments.length == 3 && arguments[0] instanceof String
                            && arguments[1] instanceof Object[] && arguments[2] instanceof Object[]) {

                        if (queryExecutor == null) {
                            queryExecutor = Executors.newFixedThreadPool(3);
                        }
                        queryExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                // Runs on a pool thread, reading the argument array captured from
                                // the call.
                                String id = arguments[0].toString();
                                Object[] repos = (Object[])arguments[1];
                                Object[] ius = (Object[])arguments[2];

                                // Keeps each requested id that matches an installed root IU.
                                // Example: ius ["a","b"] with only "a" installed gives one match,
                                // so the count check below fails and the status stays install.
                                List<IInstallableUnit> installedIUs = new ArrayList<IInstallableUnit>();
                                for (Object iu : ius) {
                                    for (IInstallableUnit allIU : allInstalledIUs) {
                                        if (allIU.getId().equals(iu.toString())) {
                                            installedIUs.add(allIU);
                                            break;
                                        }
                                    }
                                }

                                String status = STATUS_INSTALL;

                                // Precedence: an app already queued in the tracker is pending
                                // regardless of what is installed; only when every requested IU is
                                // installed are the repositories consulted.
                                if (FeaturesTracker.isFeaturesPendingToInstall(id, Utils.arrayToString(repos), Utils.arrayToString(ius))) {
                                    status = STATUS_PENDING;
                                } else if (installedIUs.size() == ius.length) {
                                    status = STATUS_UPTO_DATE;
                                    boolean updateRequired = false;

                                    String reposStr = Utils.arrayToString(repos);
                                    String iusString = Utils.arrayToString(ius);

                                    DebugTrace.trace("com.ti.ccstudio.app.center/p2director", //$NON-NLS-1$
                                            "C - DirectorApplication.listIUsFoundInRepos", reposStr);  //$NON-NLS-1$
                                    // Looks up the requested ids in the given repositories so
                                    // their versions can be compared with the installed ones.
                                    IInstallableUnit[] remoteIUs = DirectorApplication.listIUsFoundInRepos(reposStr, iusString);
                                    DebugTrace.trace("com.ti.ccstudio.app.center/p2director", //$NON-NLS-1$
                                            "R - DirectorApplication.listIUsFoundInRepos"); //$NON-NLS-1$

// For each installed IU, the first remote IU with the same id decides; an installed IU with no
// remote match leaves the flag false. Example: installed 1.2.0 and remote 1.3.0 give update, and
// the outer loop stops at that first outdated IU; a remote 1.2.0 or older keeps upto-date.
loop:                           for (IInstallableUnit installedIU : installedIUs) {
                                        for (IInstallableUnit remoteIU : remoteIUs) {
                                            if (isSameIU(remoteIU, installedIU)) {
                                                updateRequired = !isLatestVersion(installedIU, remoteIU);
                                                break;
                                            }
                                        }
                                        if (updateRequired) {
                                            status = STATUS_UPDATE;
                                            break loop;
                                        }
                                    }
                                }
                                // Copied into a final local so the nested `Runnable` can capture
                                // it.
                                final String finalStatus = status;
                                try {
                                    // `syncExec` runs the script on the display thread and blocks
                                    // this pool thread until it finishes; the id is escaped
                                    // because it is spliced into a quoted script literal.
                                    browser.getDisplay().syncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppCenterBrowser.evaluates("appCenter.appStatusChanged('" //$NON-NLS-1$
                                                    + escapeJsString(id) + "', '" + finalStatus + "')"); //$NON-NLS-1$ //$NON-NLS-2$
                                        }
                                    });
                                } catch (Throwable t) {
                                }
                            }
                        });
                    }

                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.queryAppStatus"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return true;
            }
        });

        browser.addFunction("toggleAppsToIntall", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(final Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.toggleAppsToIntall"); //$NON-NLS-1$ //$NON-NLS-2$
                    // Same argument shape as `queryAppStatus`. The tracker is toggled
                    // synchronously here, and its return value decides whether the status is
                    // pending.
                    if (arguments.length == 3 && arguments[0] instanceof String
                            && arguments[1] instanceof Object[] && arguments[2] instanceof Object[]) {
                        final String id = arguments[0].toString();
                        Object[] reposArray = (Object[])arguments[1];
                        final Object[] iusArray = (Object[])arguments[2];
                        String repos = Utils.arrayToString(reposArray);
                        String ius = Utils.arrayToString(iusArray);

                        final boolean added = FeaturesTracker.toggleFeaturesToTrack(id, repos, ius);

                        // A system job, hidden from the progress views by default, computes the
                        // status off the calling thread.
                        Job toggleJob = new Job("Toggle Apps to Install") {

                            {
                                setSystem(true);
                            }

                            @Override
                            protected IStatus run(IProgressMonitor arg0) {
                                boolean exist = false;
                                // The labeled break exits both loops at the first requested id
                                // found among the installed root IUs.
                                search : for (IInstallableUnit installedIU : allInstalledIUs) {
                                    for (Object iu : iusArray) {
                                        if (installedIU.getId().equals(iu.toString())) {
                                            exist = true;
                                            break search;
                                        }
                                    }
                                }

                                try {
                                    // Added gives pending. Removed with at least one requested IU
                                    // installed gives update. Otherwise the status is install.
                                    // Unlike `queryAppStatus`, no repository version check is made
                                    // here.
                                    final String status = added ? STATUS_PENDING
                                            : exist ? STATUS_UPDATE
                                                    : STATUS_INSTALL;
                                    browser.getDisplay().syncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppCenterBrowser.evaluates("appCenter.appStatusChanged('" + escapeJsString(id) //$NON-NLS-1$
                                                    + "', '" + status + "')"); //$NON-NLS-1$ //$NON-NLS-2$
                                        }
                                    });
                                } catch (Throwable t) {
                                }

                                return Status.OK_STATUS;
                            }

                        };
                        // Scheduling returns immediately and the function returns null, so the
                        // page learns the status only through the later script call.
                        toggleJob.schedule();
                    }
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.toggleAppsToIntall"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return null;
            }
        });

        browser.addFunction("installPendingApps", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.installPendingApps"); //$NON-NLS-1$ //$NON-NLS-2$
                    // Snapshot of the tracker's queue, captured before the install so the callback
                    // can still report each feature after the tracker is cleared.
                    final List<FeaturesTracker.FeatureToInstall> featuresPendingToInstall =
                            FeaturesTracker.getFeaturesPendingToInstall();

                    List<String> repos = new ArrayList<String>();
                    List<String> ius = new ArrayList<String>();
                    // Repository and IU lists of all pending features are concatenated into one
                    // install, so entries shared by several features appear more than once.
                    for (FeaturesTracker.FeatureToInstall feature: featuresPendingToInstall) {
                        repos.addAll(feature.repos);
                        ius.addAll(feature.ius);
                    }

                    // The callback refreshes the installed snapshot only on success, but clears
                    // the pending queue either way. It then passes each feature's id, repositories
                    // and IUs back to `appCenter.updateAppStatus` through `syncExec`, so the
                    // script runs on the display thread.
                    installApp(repos, ius, true, new RunnableWithResult() {
                        @Override
                        public void run() {
                            if (succeeded) {
                                updateInstalledIUs();
                            }
                            // Cleared even after a failed install, so no feature stays pending.
                            FeaturesTracker.clear();

                            for (FeaturesTracker.FeatureToInstall feature : featuresPendingToInstall) {
                                final String id = feature.id;
                                // The repository list is wrapped in brackets and then escaped as
                                // one string literal, while the IU ids become a real script array
                                // via `toJsStringArray`.
                                final String repo = new StringBuilder("[")
                                        .append(Utils.arrayToString(feature.repos.toArray(new String[0]), true))
                                        .append("]").toString(); //$NON-NLS-1$
                                final String ius = toJsStringArray(feature.ius.toArray(new String[0]));
                                try {
                                    browser.getDisplay().syncExec(new Runnable() {

                                        @Override
                                        public void run() {
                                            AppCenterBrowser.evaluates(
                                                    "appCenter.updateAppStatus('" + escapeJsString(id) + "', '" + //$NON-NLS-1$ //$NON-NLS-2$
                                                            escapeJsString(repo) + "', " + ius + ")"); //$NON-NLS-1$ //$NON-NLS-2$
                                        }

                                    });
                                } catch (Throwable t) {
                                }
                            }
                        }
                    });
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.installPendingApps"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return null;
            }
        });

        browser.addFunction("installApp", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.installApp"); //$NON-NLS-1$ //$NON-NLS-2$
                    // Takes two comma-separated strings, e.g. ("r1,r2", "a,b") gives repos [r1,
                    // r2] and ius [a, b]; empty tokens are dropped, and other argument shapes do
                    // nothing.
                    if (arguments.length == 2 && arguments[0] instanceof String && arguments[1] instanceof String) {
                        String reposStr = (String)arguments[0];
                        String iusStr = (String)arguments[1];

                        List<String> repos = new ArrayList<String>();
                        List<String> ius = new ArrayList<String>();
                        StringTokenizer reposST = new StringTokenizer(reposStr, ","); //$NON-NLS-1$
                        while (reposST.hasMoreTokens()) {
                            repos.add(reposST.nextToken());
                        }
                        StringTokenizer iusST = new StringTokenizer(iusStr, ","); //$NON-NLS-1$
                        while (iusST.hasMoreTokens()) {
                            ius.add(iusST.nextToken());
                        }

                        // A license prompt is requested; the callback stays silent on success and
                        // shows an error dialog on the display thread only on failure.
                        installApp(repos, ius, true, new RunnableWithResult() {
                            @Override
                            public void run() {
                                if (succeeded) return;

                                try {
                                    browser.getDisplay().syncExec(new Runnable() {

                                        @Override
                                        public void run() {
                                            MessageDialog.openError(browser.getControl().getShell(),
                                                    Messages.InstallDialogTitle, Messages.InstallFailed);
                                        }

                                    });
                                } catch (Throwable t) {
                                }
                            }
                        });
                    }
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.installApp"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return null;
            }
        });

        browser.addFunction("openExternalBrowser", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.openExternalBrowser"); //$NON-NLS-1$ //$NON-NLS-2$
                    // The local `browser` here shadows the field and is the workbench's external
                    // browser; a malformed URL throws and is only logged. Null is returned in
                    // every case.
                    if (arguments.length == 1 && arguments[0] instanceof String) {
                        IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
                        IWebBrowser browser = browserSupport.getExternalBrowser();
                        if (browser != null) {
                            browser.openURL(new URL((String)arguments[0]));
                        }
                    }
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.openExternalBrowser"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return null;
            }
        });

        browser.addFunction("log", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.log"); //$NON-NLS-1$ //$NON-NLS-2$
                    // Each argument is converted to text and traced under the browserTrace option;
                    // a null argument throws and is logged, and the call still returns true.
                    String[] args = new String[arguments.length];
                    for (int i = 0; i < arguments.length; i++) {
                        args[i] = arguments[i].toString();
                    }
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserTrace", "BrowserLog", args); //$NON-NLS-1$ //$NON-NLS-2$
                } catch (Throwable t) {
                    CCSAppCenter.log(t);
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.log"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                return true;
            }
        });

        browser.addFunction("browserReady", new ITIBrowserFunction() { //$NON-NLS-1$
            public Object execute(Object[] arguments) {
                try {
                    // Only traces and answers true; there is no catch, so nothing here is logged.
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "C - BrowserFunction.browserReady"); //$NON-NLS-1$ //$NON-NLS-2$
                    return true;
                } finally {
                    DebugTrace.trace("com.ti.ccstudio.app.center/browserFunction", "R - BrowserFunction.browserReady"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        });
    }

    /**
     * Runs the install inside a modal progress dialog on the active window's shell;
     * `InstallAppRunnable` receives the license flag and the callback. `run(true, false, r)` forks
     * `r` to a non-UI thread with no cancel button and returns when it finishes; its checked
     * exceptions propagate to the caller, where the browser handlers log them.
     */
    public static void installApp(final List<String> repos, final List<String> ius, final boolean licensePrompt, final RunnableWithResult callback)
            throws InvocationTargetException, InterruptedException {
        // `getActiveWorkbenchWindow` returns null when no window is active or when called off the
        // display thread, so this must run on the UI thread with a window open.
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        IRunnableWithProgress r = new InstallAppRunnable(licensePrompt, shell, repos, ius, callback);

        ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell) {

            @Override
            protected void configureShell(Shell shell) {
                super.configureShell(shell);
                // Sets the dialog's title.
                shell.setText(Messages.InstallProgressDialogTitle);
            }

        };
        dlg.run(true, false, r);
    }

    /**
     * Returns true without a dialog when the repositories hold none of the requested IUs.
     * Otherwise it shows the license dialog on the display thread and returns true only if the
     * user pressed OK and accepted the licenses. Because it uses `syncExec`, it can be called from
     * a worker thread.
     */
    static boolean licensePrompt(final Shell parent, List<String> repos, List<String> ius) {
        String reposStr = Utils.arrayToString(repos.toArray(new String[0]));
        String iusStr =  Utils.arrayToString(ius.toArray(new String[0]));
        DebugTrace.trace("com.ti.ccstudio.app.center/p2director", //$NON-NLS-1$
                "C - DirectorApplication.listIUsFoundInRepos", reposStr, iusStr); //$NON-NLS-1$
        final IInstallableUnit[] installableUnits = DirectorApplication.listIUsFoundInRepos(reposStr, iusStr);
        DebugTrace.trace("com.ti.ccstudio.app.center/p2director",  //$NON-NLS-1$
                "R - DirectorApplication.listIUsFoundInRepos"); //$NON-NLS-1$
        if (installableUnits.length > 0) {
            // One-element array because the anonymous `Runnable` cannot assign a local; `syncExec`
            // ensures the value is set before it is read below.
            final boolean[] result = new boolean[1];
            parent.getDisplay().syncExec(new Runnable() {

                @Override
                public void run() {
                    LicenseAgreementsDialog dlg = new LicenseAgreementsDialog(parent, installableUnits);
                    result[0] = dlg.open() == Window.OK && dlg.isLicensesAccepted();
                }

            });

            return result[0];
        }
        return true;
    }

    /**
     * Synchronized so concurrent refreshes replace the snapshot one at a time; readers take no
     * lock and see either the old or the new array.
     */
    private synchronized void updateInstalledIUs() {
        DebugTrace.trace("com.ti.ccstudio.app.center/p2director", "C - DirectorApplication.listInstalledRootIUs"); //$NON-NLS-1$ //$NON-NLS-2$
        allInstalledIUs = DirectorApplication.listInstalledRootIUs();
        DebugTrace.trace("com.ti.ccstudio.app.center/p2director", "R - DirectorApplication.listInstalledRootIUs"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return ""; //$NON-NLS-1$
        }
        // The capacity reserves 16 extra chars for a few six-char escapes; the builder grows if
        // more are needed.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '\u2028' || c == '\u2029' || c == 0x7f) {
                sb.append(String.format("\\u%04x", (int)c)); //$NON-NLS-1$
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String toJsStringArray(String[] values) {
        StringBuilder sb = new StringBuilder("["); //$NON-NLS-1$
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('\'').append(escapeJsString(values[i])).append('\'');
        }
        return sb.append(']').toString();
    }

    /**
     * Matches by id only; versions are compared separately in `isLatestVersion`.
     */
    private static boolean isSameIU(IInstallableUnit iuA, IInstallableUnit iuB) {
        return iuA.getId().equals(iuB.getId());
    }

    /**
     * True when the remote version is not newer than the installed one: installed 2.0.0 with
     * remote 1.9.0 gives true, while installed 1.2.0 with remote 1.3.0 gives false, which
     * `queryAppStatus` reports as update. A failing comparison is logged and counts as not latest.
     */
    private static boolean isLatestVersion(IInstallableUnit installedIU, IInstallableUnit remoteIU) {
        try {
            if (remoteIU.getVersion().compareTo(installedIU.getVersion()) <= 0) {
                return true;
            }
            return false;
        } catch (Throwable t) {
            CCSAppCenter.log(t);
            return false;
        }
    }

}
