package com.ti.ccstudio.debug.trace.msp430;

import com.ti.ccstudio.debug.service.contexts.DisassemblyDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.core.ITraceRow;
import com.ti.ccstudio.debug.trace.ui.ITraceColumnPresentation;
import com.ti.ccstudio.debug.trace.ui.ITraceLabelProvider;
import com.ti.ccstudio.debug.trace.ui.ITracePresentationFactory;

import java.math.BigInteger;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.debug.service.IInstruction;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.internal.ui.viewers.AsynchronousViewer;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Presentation factory for MSP430.
 */
public class MSP430PresentationFactory implements ITracePresentationFactory, ITraceColumnPresentation {

    /* Empty strings. */
    private static final String EMPTY_STRING = "";

    /* Prefix for hex values. */
    private static final String hexPrefix = "0x";

    /* Trace Model column identifiers */
    private final static String COLUMN_MAB = "MAB"; //$NON-NLS-1$
    private final static String COLUMN_INSTRUCTION = "Instruction"; //$NON-NLS-1$
    private final static String COLUMN_MDB = "MDB"; //$NON-NLS-1$
    private final static String COLUMN_CONTROL = "Control"; //$NON-NLS-1$
    private final static String COLUMN_DESCRIPTION = "Description"; //$NON-NLS-1$

    private final static int DEFAULT_MAB_WIDTH = 16;
    private final static int DEFAULT_MDB_WIDTH = 16;
    private final static int DEFAULT_CONTROL_WIDTH = 8;

    /**
     * Map of column descriptions. Maps columnID to full column description. Unmodifiable.
     */
    private static final Map<String, String> COLUMNS;
    static {
        // LinkedHashMap keeps insertion order, so COLUMN_IDS and the table columns come out as
        // MAB, Instruction, MDB, Control, Description.
        Map<String, String> columns = new LinkedHashMap<>();

        columns.put(COLUMN_MAB, TraceMessage.Presentation_Column_MAB);
        columns.put(COLUMN_INSTRUCTION, TraceMessage.Presentation_Column_Instruction);
        columns.put(COLUMN_MDB, TraceMessage.Presentation_Column_MDB);
        columns.put(COLUMN_CONTROL, TraceMessage.Presentation_Column_Control);
        columns.put(COLUMN_DESCRIPTION, TraceMessage.Presentation_Column_ControlDesc);

        COLUMNS = Collections.unmodifiableMap(columns);
    }

    /**
     * Array of column IDs, in column order.
     */
    private static final String[] COLUMN_IDS = COLUMNS.keySet().toArray(new String[COLUMNS.size()]);

    /**
     * Map of label providers.
     */
    private final WeakHashMap<ITraceManager, ITraceLabelProvider> labelProviders =
        new WeakHashMap<>();

    /**
     * Map of label results Trace Row --> (columnID --> label)
     */
    final WeakHashMap<ITraceRow, Map<String, String>> labelResults =
        new WeakHashMap<>();

