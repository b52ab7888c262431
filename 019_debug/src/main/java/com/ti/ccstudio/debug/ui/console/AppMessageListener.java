package com.ti.ccstudio.debug.ui.console;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.events.ConsoleOutputEvent;
import com.ti.ccstudio.debug.service.events.MessageDialogEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Message listener dumps messages for a CCS Debug launch to its console and message log.
 * <p>
 * Console Implementation is based upon org.eclipse.ui.console.MessageConsole.
 * <p>
 * The serviceEvents listened to are <code>ConsoleOutputEvent</code> and
 * <code>MessageDialogEvent</code>.
 */
@SuppressWarnings("restriction")
public class AppMessageListener implements ConsoleOptionsChangeListener.IChangeListener
{

    /** Console */
    Console console;
    /** Session for the event views */
    DsfSession session;
    /** Console output streams, by stream id */
    private HashMap<String, MessageConsoleStream> outputStreams = new HashMap<String, MessageConsoleStream>();
    /**
     * Document Listener is used to purge the pattern matches. Note the tag thinks of a one document
     * console.
     */
    IDocumentListener docListener;

    /** Listeners for cleanup */
    HashMap<String, MsgPatternMatchListener> patternMap = new HashMap<String, MsgPatternMatchListener>(4);

    /** Launch this message listener is related to */
    CCSLaunch launch;

    /** Message logger */
    MessageLogger logger;

    /**
     * Supplies the print-to-console setting and calls back here when the log file options change.
     */
    ConsoleOptionsChangeListener consoleOptionsChangeListener;

    /**
     * Constructor: Registers the ConsoleOutputEvent for the session.
     * <p>
     * Session must be currently active.
     * 
     * @param ccsLaunch
     *            the launch.
     */
    AppMessageListener(final CCSLaunch ccsLaunch)
    {
        this.launch = ccsLaunch;
        // The session can be null or already inactive; registration below is then skipped and no
        // events reach this listener.
        this.session = launch.getSession();

        consoleOptionsChangeListener = new ConsoleOptionsChangeListener(ccsLaunch, AppMessageListener.this);

        if (session != null && session.isActive())
        {
            try
            {
                // Listener registration and logger opening run on the session executor; the
                // session is checked again there because it can end between submit and run.
                session.getExecutor().execute(new Runnable() {
                    public void run()
                    {
                        if (null != AppMessageListener.this.session && AppMessageListener.this.session.isActive())
                        {
                            AppMessageListener.this.session.addServiceEventListener(AppMessageListener.this, null);

                            // Open the message logger
                            logger = MessageLogger.getInstance();
                            // The logger is only set once this task runs, so early events may find
                            // it null and skip logging.
                            logger.openStream(AppMessageListener.this.launch);
                        }
                    }
                });
            }
            catch (RejectedExecutionException e)
            {
            }
        }
    }

    /**
     * Unregisters the listener and removes the console.
     */
    void dispose()
    {
        if (consoleOptionsChangeListener != null)
        {
            // Disposed first so option-change callbacks stop before the session and console are
            // torn down.
            consoleOptionsChangeListener.dispose();
            consoleOptionsChangeListener = null;
        }

        if (session != null && session.isActive())
        {
            try
            {
                // Must be done on the session thread
                session.getExecutor().execute(new Runnable() {
                    public void run()
                    {
                        if (null != AppMessageListener.this.session && AppMessageListener.this.session.isActive())
                        {
                            AppMessageListener.this.session.removeServiceEventListener(AppMessageListener.this);
                            // The session is cleared only inside the executor task; a second
                            // dispose before that task runs can queue another removal.
                            AppMessageListener.this.session = null;
                        }
                    }
                });
            }
            catch (RejectedExecutionException e)
            {
            }
        }

        if (console != null)
        {
            // The listener is detached after the console is removed, then both references are
            // cleared so a later event recreates a console.
            ConsolePlugin.getDefault().getConsoleManager().removeConsoles(new IConsole[] { console });
            console.getDocument().removeDocumentListener(docListener);
            docListener = null;
            console = null;
        }
    }

