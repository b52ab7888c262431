/*
 * Drives the memory view's load, save and fill commands, plus two blocking expression evaluators.
 * Each no-argument command opens its dialog, with settings kept in a named section of the
 * workbench dialog settings. On OK it passes the entered parameters and a thread context to the
 * matching overload. That overload looks up the DSF session and submits a Query to the session's
 * executor without waiting for it. The evaluators block the calling thread on a private lock for
 * up to TIME_OUT milliseconds. Rendering names draw on one static counter guarded by
 * renderingCountLock.
 */
package com.ti.ccstudio.debug.ui.memoryView;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.ExpressionEvaluationEventListener;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.LoadSaveMemoryWizard;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.MemoryDumperWizardDialog;
import com.ti.ccstudio.debug.ui.memoryView.dialogs.MemoryFillDialog;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

import java.math.BigInteger;
import java.text.MessageFormat;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingType;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * Utility functions for the memory monitor UI.
 * 
 */
@SuppressWarnings("nls")
public class TIMemoryUIUtil {

    /** timeout for synchronous expression evaluation .*/
    public static final int TIME_OUT = 2000;

    /** Default memory renderings counter.*/
    private static int renderingCount = 1;

    /** lock for memory renderings. */
    private static Object renderingCountLock = new Object();

    /** Id of target memory view. */
    public static final String MEMORY_BROWSER_ID =
        "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"; //$NON-NLS-1$

    /** Id of default memory rendering. */
    public static final String MEMORY_RENDERING_ID =
        "com.ti.ccstudio.memory.ui.view.rendering"; //$NON-NLS-1$

    /** Rendering property: memory analysis. */
    public static final String RENDERING_PROP_MEMORY_ANALYSIS =
        "com.ti.ccstudio.debug.ui.memoryView.rendering.memoryAnalysis"; //$NON-NLS-1$

    /** Rendering property: cache highlighting. */
    public static final String RENDERING_PROP_CACHE_HIGHLIGHT =
        "com.ti.ccstudio.debug.ui.memoryView.rendering.cacheHighlighting"; //$NON-NLS-1$

    /** Rendering property: cache line coloring. */
    public static final String RENDERING_PROP_CACHE_LINE_COLORING =
        "com.ti.ccstudio.debug.ui.memoryView.rendering.cacheLineColoring"; //$NON-NLS-1$

    /** Rendering property: virtual / physical memory.*/
    public static final String RENDERING_PROP_VIRTUAL_PHYSICAL_VIEW =
        "com.ti.ccstudio.debug.ui.memoryView.rendering.memoryView"; //$NON-NLS-1$

