package com.ti.ccstudio.scripting.console.control;

import com.ti.ccstudio.rhino.SafeRunnable;
import com.ti.ccstudio.scripting.console.command.DisableLogCmd;
import com.ti.ccstudio.scripting.console.command.EnableLogCmd;
import com.ti.ccstudio.scripting.console.internal.Activator;
import com.ti.ccstudio.scripting.console.internal.IExpressionListener;
import com.ti.ccstudio.scripting.console.internal.ITextListener;
import com.ti.ccstudio.scripting.console.internal.JLineAdapter;
import com.ti.ccstudio.scripting.console.internal.OutputTextFilter;
import com.ti.ccstudio.scripting.console.internal.RhinoAdapter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ConsoleText;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.part.ViewPart;

/**
 * Eclipse console view controller. It bridges the ConsoleText widget, the JLineAdapter line editor
 * and the RhinoAdapter script engine. Widget work is always marshalled onto the UI thread with
 * syncExec, so callers may run on any thread.
 */
public class ConsoleControl implements IMenuListener, ITextListener, IExpressionListener {

    /**
     * Holds the full menu ids already added, so each service gets exactly one filter menu item.
     */
    HashSet<String>                 filterMenuIdCache = new HashSet<String>();
    static public final String      sFilterMenuId     = "com.ti.ccstudio.scripting.console.filterSelectionMenu."; //$NON-NLS-1$

    private static final String     ENV_INIT_TIMEOUT  = "SCRIPTING_CONSOLE_INIT_TIMEOUT";

    Composite                       fParent;
    ViewPart                        fViewPart;
    ConsoleText                     fCtrlText;
    ConsoleKeyListener              fKeyListener;
    ConsoleVerifyKeyListener        fVerifyKeyListener;
    RhinoAdapter                    fRhinoAdapter;
    JLineAdapter                    fJLineAdapter;
    /**
     * Set to false when a command starts and true once its result arrives. executeCommand spins on
     * it, so a result that never arrives blocks that thread for good.
     */
    boolean                         fExpressionSyncObj;

    /** Characters waiting to be written to the text control by flush() */
    ArrayList<Character>            fInputBuffer      = new ArrayList<Character>();

    EditCopyAction                  fActionEditCopy;
    EditPasteAction                 fActionEditPaste;
    InterruptAction                 fInterrupt;

    /**
     * This HashMap stores the log file output streams by their filename.
     */
    HashMap<String, LogFileInfo> fLogFileStream = new HashMap<String, LogFileInfo>();

    /**
     * Only the widgets are built here. initAdapters must be called before any input, output or
     * action method is used.
     */
    public ConsoleControl(Composite parent, ViewPart viewPart) {
        this.fViewPart = viewPart;
        setupControls(parent);
    }

    public void initAdapters() {
        fJLineAdapter = new JLineAdapter(this);
        fJLineAdapter.addTextListener(this);
        // The JLine adapter must exist first because the Rhino adapter takes it as an argument.
        fRhinoAdapter = new RhinoAdapter(getCtrlText(), fJLineAdapter, fViewPart.getViewSite().getWorkbenchWindow(), this);

        setupListeners();
        setupActions();
    }

