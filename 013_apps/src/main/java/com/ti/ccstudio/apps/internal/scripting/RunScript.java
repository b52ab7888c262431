package com.ti.ccstudio.apps.internal.scripting;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.apps.scripting.ScriptUtils;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.equinox.app.IApplicationContext;
import org.mozilla.javascript.tools.debugger.Main;

/**
 * This headless application wraps the Mozilla Rhino interpreter and launches it with the provided arguments. The
 * interpreter runs in a separate thread while the calling thread of doRun() waits in a loop to allow the script
 * to call workbench APIs that run on the original thread.
 */
public class RunScript extends BaseHeadlessApp {

    /** The singleton instance of this application. */
    public static RunScript instance;

    /** The identifier of this application. */
    public static final String APP_ID = "com.ti.ccstudio.apps.runScript"; //$NON-NLS-1$

    // Private fields //

    /** The script and arguments passed to Rhino when it is invoked. */
    private String[] rhinoArgs;

    /** Enable debugging? */
    private boolean doDebug;

    /** Queue of tasks to be run on the main thread. */

    private final List<Runnable> queue = new LinkedList<Runnable>(); /* list of runnables */

    /*
     * ================================================================================================================
     * 
     * Constructor and public methods
     * 
     * ================================================================================================================
     */

    /**
     * Default constructor.
     */
    public RunScript() {
        // Scripts run on their own thread and call back through post(), so doRun() is not wrapped
        // in a workspace operation.
        runAsWorkspaceOperation = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void start() {
        // This is cleared again in end(); callers must check it for null outside a run.
        instance = this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void end() {
        instance = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doRun() throws CoreException {

        // Create new thread to run the interpreter to allow
        // this thread to be used by script calls to the
        // Eclipse APIs

        Thread runner = new Thread("Script Runner") { //$NON-NLS-1$
            @Override
            public void run() {
                try {
                    // Start interpreter
                    if (doDebug) {
                        // The debugger and the shell take the same argument array, where the
                        // script path, if any, comes first.
                        Main.main(rhinoArgs);
                    } else {
                        org.mozilla.javascript.tools.shell.Main.exec(rhinoArgs);
                    }
                } finally {
                    ScriptUtils.closeWorkbench();
                    // A null entry is the stop signal for the loop in doRun(), so it is posted in
                    // the finally block; even if the interpreter throws, the main thread is
                    // released.
                    post(null);
                }
            }

        };

        runner.start();
        // Process posted runnables until a null runnable
        // is posted
        while (true) {
            // The loop runs posted tasks on this thread in FIFO order and returns once the null
            // sentinel reaches the head of the queue.
            Runnable r = null;

            synchronized (queue) {
                if (!queue.isEmpty()) {
                    // A null at the head ends the loop here, so any entries posted after it are
                    // never run.
                    r = queue.remove(0);
                    if (r == null) {
                        break;
                    }
                }
            }
            if (r != null) {
                // The task runs outside the lock, so the script thread can post again while it
                // runs and is not blocked.
                r.run();
            }

            // Then wait until another message is posted
            synchronized (queue) {
                // The sentinel may be posted while a task runs; this check stops the thread from
                // waiting for a notify that has already been sent.
                if (!queue.isEmpty() && queue.get(0) == null) {
                    break;
                }
                if (!queue.isEmpty()) {
                    continue;
                }
                try {
                    // Only one thread waits, so notify() in post() is enough. A spurious wake-up
                    // or an interrupt just goes round the loop again.
                    queue.wait();
                } catch (InterruptedException exn) {
                }
            }
        }
    }

    /**
     * Post a runnable to the queue. If the runnable is <code>null</code>, the wrapper application (this application)
     * terminates itself. This method can be called by any thread.
     * 
     * @param r
     *            runnable or <code>null</code>
     */
    public void post(Runnable r) {
        synchronized (queue) {
            queue.add(r);
            // Adding and notifying under the same lock means a post cannot fall between the
            // waiting thread's isEmpty check and its wait().
            queue.notify();
        }
    }

    /**
     * Get the application context which is used by other methods of this application to get arguments, etc.
     */
    public IApplicationContext getContext() {
        return context;
    }

    //
    // Overridden BaseHeadlessApp methods //
    //

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getAppId() {
        return APP_ID;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] getArgUsage() {
        return new String[] { ARG_USAGE };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] getArgListing() {
        return ARG_LISTING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNumRequiredParameters(String argument) {
        // Both spellings take one value, the whole Rhino argument line as a single string, which
        // is split later by parseLine().
        if (ARG__RHINO_ARGS.equals(argument) || ARG__RHINO_ARGS__LEGACY.equals(argument)) {
            return 1;
        }
        return super.getNumRequiredParameters(argument);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean processArguments() {

        // Parse arguments to be passed to Rhino
        List<String> rhinoArgsList = parseLine(getStringArg(ARG__RHINO_ARGS));
        // The -ccs form wins; the -dss form is read only when the -ccs one is absent.
        if (rhinoArgsList == null) {
            rhinoArgsList = parseLine(getStringArg(ARG__RHINO_ARGS__LEGACY));
        }
        if (rhinoArgsList == null) {
            rhinoArgsList = new LinkedList<String>();
        }

        // Get the script and insert it into the beginning of the list of args
        String scriptPath = getStringArg(ARG__SCRIPT);
        if (scriptPath == null) {
            scriptPath = getStringArg(ARG__SCRIPT__LEGACY);
        }
        if (scriptPath != null) {
            // The script path goes first, ahead of any -ccs.rhinoArgs values. For example, script
            // a.js with rhinoArgs "x y" gives {a.js, x, y}.
            rhinoArgsList.add(0, scriptPath);
        }

        // An empty array is possible when neither a script nor Rhino args are given.
        this.rhinoArgs = rhinoArgsList.toArray(new String[rhinoArgsList.size()]);

        // Set whether or not to launch using the debugger
        this.doDebug = getFlagArg(ARG__DEBUG) || getFlagArg(ARG__DEBUG__LEGACY);

        return true;
    }

    /*
     * ================================================================================================================
     * Private methods
     * ================================================================================================================
     */

    /**
     * Parse input line and return an array of arguments
     */
    private static List<String> parseLine(String line) {
        if (line == null) {
            return null;
        }
        // The line is split on each single whitespace character, so runs of spaces give empty
        // tokens; these are skipped below.
        List<String> tokens = new LinkedList<String>(Arrays.asList(line.split("\\s"))); //$NON-NLS-1$

        // Now merge the quoted strings back together
        List<String> parsedLine = new LinkedList<String>();
        String token;
        for (int i = 0; i < tokens.size(); ++i) {
            token = tokens.get(i);

            if (token.length() == 0) {
                continue;
            }

            // A token with an odd number of quotes opens a quoted part. Later tokens are joined
            // with single spaces until one with an odd count closes it. For example, a "b c" d
            // gives a, b c, d. An unclosed quote takes in the rest of the line.
            if (CTIProjectCoreUtils.countOccurrences('"', token) % 2 == 1) {
                String nextToken;
                while (i + 1 < tokens.size()) {
                    nextToken = tokens.get(++i);
                    // Empty tokens inside quotes are joined too, so runs of whitespace inside
                    // quotes become single spaces in the joined token.
                    token += ' ' + nextToken;
                    if (CTIProjectCoreUtils.countOccurrences('"', nextToken) % 2 == 1) {
                        break;
                    }
                }
            }
            parsedLine.add(CTIProjectCoreUtils.unquote(token));
        }

        return parsedLine;
    }

    /**
     * Command-line arguments for this application.
     */
    private static final String ARG__SCRIPT = "-ccs.script"; //$NON-NLS-1$
    private static final String ARG__RHINO_ARGS = "-ccs.rhinoArgs"; //$NON-NLS-1$
    private static final String ARG__DEBUG = "-ccs.debug"; //$NON-NLS-1$

    private static final String ARG__SCRIPT__LEGACY = "-dss.script"; //$NON-NLS-1$
    private static final String ARG__RHINO_ARGS__LEGACY = "-dss.rhinoArgs"; //$NON-NLS-1$
    private static final String ARG__DEBUG__LEGACY = "-dss.debug"; //$NON-NLS-1$

    /** Command-line arguments. */
    private static final String ARG_USAGE = "[<options>]";
    /**
     * Entries in this list alternate between an option and its description, with bare "\t" entries
     * as spacers.
     */
    private static final String[] ARG_LISTING = { //
            ARG__SCRIPT + " < file>", "\t" + ScriptingAppsMessages.arg_script, //$NON-NLS-2$ 
            "\t", ARG__RHINO_ARGS + " \"<args>\"", "\t" + ScriptingAppsMessages.arg_rhinoArgs, "\t",
            ARG__DEBUG, "\t" + ScriptingAppsMessages.arg_debug };
}