    /**
     * Evaluates the expression and returns the result as string.
     * 
     * @param expression
     *            The expression to be evaluated.
     * @param tdm
     *            The thread dsf data model context.
     * @return The hex string value.
     * @throws Exception
     *             If failed to evaluate.
     * 
     */
    public static String syncEvaluateExpressionToString(String expression,
        ThreadDMContext tdm) throws Exception {
        // Stays empty, and is returned as is, when tdm is null or when no result was stored before
        // the wait ended.
        String valueString = ""; //$NON-NLS-1$

        long previousTime = 0;

        // One-element array used as an out-parameter, so the listener can store the evaluation
        // data where this method reads it after the wait.
        IExpressionEvaluationData[] result = new IExpressionEvaluationData[1];
        // new String makes a distinct object on every call, so concurrent evaluations never share
        // a monitor, as they would with the interned literal.
        Object expressionEvaluationLock = new String("ExpressionEvalLock");//$NON-NLS-1$

        if (tdm == null) {
            return valueString;
        }

        // Issuing the request while holding the lock means a notify on this lock cannot happen
        // before wait starts. wait then releases the lock until it is notified or TIME_OUT
        // milliseconds pass.
        synchronized (expressionEvaluationLock) {
            tdm.getTask().getExpressionEvaluator().requestEvaluation(expression,
                new ExpressionEvaluationEventListener(result,
                    expressionEvaluationLock), false);
            previousTime = System.currentTimeMillis();
            try {
                // An interrupt simply ends the wait early, and the code below proceeds with
                // whatever result is present.
                expressionEvaluationLock.wait(TIME_OUT);
            }
            catch (InterruptedException e) {
            }
        }

        // A timeout is judged by elapsed time and is only logged, not thrown. For example, a wait
        // starting at 1000 ms and returning at 3000 ms gives 2000, which equals TIME_OUT, so it is
        // logged. If result is still unset, the method then returns an empty string.
        if (System.currentTimeMillis() - previousTime >= TIME_OUT) {
            Status status = new Status(IStatus.ERROR, "com.ti.ccstudio.debug.ui", IStatus.OK,
                "Time out for evaluating expression " + expression, null); //$NON-NLS-1$
            CCSDebugPlugin.log(status);

        }

        // A non-empty engine error message is logged and rethrown as a RuntimeException. Otherwise
        // the value is formatted as C-style hex through toStringCStyleHex. Any failure while
        // reading it through the lvalue and value chain is also logged and rethrown.
        if (result[0] != null) {
            String errorMessage = result[0].getErrorMessage();
            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                CCSDebugPlugin.log(
                    expression + " cannot be evaluated. " + errorMessage); //$NON-NLS-1$
                throw new RuntimeException(expression
                    + " cannot be evaluated. " + errorMessage); //$NON-NLS-1$
            }
            else {
                try {
                    valueString =
                        result[0].getLValue().getValue().getDspValue()
                            .toStringCStyleHex();
                }
                catch (Exception e) {
                    CCSDebugPlugin.log(
                        expression + " cannot be evaluated. " + e.getMessage()); //$NON-NLS-1$
                    throw new RuntimeException(expression
                        + " cannot be evaluated. " + e.getMessage()); //$NON-NLS-1$
                }
            }
        }
        return valueString;
    }

    /**
     * Evaluates the expression and returns the result as longlong.
     * 
     * @param expression
     *            The expression to be evaluated.
     * @param tdm
     *            The thread dsf data model context.
     * @return The result BigInteger.
     * @throws Exception
     *             If failed to evaluate.
     */
    public static BigInteger syncEvaluateExpressionToBigInteger(
        String expression, ThreadDMContext tdm) throws Exception {
        // Mirrors syncEvaluateExpressionToString, except that null rather than an empty string is
        // returned when tdm is null or no result was stored.
        long previousTime = 0;

        IExpressionEvaluationData[] result = new IExpressionEvaluationData[1];
        BigInteger value = null;
        // A fresh lock object per call, for the same reason as in the string variant.
        Object expressionEvaluationLock = new String("ExpressionEvalLock");//$NON-NLS-1$

        if (tdm == null) {
            return value;
        }

        synchronized (expressionEvaluationLock) {
            tdm.getTask().getExpressionEvaluator().requestEvaluation(expression,
                new ExpressionEvaluationEventListener(result,
                    expressionEvaluationLock), false);
            previousTime = System.currentTimeMillis();
            try {
                expressionEvaluationLock.wait(TIME_OUT);
            }
            catch (InterruptedException e) {
            }
        }

        if (System.currentTimeMillis() - previousTime >= TIME_OUT) {
            Status status = new Status(IStatus.ERROR, "com.ti.ccstudio.debug.ui", IStatus.OK,
                "Time out for evaluating expression " + expression, null); //$NON-NLS-1$
            CCSDebugPlugin.log(status);
        }

        if (result[0] != null) {
            String errorMessage = result[0].getErrorMessage();
            if ((errorMessage != null) && (errorMessage.length() > 0)) {
                CCSDebugPlugin.log(
                    expression + " cannot be evaluated. " + errorMessage); //$NON-NLS-1$
                throw new RuntimeException(expression
                    + " cannot be evaluated. " + errorMessage); //$NON-NLS-1$
            }
            else {
                try {
                    // The result of toLongLong goes through BigInteger.valueOf(long), so the
                    // returned value never leaves the signed 64-bit range.
                    value =
                        BigInteger.valueOf(result[0].getLValue().getValue()
                            .getDspValue().toLongLong());
                }
                catch (Exception e) {
                    CCSDebugPlugin.log(
                        expression + " cannot be evaluated. " + e.getMessage()); //$NON-NLS-1$
                    throw new RuntimeException(expression
                        + " cannot be evaluated. " + e.getMessage()); //$NON-NLS-1$

                }
            }
        }
        return value;
    }

    /**
     * To perform save memory to file operation.
     */
    public static void saveMemory() {

        ThreadDMContext currentDMContext = DebugUIUtils.getActiveDebugThreadDMContext();

        LoadSaveMemoryWizard wizard = new LoadSaveMemoryWizard(PlatformUI.getWorkbench().getDisplay()
            .getActiveShell(), DebugUITools.getDebugContext(), currentDMContext, 2);

        // Each command uses its own named section, added on first use, so settings stored by the
        // save wizard stay separate from those of the load and fill commands.
        IDialogSettings settings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings wsetting = settings.getSection("MemoryDumperSaveAction"); //$NON-NLS-1$
        if (wsetting == null) {
            wsetting = settings.addNewSection("MemoryDumperSaveAction"); //$NON-NLS-1$
        }
        wizard.setDialogSettings(wsetting);
        MemoryDumperWizardDialog wdialog =
            new MemoryDumperWizardDialog(PlatformUI.getWorkbench()
                .getDisplay().getActiveShell().getShell(), wizard);
        wdialog.setMinimumPageSize(150, 50);
        wdialog.setTitle(wizard.getWindowTitle());
        wdialog.create();
        // Cancelling or closing the dialog returns without sending anything to the target.
        if (wdialog.open() != Window.OK) {
            return;
        }

        try {

            LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters params = wdialog.getData();
            // A relative destination only triggers an informational dialog showing the absolute
            // path it resolves to. The save still goes ahead with the same parameters.
            Path p = new Path(params.getPath());
            if (!p.isAbsolute()) {
                MessageDialog.openInformation(
                    PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                    CCSDebugUIMessages.MemorySave_dialog_title,
                    MessageFormat.format(
                        CCSDebugUIMessages.MemorySave_Destination_Info_Msg,
                        params.getAbsolutePath()));
            }

            // The thread context is looked up again here, when the dialog has closed, rather than
            // reusing the one given to the wizard.
            saveMemory(DebugUIUtils.getActiveDebugThreadDMContext(), wdialog.getData());
        }
        catch (Exception ie) {
            // Only failures raised while submitting are logged here. The save itself runs later on
            // the session executor, so its errors are reported through its listener rather than
            // this catch.
            Status statusObj =
                new Status(IStatus.ERROR, "com.ti.ccstudio.debug.ui", IStatus.OK,
                    "Failed to save memory.\n" + ie.getMessage(), ie); //$NON-NLS-1$
            CCSDebugUIPlugin.log(statusObj);
        }

    }

    /**
     * To perform load memory from file operation.
     */
    public static void loadMemory() {

        ThreadDMContext currentDMContext = DebugUIUtils.getActiveDebugThreadDMContext();

        LoadSaveMemoryWizard wizard = new LoadSaveMemoryWizard(PlatformUI.getWorkbench().getDisplay()
            .getActiveShell(), DebugUITools.getDebugContext(), currentDMContext, 1);

        IDialogSettings settings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings wsetting = settings.getSection("MemoryDumperLoadAction"); //$NON-NLS-1$
        if (wsetting == null) {
            wsetting = settings.addNewSection("MemoryDumperLoadAction"); //$NON-NLS-1$
        }
        wizard.setDialogSettings(wsetting);
        MemoryDumperWizardDialog wdialog =
            new MemoryDumperWizardDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell()
                .getShell(), wizard);
        wdialog.setMinimumPageSize(150, 50);
        wdialog.setTitle(wizard.getWindowTitle());
        wdialog.create();
        if (wdialog.open() != Window.OK) {
            return;
        }

        try {

            // Unlike the save command, this passes on the thread context captured before the
            // dialog opened.
            loadMemory(currentDMContext, wdialog.getData());

        }
        catch (Exception ie) {
            Status statusObj =
                new Status(IStatus.ERROR, "com.ti.ccstudio.debug.ui", IStatus.OK,
                    "Failed to load memory.\n" + ie.getMessage(), ie); //$NON-NLS-1$
            CCSDebugUIPlugin.log(statusObj);
        }

    }

    /**
     * Performs the memory fill operation on the target after prompting the
     * user with the fill dialog.
     */
    public static void fillMemory() {

        // The fill dialog gets the current debug context. The thread context is resolved only
        // after the user presses OK.
        MemoryFillDialog mfillDialog =
            new MemoryFillDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                DebugUITools.getDebugContext());
        IDialogSettings settings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings wsetting = settings.getSection("MemoryDumperFillAction"); //$NON-NLS-1$
        if (wsetting == null) {
            wsetting = settings.addNewSection("MemoryDumperFillAction"); //$NON-NLS-1$
        }
        mfillDialog.setDialogSettings(wsetting);
        mfillDialog.create();
        if (mfillDialog.open() != Window.OK) {
            return;
        }

        try {
            fillMemory(DebugUIUtils.getActiveDebugThreadDMContext(), mfillDialog.getData());

        }
        catch (Exception ie) {
            Status statusObj =
                new Status(IStatus.ERROR, "com.ti.ccstudio.debug.ui", IStatus.OK,
                    "Failed to fill memory.\n" + ie.getMessage(), ie); //$NON-NLS-1$
            CCSDebugUIPlugin.log(statusObj);
        }

    }

    /**
     * Fills memory on the target.
     * 
     * @param currentDMContext
     *            The selected thread dsf data model context.
     * @param data
     *            The wizard parameters.
     * @throws Exception
     *             Throws exception if failed.
     */
    public static void fillMemory(final ThreadDMContext currentDMContext,
        final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data) throws Exception {
        // A null context, or a session that no longer exists, makes the call a silent no-op.
        if (currentDMContext != null) {
            DsfSession seccion = DsfSession.getSession(currentDMContext.getSessionId());
            if (seccion == null) {
                return;
            }
            // The query is run on the session's executor, where the engine request is issued. Its
            // request monitor is finished by the listener below or by the catch.
            Query<Object> memoryFillRequest = new Query<Object>() {

                @Override
                protected void execute(final DataRequestMonitor<Object> rm) {
                    try {
                        // A non-empty message means the fill failed: the request fails with code
                        // 10004 and an error dialog is queued on the UI thread. A null or empty
                        // message completes the request.
                        IStringEventListener listner = new IStringEventListener() {

                            public void onEvent(final String errorMessage) {
                                if ((errorMessage != null)
                                    && (errorMessage.length() > 0)) {
                                    CCSDebugPlugin.failRequest(rm, 10004,
                                        errorMessage);
                                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                                        public void run() {
                                            MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                                                CCSDebugUIMessages.MemoryDumper_dialog_errorLabel,
                                                MessageFormat.format(
                                                    CCSDebugUIMessages.MemoryDumper_operation_error,

                                                    new String[] {
                                                        "Fill Memory",
                                                        errorMessage }));
                                        }
                                    });

                                }
                                else {

                                    rm.done();

                                }
                            }
                        };

                        // The fill value is built with the value type chosen in the dialog, and
                        // the start address is built as a 64-bit value.
                        IMemoryAccess mio = currentDMContext.getTask().getMemoryAccess();
                        IDspValue filldata =
                            mio.createDspValue(data.getDspValueType(),
                                data.getFillData());
                        IDspValue dataStartAddress =
                            mio.createDspValue(IDspValue.Type.DATA64,
                                Long.decode(data.getAddressList()[0]));
                        // Only the first entry of the address and size lists is used. Long.decode
                        // accepts decimal, 0x or # hex and leading-zero octal, so "0x100" becomes
                        // 256. The decoded size is then narrowed to int.
                        mio.requestMemoryFill(dataStartAddress,
                            data.getMemoryPageNumber(),
                            Long.decode(data.getDataSizeList()[0]).intValue(),
                            filldata, listner);

                    }
                    catch (XPCOMException e) {
                        // An engine exception while building or issuing the request fails the
                        // request monitor with the same code used for reported fill errors.
                        CCSDebugPlugin.failRequest(rm, 10004, e);

                    }
                }
            };
            // The query is only submitted, never waited on, so this method returns before the fill
            // happens. Its outcome is seen only through the listener.
            seccion.getExecutor().execute(memoryFillRequest);
        }

    }

    /**
     * Save memory to file.
     * 
     * @param currentDMContext
     *            The selected thread dsf data model context.
     * @param data
     *            The wizard parameters.
     * @throws Exception
     *             Throws exception if failed.
     */
    public static void saveMemory(final ThreadDMContext currentDMContext,
        final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data) throws Exception {
        if (currentDMContext != null) {
            DsfSession seccion = DsfSession.getSession(currentDMContext.getSessionId());
            if (seccion == null) {
                return;
            }
            // As with fill, the save query is submitted without waiting, so the caller gets no
            // result from it here.
            Query<Object> memorySaveRequest = new SaveMemoryQuery(currentDMContext, data);
            seccion.getExecutor().execute(memorySaveRequest);
        }
    }

    /**
     * Load memory from file.
     * 
     * @param currentDMContext
     *            The selected thread dsf data model context.
     * @param data
     *            The wizard parameters.
     * @throws Exception
     *             Throws exception if failed.
     */
    public static void loadMemory(final ThreadDMContext currentDMContext,
        final LoadSaveMemoryWizard.LoadSaveMemoryOperationParameters data) throws Exception {
        if (currentDMContext != null) {
            DsfSession seccion = DsfSession.getSession(currentDMContext.getSessionId());
            if (seccion == null) {
                return;
            }
            // Submitted like the save query, and likewise not awaited.
            Query<Object> memoryLoadRequest = new LoadMemoryQuery(currentDMContext, data);
            seccion.getExecutor().execute(memoryLoadRequest);
        }
    }

    /**
     * This is used to have unique name for every rendering.
     * 
     * @param rendering
     *            The rendering.
     * @return The name.
     */
    public static String getUniqueRenderingName(IMemoryRendering rendering) {
        String name = ""; //$NON-NLS-1$
        // Reading and incrementing the static counter under one lock keeps two concurrent calls
        // from getting the same number.
        synchronized (renderingCountLock) {
            IMemoryRenderingType renderingType =
                DebugUITools.getMemoryRenderingManager().getRenderingType(
                    rendering.getRenderingId());

            if (renderingType != null) {
                name = renderingType.getLabel();
            }
            
            // A missing rendering type, or one with an empty label, falls back to the generic
            // memory view title.
            if (name.length() == 0) {
            	name = CCSDebugUIMessages.MemoryView_instance_title;
            }
            // The counter is shared by all rendering types and never reset. So a first call might
            // give "Label 1", and a later call for another type "Other 2".
            name = name + " " + renderingCount; //$NON-NLS-1$
            renderingCount++;
        }

        return name;
    }

}