    /**
     * Handle the MessageDialogEvent.
     * <p>
     * This event is fired when a message dialog box needs to be posted.
     * 
     * @param e
     *            The message dialog event.
     */
    @DsfServiceEventHandler
    public void eventDispatched(final MessageDialogEvent e)
    {
        if (e.getDialog() != null)
        {
            new DSDialogManager(e.getDialog()).display();
        }
    }

    /**
     * Handle the ConsoleOutputEvent.
     * <p>
     * The message is written to the log and, if enabled, printed to the console in the stream for
     * its stream id. Only one console is created. Lines containing "&lt;more info...&gt;" get a
     * hyperlink.
     * 
     * @param e
     *            The Console Output Event
     */
    @DsfServiceEventHandler
    public void eventDispatched(final ConsoleOutputEvent e)
    {

        if (CCSDebugPlugin.DEBUG)
        {
            CCSDebugPlugin.debug("begin-" + e.getStreamId() + ":" + e.getText().trim(), IDebugFilter.CONSOLE); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Do not create a console unless we have to.
        if (console == null && consoleOptionsChangeListener.getPrintToConsole())
        {
            // Assumes the event context has an ApplicationDMContext ancestor; without one this
            // throws.
            ApplicationDMContext appDMContext = DMContexts.getAncestorOfType(e.getDMContext(), ApplicationDMContext.class);
            String name = appDMContext.launch.getName();

            console = new Console(name);

            docListener = new IDocumentListener() {

                public void documentAboutToBeChanged(DocumentEvent event)
                {
                }

                public void documentChanged(DocumentEvent event)
                {
                    // An empty document means the console was cleared, so all hyperlink matchers
                    // are dropped and the same lines can be linked again later.
                    if (event.fDocument.getLength() == 0)
                    {
                        // The map is locked because it is also filled from the UI runnable below.
                        synchronized (patternMap)
                        {
                            for (Iterator<Map.Entry<String, MsgPatternMatchListener>> it = patternMap.entrySet().iterator(); it
                                    .hasNext();)
                            {
                                console.removePatternMatchListener(it.next().getValue());
                            }
                            patternMap.clear();
                        }
                    }
                }

            };
            console.getDocument().addDocumentListener(docListener);
            ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
        }

        // Write to the log file regardless of whether we have a console or not.
        String text = e.getText();
        // Logging does not depend on the console; it is skipped while the logger is not yet open
        // or the text is null.
        if (logger != null && text != null)
        {
            logger.write(launch, text);
        }

        // If we don't have a console, just return at this point.
        if (console == null)
        {
            return;
        }

        // Activate the console on message writes
        if (getActivateOnWrite(e))
        {
            ConsolePlugin.getDefault().getConsoleManager().showConsoleView(console);
        }
        // Create/Get io stream for given stream id.
        String streamId = e.getStreamId();

        // One stream per stream id, created on first use and reused for every later message with
        // that id.
        MessageConsoleStream existingStream = outputStreams.get(streamId);
        if (existingStream == null)
        {
            existingStream = console.newMessageStream();
            outputStreams.put(streamId, existingStream);
        }
        final MessageConsoleStream stream = existingStream;

        // Set stream color, based on if it is an error message.
        final Color color = getColor(e);

        // Stream id decides the severity of the message
        final String streamid = e.getStreamId();

        // Print on the UI thread, in the order the messages arrive
        Display.getDefault().asyncExec(new Runnable() {

            // The runnable reads the console field when it runs, so output queued before dispose
            // is dropped if the console has since been cleared.
            public void run()
            {
                // Save pattern match info
                if (console != null)
                {
                    int index = text.indexOf("<more info...>");
                    if (index >= 0)
                    {
                        // Obtain information for this line
                        MsgPatternMatchListener addListener = null;

                        synchronized (patternMap)
                        {
                            // Keyed by full text, so a repeated identical line gets no second
                            // matcher.
                            if (null == patternMap.get(text))
                            {
                                ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();

                                String severity;
                                Image severityImage;
                                if ("error".equals(streamid)) //$NON-NLS-1$
                                {
                                    severity = CCSDebugUIMessages.AppMessageListener_Error;
                                    severityImage = sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
                                }
                                else if ("fatal".equals(streamid)) //$NON-NLS-1$
                                {
                                    severity = CCSDebugUIMessages.AppMessageListener_Fatal_Error;
                                    severityImage = sharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
                                }
                                else if ("warnning".equals(streamid)) //$NON-NLS-1$
                                {
                                    severity = CCSDebugUIMessages.AppMessageListener_Warning;
                                    severityImage = sharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
                                }
                                else if ("info".equals(streamid)) //$NON-NLS-1$
                                {
                                    severity = CCSDebugUIMessages.AppMessageListener_Information;
                                    severityImage = sharedImages.getImage(ISharedImages.IMG_OBJS_INFO_TSK);
                                }
                                else
                                {
                                    severity = CCSDebugUIMessages.AppMessageListener_Unknown;
                                    severityImage = null;
                                }

                                String longdetails = ""; //$NON-NLS-1$
                                String url = ""; //$NON-NLS-1$
                                String src = "unknown"; //$NON-NLS-1$
                                // The link covers only the marker text, starting at its offset
                                // within the line.
                                addListener = new MsgPatternMatchListener(new MsgEntry(src, severity, severityImage, text, index,
                                        "<more info...>".length(), longdetails, url)); //$NON-NLS-1$

                                patternMap.put(text, addListener);
                            }
                        }

                        // Added outside the lock; addListener is non-null only when this runnable
                        // created a new entry.
                        if (addListener != null)
                        {
                            // Add the pattern match
                            console.addPatternMatchListener(addListener);
                        }
                    }
                }

                // Change the color
                stream.setColor(color);

                // Color is set on the shared stream just before printing, so the color of the last
                // message printed wins for the whole stream.
                stream.print(text);
            }
        });

        if (CCSDebugPlugin.DEBUG)
        {
            CCSDebugPlugin.debug("end   -" + e.getStreamId() + ":" + e.getText().trim(), IDebugFilter.CONSOLE); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Returns the IO stream color, dependent on if it is an error stream.
     * 
     * @param e
     *            describes the domain context, stream id and string.
     * @return The Color to print the string.
     */
    private static Color getColor(ConsoleOutputEvent e)
    {
        Color color;
        if (e.isErrorMessage())
        {
            color = DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.errorColor"); //$NON-NLS-1$
        }
        else
        {
            color = DebugUIPlugin.getPreferenceColor("org.eclipse.debug.ui.outColor"); //$NON-NLS-1$
        }
        return color;
    }

    /**
     * Returns if the console view should be activated. Dependent on if it is an error stream.
     * 
     * @param e
     *            describes the domain context, stream id and string.
     * @return true if the console view should be shown.
     */
    private static boolean getActivateOnWrite(ConsoleOutputEvent e)
    {
        if (e.isErrorMessage())
        {
            return DebugUIPlugin.getDefault().getPreferenceStore().getBoolean("DEBUG.consoleOpenOnErr"); //$NON-NLS-1$
        }
        else
        {
            return DebugUIPlugin.getDefault().getPreferenceStore().getBoolean("DEBUG.consoleOpenOnOut"); //$NON-NLS-1$
        }
    }

    public void onFileOrAppendChanged()
    {
        if (logger != null)
        {
            // Closing and reopening picks up changed file or append settings; before the logger
            // exists nothing is done.
            logger.closeStream(launch);
            logger.openStream(launch);
        }
    }

    public void onSharedChanged()
    {
    }
}