    /**
     * Blocks the calling thread while it polls the Rhino adapter every 250 ms. It should not be
     * called on the UI thread, because the syncExec calls inside it would then deadlock or freeze
     * the display.
     */
    public void execRhinoAdaptor() {
        // disable the control while the scripting env is initializing
        enableCtrlText(false);

        int timeout = 0;
        // An environment value replaces this limit. A value that is not a number leaves 60000, and
        // a value of zero or less gives an immediate timeout report.
        int TIMEOUT_LIMIT = 60 * 1000; // wait maximum 60 seconds

        String envTimeout = System.getenv().get(ENV_INIT_TIMEOUT);
        if (envTimeout != null) {
            try {
                int value = Integer.parseInt(envTimeout);
                TIMEOUT_LIMIT = value;
            } catch (Exception ex) {
                // use default timeout value
            }
        }

        try {
            putOutputString("Initializing ");
            // Each pass adds 250 ms and prints one dot. With the default limit that is at most 240
            // dots.
            while (!fRhinoAdapter.initialized() && (timeout < TIMEOUT_LIMIT)) {
                timeout += 250;
                putChar('.', 4);
                flush();
                Thread.sleep(250);
            }

            // A result equal to the limit counts as a failure, even if initialization finished in
            // the last interval.
            boolean failed = (timeout >= TIMEOUT_LIMIT);
            if (failed) {
                // display error on console if initialization took too long
                // push on error log
                Activator.log("Failed to initialize scripting adapter.");
                printErrorString(" TIMEOUT: failed to initialize scripts, try to increase timeout value by setting the environment variable SCRIPTING_CONSOLE_INIT_TIMEOUT to a larger value, in millisecond, and restart.\n\n");
            } else {
                // check to see if there were any issues with restoring the preferences
                ArrayList<Exception> exceptions = fRhinoAdapter.getRestorePreferenceExceptions();
                if (0 < exceptions.size()) {
                    putOutputString(" (Completed: failed to restore preferences)\n\n");
                    for (int i = 0; i < exceptions.size(); i++) {
                        String errorString = "Error #" + (i+1) + ": " + exceptions.get(i).getMessage() + '\n';
                        printErrorString(errorString);
                    }
                    
                    putOutputString("\n");
                }
                else {
                    putOutputString(" (Completed)\n\n");
                }
            }
        } catch (InterruptedException e) {
            // unexpected interruption: fall through and re-enable the control
        } finally {
            // start processing user input
            fJLineAdapter.startProcessingInput(fRhinoAdapter);
        }

        // re-enable the control after timeout or interruption as well
        enableCtrlText(true);
    }