    /**
     * Constructor
     */
    public MSP430PresentationFactory() {
        // nothing to do
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.debug.trace.ui.ITracePresentationFactory#createColumnPresentation(com.ti.ccstudio.debug.trace
     * .core.ITraceManager)
     */
    @Override
    public ITraceColumnPresentation createColumnPresentation(ITraceManager mgr) {
        // One shared instance serves every manager; per-manager state lives in labelProviders,
        // keyed by manager.
        return this;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ti.ccstudio.debug.trace.ui.ITracePresentationFactory#getColumnPresentationId(com.ti.ccstudio.debug.trace
     * .core.ITraceManager)
     */
    @Override
    public String getColumnPresentationId(ITraceManager mgr) {
        // The id includes the manager's toString, so each manager gets its own column presentation
        // id while sharing the same columns.
        return new StringBuilder(getClass().getName()).append("::").append(mgr).toString(); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.trace.ui.ITracePresentation#getColumnIds()
     */
    @Override
    public String[] getColumnIds() {
        return COLUMN_IDS;
    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.trace.ui.ITracePresentation#getHeader(java.lang.String)
     */
    @Override
    public String getHeader(String columnId) {
        return COLUMNS.get(columnId);
    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.trace.ui.ITracePresentationFactory#getRowLabelProvider(com.ti.ccstudio.debug.trace
     * .core.ITraceManager)
     */
    @Override
    public ITraceLabelProvider getRowLabelProvider(ITraceManager mgr) {
        ITraceLabelProvider lp;
        // Lookup and insert share one lock so two callers for the same manager never create two
        // providers.
        synchronized (labelProviders) {
            lp = labelProviders.get(mgr);
            if (lp == null) {
                lp = new MSP430LabelProvider(mgr);
                labelProviders.put(mgr, lp);
            }
        }
        return lp;
    }

    /**
     * Label Provider implementation
     */
    private class MSP430LabelProvider implements ITraceLabelProvider {

        private ITraceManager.IColumnDescriptor[ ] columns;

        // widths of the address, data and control columns (in bits)
        private long mabWidth;
        private long mdbWidth;
        private long ctlWidth;

        /**
         * Constructor
         *
         * @param mgr
         */
        public MSP430LabelProvider(ITraceManager mgr) {
            try {
                columns = mgr.getColumnDescriptors();
                // Descriptors are read by position: index 0 is the address bus, 1 the data bus, 2
                // the control signals. Fewer than three descriptors throws an index exception
                // here, because only CoreException is caught.
                mabWidth = columns[0].getBitSize();
                mdbWidth = columns[1].getBitSize();
                ctlWidth = columns[2].getBitSize();

            } catch (CoreException e) {
                // If the descriptors can't be read, fall back to 16-bit address, 16-bit data and
                // 8-bit control, so the hex output still has fixed widths.
                mabWidth = DEFAULT_MAB_WIDTH;
                mdbWidth = DEFAULT_MDB_WIDTH;
                ctlWidth = DEFAULT_CONTROL_WIDTH;
            }
        }

        /*
         * (non-Javadoc)
         * @see com.ti.ccstudio.debug.trace.ui.ITraceLabelProvider#getLabels(com.ti.ccstudio.debug.trace.core.ITraceRow,
         * org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext)
         */
        @Override
        public String[ ] getLabels(ITraceRow row, IPresentationContext ctx) {
            /* Pull labels from results if there. */
            Map<String, String> valueMap;

            int[ ] values = row.getValues();

            synchronized (labelResults) {
                // A stored result is taken out, not just read. After the disassembly job stores a
                // row's finished labels, the next repaint uses them once and the row is then no
                // longer held in the map.
                valueMap = labelResults.remove(row);
            }

            // A row with no stored result is formatted again. For an instruction fetch this
            // schedules another disassembly job, so each repaint before the job finishes can queue
            // one more.
            if (valueMap == null) {
                valueMap = new HashMap<>(values.length);

                valueMap.put(COLUMN_MAB, format(values[0], mabWidth));
                // Instruction will be filled in by disassembly job.
                String instruction = EMPTY_STRING;
                if (row.isInstructionFetch()) {
                    // store as "..." to indicate async disassembly will be done.
                    instruction = "..."; //$NON-NLS-1$
                }
                valueMap.put(COLUMN_INSTRUCTION, instruction);

                valueMap.put(COLUMN_MDB, format(values[1], mdbWidth));
                valueMap.put(COLUMN_CONTROL, format(values[2], ctlWidth));

                // parse the control byte
                valueMap.put(COLUMN_DESCRIPTION, getControlSignalDescription(values[2]));

                if (row.isInstructionFetch()) {
                    IWorkbenchPart part = ctx.getPart();
                    // This assumes the presentation context's part is an IDebugView whose viewer
                    // is an AsynchronousViewer. Any other part fails with a ClassCastException.
                    Viewer viewer = ((IDebugView)part).getViewer();

                    schedule(new DisassemblyJob((AsynchronousViewer)viewer, row, valueMap), ctx);
                }
            }

            String[ ] columnIds = ctx.getColumns();
            String[ ] labels = new String[columnIds.length];
            for (int i = 0; i < labels.length; i++) {
                // Labels follow the context's visible column order, which can differ from
                // COLUMN_IDS. An id missing from valueMap gives a null label.
                labels[i] = valueMap.get(columnIds[i]);
            }

            return labels;
        }

        @SuppressWarnings("restriction")
        private void schedule(Job job, IPresentationContext ctx) {
            IWorkbenchPart part = ctx.getPart();
            IWorkbenchSiteProgressService svc =
                part.getSite().getAdapter(IWorkbenchSiteProgressService.class);
            // Without a site progress service the job is scheduled directly. With one, it runs at
            // once and the part shows as busy while it runs.
            if (svc == null) {
                job.schedule();
            } else {
                svc.schedule(job, 0, true);
            }
        }

        /**
         *
         * Format an integer into a Hex string.
         *
         * @param value integer to convert
         * @param bitlen number of bits
         *
         * @return hex string (0x...)
         */
        private String format(int value, long bitlen) {
            Formatter fmtr = new Formatter();

            try {
                // for bit lengths in number of hex digits
                long width = (bitlen > 0) ? (bitlen / 4) : -1;
                String f = (width > 0) ? ("%0" + width + "X") : ("%X"); //$NON-NLS-1$ //$NON-NLS-2$
                String ans = fmtr.format(f, Integer.valueOf(value)).toString();
                return (hexPrefix + ans);
            } catch (Exception ex) {
                // If formatting fails, plain unpadded hex is used instead, for example 0x3a.
                return (hexPrefix + Integer.toHexString(value));
            } finally {
                fmtr.close();
            }
        }

        /**
         *
         * Parses the control value and produces a description of what the various bits mean.
         *
         * @param value control value
         *
         * @return formatted string with results
         */
        private String getControlSignalDescription(int value) {
            StringBuilder buf = new StringBuilder();
            // adds info for each bit, lowest bit first
            appendDescription(buf, value, 0x1, "Instr. Fetch", null); // 1=IF //$NON-NLS-1$
            appendDescription(buf, value, 0x2, "Read", "Write"); //$NON-NLS-1$ //$NON-NLS-2$
            appendDescription(buf, value, 0x4, "Byte", "Word"); //$NON-NLS-1$ //$NON-NLS-2$
            appendDescription(buf, value, 0x8, "IRQ", null); //$NON-NLS-1$
            appendDescription(buf, value, 0x10, "CPU Off", null); //$NON-NLS-1$
            appendDescription(buf, value, 0x20, "PUC", null); //$NON-NLS-1$
            appendDescription(buf, value, 0x40, "ZERO/HALT", null); //$NON-NLS-1$
            appendDescription(buf, value, 0x80, "Break Trig.", null); //$NON-NLS-1$

            return buf.toString();
        }

        /*
         * Helper to append a description item to appendable.
         */
        private void appendDescription(StringBuilder buf, long value, long mask, String trueText, String falseText) {
            boolean isSet = (value & mask) != 0;

            // A separator goes in only when something is about to be appended after earlier text,
            // so there is never a leading or trailing ", ".
            if (buf.length() > 0 && (isSet || falseText != null)) {
                buf.append(", "); //$NON-NLS-1$
            }
            if (isSet) {
                buf.append(trueText);
            } else if (falseText != null) {
                buf.append(falseText);
            }
        }
    }

    // Pattern for parsing out instruction text, removing hex digits
    final static Pattern INSTR_TEXT_PATTERN = Pattern.compile("^(?:[0-9a-f]{4,5} )*(.*)$", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    /**
     * DisassemblyJob provides the disassembly for a trace row. The disassembly must be performed asynchronously.
     */
    private class DisassemblyJob extends Job {
        private final AsynchronousViewer viewer;
        final ITraceRow row;
        private final Map<String, String> valueMap;

        /**
         * Constructor.
         *
         * @param viewer Viewer for which the disassembly is performed
         * @param row TraceRow with data
         * @param valueMap Map into which results are stored
         */
        public DisassemblyJob(AsynchronousViewer viewer, ITraceRow row, Map<String, String> valueMap) {
            super("Trace Instruction Disassembly"); //$NON-NLS-1$
            this.viewer = viewer;
            this.row = row;
            this.valueMap = valueMap;
            // A system job runs without showing in the progress UI.
            setSystem(true);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
         */
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            /* Prep the string for the instruction. */
            String ans = null;

            try {
                int[ ] values = row.getValues();
                long mab = values[0];
                ans = getInstruction(mab);
            } catch (Exception ex) {
                // nothing to do
            }

            // Any failure, timeout or null decode shows "???" so the "..." placeholder never stays
            // in the row.
            if (ans == null) {
                ans = "???"; //$NON-NLS-1$
            }

            // Update instruction field ...
            valueMap.put(COLUMN_INSTRUCTION, ans);

            synchronized (labelResults) {
                labelResults.put(row, valueMap);
            }

            // The update makes getLabels run again, and that call takes the stored map.
            viewer.update(row);

            return Status.OK_STATUS;
        }

        /**
         * Get instruction called in separate thread.
         *
         * @param address address of instruction for which text is to be returned
         *
         * @return string with instruction text
         *
         * @throws Exception
         */
        private String getInstruction(final long address) throws Exception {

            Query<String> query = new Query<String>() {

                @Override
                protected void execute(final DataRequestMonitor<String> rm) {
                    ThreadDMContext threadctx = row.getTraceManager().getThreadDMContext();
                    DisassemblyDMContext disasmCtx = threadctx.getDisassemblyDMContext();
                    // The range covers just the minimum opcode size from the fetch address, enough
                    // to return the instruction that starts there.
                    long minOpSize = disasmCtx.getMinOpcodeSize();
                    disasmCtx.getInstructions(BigInteger.valueOf(address), BigInteger.valueOf(address + minOpSize),
                        new DataRequestMonitor<IInstruction[ ]>(ImmediateExecutor.getInstance(), rm) {

                            @Override
                            protected void handleSuccess() {
                                IInstruction[ ] results = getData();
                                if (results.length > 0) {
                                    String ans = results[0].getInstruction();
                                    if (ans != null) {
                                        // Runs of whitespace collapse to one space first, so the
                                        // pattern's single-space separators match.
                                        ans = ans.trim().replaceAll("\\s{2,}", " "); //$NON-NLS-1$ //$NON-NLS-2$
                                        // get rid of address and hex representation of instruction ...
                                        Matcher m = INSTR_TEXT_PATTERN.matcher(ans);
                                        if (m.matches() && m.groupCount() > 0) {
                                            ans = m.group(1);
                                        }
                                    }
                                    // A null instruction text is passed through as null, and run()
                                    // then shows it as "???".
                                    rm.setData(ans);
                                } else {
                                    rm.setData(EMPTY_STRING);
                                }
                                rm.done();
                            }
                        });
                }
            };

            DsfSession
                .getSession(row.getTraceManager().getThreadDMContext().getSessionId()).getExecutor().execute(query);

            // Blocks this job thread, not the DSF executor, for up to 10 seconds. A timeout
            // throws, and run() turns that into "???".
            return query.get(10000, TimeUnit.MILLISECONDS);
        }
    }

}