    /**
     * Adds the service's menu item on first use, which starts out checked. It then reads the
     * item's checked state on the UI thread. If no matching item is found, the result is false.
     */
    public synchronized boolean isServiceMenuItemSeleced(final String service) {
        addServiceMenuItem(service);                // add only when necessary
        final Boolean ret[] = { false };

        Runnable r = new Runnable() {
            @Override
            public void run() {
                IMenuManager menuManager = fViewPart.getViewSite().getActionBars().getMenuManager();

                // Extra menuitem
                for (IContributionItem i : menuManager.getItems()) {
                    String id = i.getId();
                    if (id != null) {
                        if (id.equals(sFilterMenuId + service)) {
                            // The cast holds because every item with this id prefix is an
                            // ActionContributionItem created in addServiceMenuItem.
                            ret[0] = ((ActionContributionItem) i).getAction().isChecked();
                            break;
                        }
                    }
                }
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        return ret[0];
    }

    protected synchronized void addServiceMenuItem(final String service) {
        final String newID = sFilterMenuId + service;
        if (filterMenuIdCache.contains(newID)) {
            return;
        }

        // The id is cached before the menu update runs. If appending fails, the item is never
        // retried.
        filterMenuIdCache.add(newID);

        Runnable r = new Runnable() {
            @Override
            public void run() {

                try {
                    IMenuManager menuManager = fViewPart.getViewSite().getActionBars().getMenuManager();

                    Action a = new Action() {
                        {
                            setId(newID);
                            setText(service);
                            setChecked(true);
                        }

                        // Toggling a filter only rebuilds the completion keywords. The checked
                        // state is read later by isServiceMenuItemSeleced.
                        @Override
                        public void run() {
                            updateCompletorKeyword();
                        }
                    };

                    menuManager.appendToGroup("additionalFilterGroup", a); //$NON-NLS-1$

                    menuManager.update();
                } catch (Exception ex) {
                    // ignore menu update failures
                }
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }

    public void updateCompletorKeyword() {
        // only need to update the completor keyword tree
        fJLineAdapter.mergeAndUpdateCompletorKeyword(new JLineAdapter.KEYWORD[0]);
    }

    protected void enableCtrlText(final boolean enabled) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if( getCtrlText().isDisposed() ) {
                    return;
                }
                getCtrlText().setEnabled(enabled);
                if (enabled) {
                    getCtrlText().setFocus();
                }
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }

    /**
     * Log files are closed at once and IO errors are swallowed. The adapters are disposed on a
     * background system job, so disposal can finish after this method returns.
     */
    public void dispose() {
        fActionEditCopy = null;
        fActionEditPaste = null;
        fInterrupt = null;

        // close all log files
        try {
            closeAllLogFiles();
        } catch (IOException e) {
        }

        // dispose the adapters in the background
        new Job("ConsoleControl Shutdown") {
            {
                setSystem(true);
            }

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                fJLineAdapter.dispose();
                fRhinoAdapter.dispose();

                return Status.OK_STATUS;
            }
        }.schedule();

        try {
            // getEditMenuManager can return null, and the resulting exception is caught here.
            getEditMenuManager().removeMenuListener(this);
        } catch (Exception ex) {
        }
    }

    protected void setupControls(Composite parent) {
        fParent = new Composite(parent, SWT.NONE);
        fCtrlText = new ConsoleText(fParent, SWT.V_SCROLL | SWT.WRAP, this);
        
        // associate the help context with the console text widget
        PlatformUI.getWorkbench().getHelpSystem().setHelp(fCtrlText, "com.ti.ccstudio.scripting.console.scriptingConsole_help");

        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        fParent.setLayout(layout);
        getCtrlText().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        getCtrlText().setFont(JFaceResources.getTextFont());
        // Any active-window Edit menu is hooked, so that global Copy is enabled only when there is
        // a selection.
        IMenuManager editMenu = getEditMenuManager();
        if (editMenu != null) {
            editMenu.addMenuListener(this);
        }
    }

    protected void setupListeners() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                fKeyListener = new ConsoleKeyListener(fJLineAdapter);
                fVerifyKeyListener = new ConsoleVerifyKeyListener();
                // Listeners are created even when the widget is gone, but they are attached only
                // to a live widget.
                if ((getCtrlText() != null) && (!getCtrlText().isDisposed())) {
                    getCtrlText().addKeyListener(fKeyListener);
                    getCtrlText().addVerifyKeyListener(fVerifyKeyListener);
                }
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }

    protected void setupActions() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                fActionEditCopy = new EditCopyAction(getCtrlText());
                fActionEditPaste = new EditPasteAction(fJLineAdapter);
                fInterrupt = new InterruptAction();

                IActionBars actionBars = fViewPart.getViewSite().getActionBars();
                actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), fActionEditCopy);
                actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), fActionEditPaste);
                // The global Undo handler is used as the interrupt action.
                actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), fInterrupt);
                actionBars.updateActionBars();

                // set up a popup menu
                final ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
                final Action copyAction = new Action() {

                    {
                        setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
                        setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
                        setActionDefinitionId("org.eclipse.ui.edit.copy"); //$NON-NLS-1$
                    }

                    @Override
                    public String getText() {
                        return WorkbenchMessages.Workbench_copy;
                    }

                    @Override
                    public void run() {
                        getCtrlText().copy();
                    }
                };

                final Action pastAction = new Action() {

                    {
                        setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));
                        setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_PASTE_DISABLED));
                        setActionDefinitionId("org.eclipse.ui.edit.paste"); //$NON-NLS-1$
                    }

                    @Override
                    public String getText() {
                        return WorkbenchMessages.Workbench_paste;
                    }

                    @Override
                    public void run() {
                        // Ctrl+V
                        fJLineAdapter.appendChar(22);
                    }
                };

                MenuManager manager = new MenuManager("#popup"); //$NON-NLS-1$
                // The menu is rebuilt on every show, so the Copy enablement reflects the current
                // selection.
                manager.setRemoveAllWhenShown(true);
                manager.addMenuListener(new IMenuListener() {
                    @Override
                    public void menuAboutToShow(IMenuManager manager) {
                        copyAction.setEnabled(getCtrlText().getSelectionText().length() > 0);
                        manager.add(copyAction);
                        manager.add(pastAction);
                    }
                });

                getCtrlText().setMenu(manager.createContextMenu(getCtrlText()));
            }
        };


        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }

    /**
     * This method returns true if it's waiting for the result of an evaluateExpression call. It
     * returns false if its not.
     *
     * @return true while an expression is being evaluated
     */
    public boolean isEvaluatingExpression() {
        // Reads the unsynchronized flag. Before any command runs it is false, so this returns true
        // until the first result arrives.
        return !fExpressionSyncObj;
    }

    public void clearLine() {
        fJLineAdapter.clearLine();
    }

    /**
     * Appends a character to the current user input line and updates the display.
     *
     * @param ch the character to append to the user input.
     */
    public void appendCharToInputStream(char ch) {
        fJLineAdapter.appendChar(ch);
    }

    /**
     * Returns the ConsoleText control for this object.
     *
     * @return ConsoleText
     */
    public ConsoleText getCtrlText() {
        return fCtrlText;
    }

    /**
     * Prints the filtered error text to the console and colors it red.
     */
    protected void printErrorString(String text) {
        // A null text prints nothing. Other text is filtered, written with log mode 8, then
        // colored red.
        if (text == null) {
            return;
        }

        final String outText = OutputTextFilter.filterErrorText(text);

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if( getCtrlText().isDisposed() ) {
                    return;
                }
                // make a modification in the style range, then make a
                // StyledText.setStyleRanges call to set all of the new ranges, including the
                // modified one.
                int offset = getCtrlText().getCaretOffset();

                // write the filtered text
                for (int i = 0; i < outText.length(); i++) {
                    putChar(outText.charAt(i), 8);
                }
                flush();

                // set the error style range
                StyleRange[] existingStyleRanges = getCtrlText().getStyleRanges();
                // The range length uses the filtered text. It assumes flush inserts the characters
                // one for one at the caret.
                StyleRange styleRange = new StyleRange(offset, outText.length(), Display.getDefault().getSystemColor(SWT.COLOR_RED),
                        getCtrlText().getBackground());

                // All existing ranges are kept and the new one goes last. Styling therefore grows
                // by one range per error.
                StyleRange[] styleRanges = new StyleRange[existingStyleRanges.length + 1];

                for (int i = 0; i < existingStyleRanges.length; i++) {
                    styleRanges[i] = existingStyleRanges[i];
                }

                styleRanges[styleRanges.length - 1] = styleRange;

                getCtrlText().setStyleRanges(styleRanges);
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }

    /**
     * Appends a single character to the buffer and writes it to the matching log files. The
     * buffer is shown on the control by flush().
     *
     * @param ch the character to be appended to the buffer
     * @param logMode the logging mode of the character
     */
    @Override
    synchronized public void putChar(char ch, int logMode) {
        fInputBuffer.add(ch);
       
        writeToLogFile(ch, logMode);
    }


    /**
     * This displays all of the text which has been appended to the text area.
     */
    @Override
    synchronized public void flush() {
        try {
            Runnable r = new Runnable() {
                @Override
                public void run() {                   
                    // A copy of the buffer is iterated, then the buffer is cleared. The thread
                    // calling flush holds the lock while the UI thread runs this.
                    for (char ch : fInputBuffer.toArray(new Character[0])) {
                         StyledTextHelper.putChar(getCtrlText(), ch);                         
                    }

                    fInputBuffer.clear();

                }
            };

            PlatformUI.getWorkbench().getDisplay().syncExec(r);
        } catch (Exception ex) {
            // ignore: the console may already be shutting down
        }
    }

    /**
     * Used for status output, with log mode 4.
     */
    protected void putOutputString(String text) {
        for (char c : text.toCharArray()) {
            putChar(c, 4);
        }
        flush();
    }

    @Override
    public void executeCommand(String command) {
        // update ConsoleText internal buffer of the output written on the command prompt    
        if (fCtrlText instanceof ConsoleText) {
            fCtrlText.updateInternalBuffer();
        }
        
        // handle rhino adapter related preparations before processing the next command
        fExpressionSyncObj = false;

        String realCommand = command.trim();
        // Commands that turn logging on or off are not echoed to the logs. The echo uses the
        // untrimmed command and log mode 2.
        if ( ! (realCommand.startsWith(DisableLogCmd.COMMAND) || realCommand.startsWith(EnableLogCmd.COMMAND))) {
            // Only log commands that are not logging commands
            for ( char ch : ("js:> "+command+'\n').toCharArray() ) {
                writeToLogFile(ch, 2);
            }
        }

        // This call is asynchronous. The loop below polls every 100 ms until expressionEvalulated
        // sets the flag. An interrupt is printed and the wait continues.
        fRhinoAdapter.evaluateCommand(realCommand);
        while (!fExpressionSyncObj) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void expressionEvalulated(final String result, final ExecutionException exception) {

        // When both values are null the wait ends and nothing is printed.
        if (result == null && exception == null) {  // control special character case
            fExpressionSyncObj = true;
            return;
        }

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    if( getCtrlText().isDisposed() ) {
                        return;
                    }
                    if (exception == null && result != null) {
                        for (int i = 0; i < result.length(); i++) {
                            char c = result.charAt(i);
                            putChar(c, 4);
                        }
                        putChar('\n', 4);
                        flush();
                    } else if (exception != null) {
                        printErrorString(exception.getMessage() + "\n");
                    }
                    getCtrlText().setFocus();
                } finally {
                    // This is set in finally, so an exception while printing cannot leave
                    // executeCommand waiting forever.
                    fExpressionSyncObj = true;
                }
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }

    /**
     * Causes the receiver to have all mutations of its graphical representation suspended until the
     * boolean is set to true again. Mutations that occur during that period will have their effect
     * delayed until the redraw mode has been set back to true.
     *
     * @param redraw whether to redraw the graphical representation or suspend mutations.
     */
    @Override
    public void setRedraw(final boolean redraw) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!getCtrlText().isDisposed()) {
                    getCtrlText().setRedraw(redraw);
                }
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }
    
    @Override
    public int getWidth() {
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                result = getCtrlText().getClientArea().width;
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        // Any failure, such as a disposed widget, is reported as a size of 0.
        if (r.failure == null) {
            return (Integer) r.result;
        } else {
            return 0;
        }
    }

    @Override
    public int getHeight() {
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                result = getCtrlText().getClientArea().height;
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure == null) {
            return (Integer) r.result;
        } else {
            return 0;
        }
    }

    protected IMenuManager getEditMenuManager() {
        // find the Edit menu of the active workbench window
        IWorkbenchWindow wbWindow = Activator
                .getDefault()
                .getWorkbench()
                .getActiveWorkbenchWindow();

        // Only the WorkbenchWindow implementation exposes the menu bar. Otherwise, or with no
        // active window, the result is null.
        if (wbWindow instanceof WorkbenchWindow) {
            return ((WorkbenchWindow) wbWindow)
                    .getMenuBarManager()
                    .findMenuUsingPath("edit"); //$NON-NLS-1$
        }

        return null;
    }

    @Override
    public void menuAboutToShow(IMenuManager manager) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
            	if (fActionEditCopy != null) {
	                if (getCtrlText().isDisposed()) {
	                    fActionEditCopy.setEnabled(false);
	                } else {
	                    fActionEditCopy.setEnabled(getCtrlText().getSelectionText().length() > 0);
	                }
            	}
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }

    /**
     * Set up logging of console input and output.
     *
     * @param filename Name of the log file.
     * @param append Whether to append to the file or create a new file.
     * @param mode The logging mode of this log file.
     * @throws IOException
     */
    public void logToFile(String filename, boolean append, int mode) throws IOException {
    	// Reopening a file name closes the old stream first. Replacing it without closing would
    	// leave that stream open.
    	closeLogFile(filename);
        // Mode 0 logs every character. Otherwise, a character is logged when its mode shares a bit
        // with this mode, for example 4 (output), 2 (command echo) or 8 (errors).
        fLogFileStream.put(filename, new LogFileInfo(new FileOutputStream(filename, append), mode));
    }

    /**
     * Close an open log file.
     *
     * @param filename Filename of the log file to close.
     * @throws IOException
     */
    public void closeLogFile(String filename) throws IOException {
        LogFileInfo info = fLogFileStream.get(filename);
        if ( info != null ) {
        	flushAndCloseLogFile(info);
        	this.fLogFileStream.remove(filename);
        }
    }

    /**
     * Close all open log files.
     * @throws IOException
     */
    public void closeAllLogFiles() throws IOException {
        Iterator<LogFileInfo> infoIT = this.fLogFileStream.values().iterator();
        while (infoIT.hasNext()) {
            // If closing one stream throws, the map is not cleared and the streams after it stay
            // open.
            flushAndCloseLogFile(infoIT.next());
        }
        fLogFileStream.clear();
    }

    /**
     * Write a character to all selected open log files.
     * @param ch The character to write.
     * @param mode The mode of the character to write.
     */
    private void writeToLogFile(char ch, int mode) {
    	// don't write this character
    	if (mode < 0) return;
    	
        Iterator<LogFileInfo> infoIT = this.fLogFileStream.values().iterator();
        while (infoIT.hasNext()) {
        	LogFileInfo info = infoIT.next();
       	    // If a mode of zero is specified, write out all the data. Else, only write it out if its specified.
            if ((info.mode == 0) || ((info.mode & mode) != 0)) {
                try {
                    // Write errors are printed and skipped, so one failing file does not stop the
                    // others.
                    if (info.os.getFD().valid()) {
                        info.os.write(ch);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Flush and close an open log file.
     * @param info The log file to close.
     * @throws IOException
     */
    private void flushAndCloseLogFile(LogFileInfo info) throws IOException {
        FileOutputStream os = info.os;
        os.flush();
        os.close();
    }

    /**
     * A custom structure that stores information about a particular log file that's open.
     */
    private class LogFileInfo {
    	FileOutputStream os;
    	int mode;
		public LogFileInfo(FileOutputStream os, int mode) {
			this.os = os;
			this.mode = mode;
		}
    }
}
