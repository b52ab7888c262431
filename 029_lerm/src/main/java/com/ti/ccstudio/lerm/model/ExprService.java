/*
 * Serves debugger expression requests for one DSF session by creating and caching expression
 * contexts, evaluating them on a DSP task, and answering queries for address, sub-expressions,
 * formats, writes and formatted values. Each public query first uses the context's cached
 * ExprData; on a miss it calls getExpression, which registers an ExprRead in exprReads so that
 * concurrent requests for the same context share one target evaluation. An EvalReader then fetches
 * the call frame if needed, evaluates the expression and any peek expressions, and hands the read
 * to PendingJob. PendingJob removes the read from exprReads and fires it away from the
 * communication thread, and storeData caches the result on the context. Writes go through
 * EvalWriter, and evaluations that wrote to the target are kept in writeAccessed until a
 * SymbolsListener clears it. Default format details live in ValueFormatter.T2DefaultF and are
 * mirrored to instance preferences.
 */
package com.ti.ccstudio.lerm.model;

import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.Activator;
import com.ti.ccstudio.lerm.base.IExtFormattedValues;
import com.ti.debug.engine.ICallFrame;
import com.ti.debug.engine.ICallStack;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.events.data.ICallStackEventData;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IBooleanEventListener;
import com.ti.debug.engine.events.types.IObjectEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.CountingRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IExpressions2;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Expression service implementation.
 * 
 * <p> Implements
 * <ul> 
 * <li>{@link IExpressions} APIs
 * <li>{@link IExpressions2} APIs
 * <li>{@link IExtFormattedValues} APIs for supporting qvalue formats and 
 * contributed formats.
 * </ul>
 * 
 * <p> If there are multiple requests for the same expression context 
 * (an unevaluated expression), only the first request is sent to the target,
 * the rest are queued and notified using the result of the first request.
 * </p>
 * 
 * <p> If an evaluation writes to the target, a symbols listener is attached
 * which clears the list of such expressions when new symbols are loaded.
 * 
 * @see ExprContext
 * @see ExprData
 * @see IExtFormattedValues
 */
public class ExprService 
    extends AbstractModelService
    implements IExpressions2, IExtFormattedValues
{
    /**
     * Receives the expression data from the target.
     * 
     * <p> If the expression context has a stack frame, it first
     * asks for the call stack to find the call frame of the context.
     */
    private class EvalReader implements IObjectEventListener<IExpressionEvaluationData>
    {
        /**
         * Context being evaluated. Its meta supplies the request expression and is attached to
         * every ExprData this reader produces.
         */
        ExprContext exprctx;
        /**
         * Pending read that receives the result. Its cancelable is replaced each time a new target
         * request is outstanding.
         */
        ExprRead read;
        IDspTask dsptask;
        /**
         * Frame chosen by makeRequest. It is null when the context has no frame ancestor, and it
         * is reused by moreEvaluations so that peek expressions run in the same frame as the main
         * expression.
         */
        ICallFrame callframe;
        /**
         * Peek results in arrival order. A new list is created for each moreEvaluations call.
         */
        ArrayList<ILValue> peekvalues;
        
        /**
         * @param ctx The expression context.
         * @param req The read request.
         * @param task Reference to the DSP task.
         */
        EvalReader(ExprContext ctx, ExprRead req, IDspTask task)
        {
            exprctx = ctx;
            read = req;
            dsptask = task;
        }
        
        /**
         * Evaluator callback for the main expression. The write check runs before the result is
         * built, so any later request for the same expression is refused by makeRequest.
         */
        public void onEvent(IExpressionEvaluationData cb)
        {
            ExprData exprdata = null;
            
            String error = cb.getErrorMessage();
            if(cb.accessedTargetWrite())
            {
                writeAccessed.add(cb.getExpression());
                // Registers the symbols listener once for this expression's thread context, so
                // that writeAccessed is emptied the next time symbols are loaded.
                checkAddSymbolsListener(checkThreadContext(exprctx, null));
            }
            // A non-empty error produces data with no l-value. Otherwise the l-value is kept and
            // the error is null.
            if(error != null && error.length() > 0)
                exprdata = new ExprData(exprctx.getMeta(), null, error);
            else
                exprdata = new ExprData(exprctx.getMeta(), cb.getLValue(), null);
            // When peek evaluations were started, the peek callback fires the result. Firing here
            // as well would deliver it twice.
            if(moreEvaluations(exprdata)) return;
            fireResult(exprdata);
        }
        
        /**Evaluate the expression.*/
        void evaluate()
        {
            // Binary contexts rebuild their data from the meta and top expression, so they need no
            // target round trip.
            if(exprctx instanceof ExprBinContext)
                selfEvaluate();
            else makeRequest();
        }
        
        /**Fulfill the result. Schedule a job to accumulate all the results
         * returned by the target, and process them. This keeps the data 
         * processing off the communication thread.*/
        void fireResult(ExprData exprdata)
        {
            read.setResult(exprdata);
            pendingJob.addResult(read);
        }
        
        /**For binary expression recreate the expression data from its meta.*/
        private void selfEvaluate()
        {
            // The binary data is built from the context's meta and top expression with a null
            // third argument, and is fired like any target result.
            ExprBinContext binctx = (ExprBinContext) exprctx;
            ExprBinData exprdata = new ExprBinData(binctx.getMeta(), 
                    binctx.getTopExpression(), null);
            fireResult(exprdata);
        }
        
        /**Send the evaluation request. Expressions that wrote to the target
         * before are refused. If the context has a stack frame, the call stack
         * is requested first, {@link #callframe} is set to the frame at the
         * context's level and the expression is evaluated in that frame. */
        private void makeRequest()
        {
            // Checked against the request expression string, which is the same key onEvent adds to
            // writeAccessed.
            if(writeAccessed.contains(exprctx.getMeta().getRequestExpression()))
            {
                fireResult(new ExprData(exprctx.getMeta(), null, 
                        "This expression causes infinite evaluations"));
                return;
            }
            // A frame ancestor means the call stack has to be fetched so the expression can be
            // evaluated in that frame. Without one, the expression is evaluated directly.
            FrameDMContext framectx = DMContexts.getAncestorOfType(
                    exprctx, FrameDMContext.class);
            if(framectx == null)
            {
                callframe = null;
                // The handle from the evaluator is stored on the read, so cancelling the read
                // through shutdown reaches the outstanding target request.
                read.setCancelable(dsptask.getExpressionEvaluator(
                        ).requestEvaluation(
                            exprctx.getMeta().getRequestExpression(), this));
                return;
            }
            IObjectEventListener<ICallStackEventData> csl = 
                    new IObjectEventListener<ICallStackEventData>()
            {
                public void onEvent(ICallStackEventData data)
                {
                    String error = data.getErrorMessage();
                    if(error != null && error.length() > 0)
                    {
                        fireResult(new ExprData(exprctx.getMeta(), null, error));
                        return;
                    }
                    ICallStack cs = data.getCallStack();
                    if(cs ==  null)
                    {
                        fireResult(new ExprData(exprctx.getMeta(), null, 
                                ExtMsg.ExprService_NoCallstack));
                        return;
                    }
                    try
                    {
                        // The frame level indexes the call stack. For example, level 2 with 3
                        // frames selects frame 2, while level 2 with 2 frames gives null. If
                        // getFrame throws, callframe stays null and the no-stack-frame error is
                        // reported.
                        callframe = (cs.getNumFrames() > framectx.getLevel()) 
                                ? cs.getFrame(framectx.getLevel()) : null;
                    } catch(Exception e)
                    {
                    }
                    if(callframe == null)
                    {
                        fireResult(new ExprData(exprctx.getMeta(), null, 
                                ExtMsg.ExprService_NoStackframe));
                        return;
                    }
                    // Passes the outer reader as the listener, so the result comes back through
                    // EvalReader.onEvent.
                    read.setCancelable(dsptask.getExpressionEvaluator(
                            ).requestEvaluation(
                                exprctx.getMeta().getRequestExpression(), 
                                callframe, EvalReader.this));
                }
            };
            // The read first holds the call-stack request as its cancelable. The callback replaces
            // it with the evaluation request.
            read.setCancelable(dsptask.getCallStackRequestor(
                    ).requestCallStack(csl));
        }
        
        /**Expressions might have associated peek expressions to evaluate. 
         * If there are any, the result is fired once all peek expressions 
         * have been evaluated.
         * @param exprdata Whose peek expressions have to be evaluated.
         * @return Whether any evaluation has been initiated. If so, the result
         *          is fired by the peek evaluation call back.*/
        boolean moreEvaluations(final ExprData exprdata)
        {
            // An empty peek list lets onEvent fire the main result at once.
            final ArrayList<ExprMeta> peek = exprdata.getPeekExpression();
            if(peek.size() < 1) return false;
            try
            {
                peekvalues = new ArrayList<ILValue>(peek.size());
                IObjectEventListener<IExpressionEvaluationData> myl = 
                        new IObjectEventListener<IExpressionEvaluationData>() 
                {
                    public void onEvent(IExpressionEvaluationData cb)
                    {
                        String error = cb.getErrorMessage();
                        if(error != null && error.length() > 0)
                            peekvalues.add(null);
                        else peekvalues.add(cb.getLValue());
                        // Completion is detected by count. For example, with 3 peek expressions
                        // the third callback stores the values and fires. Failed peeks add null so
                        // that the count still reaches the total.
                        if(peekvalues.size() == peek.size())
                        {
                            exprdata.setPeekValue(peekvalues);
                            fireResult(exprdata);
                        }
                    }
                };
                // Peek expressions use the same frame choice as the main expression: global
                // evaluation when callframe is null, and frame evaluation otherwise.
                if(callframe == null)
                {
                    for(int e=0; e<peek.size(); e++)
                        dsptask.getExpressionEvaluator().requestEvaluation(
                                peek.get(e).getExpression(), myl);
                    return true;
                }
                for(int e=0; e<peek.size(); e++)
                    dsptask.getExpressionEvaluator().requestEvaluation(
                            peek.get(e).getExpression(), callframe, myl);
                return true;
            } catch (Exception e)
            {
                // If issuing a peek request throws, the peek values are cleared and false is
                // returned, so onEvent fires the main result without them.
                exprdata.setPeekValue(null);
                return false;
            }
        }
    }
    
    /**Fetches the call frame if the context has one and sends the write 
     * evaluation to the target. 
     */
    private class EvalWriter implements IObjectEventListener<IExpressionEvaluationData>
    {
        /**
         * Context being written. It is also the context named in the ExprChangeEvent sent after a
         * GEL-only write.
         */
        IExpressionDMContext exprctx;
        /**
         * Full assignment text built by writeExpression, for example "x=5".
         */
        String writeexpr;
        /**
         * Completed by onEvent, or failed with code 10004 when the evaluator or the call stack
         * reports an error.
         */
        RequestMonitor rm;
        IDspTask dsptask;
        ICallFrame callframe;
        
        EvalWriter(IExpressionDMContext ctx, String write, RequestMonitor mon, 
                IDspTask task)
        {
            exprctx = ctx; writeexpr = write; rm = mon; dsptask = task;
        }
        
        /**
         * On success, an ExprChangeEvent is dispatched only when the write touched GEL state and
         * not the target. After that the monitor is completed.
         */
        public void onEvent(IExpressionEvaluationData cb)
        {
            String error = cb.getErrorMessage();
            if(error != null && error.length() > 0)
                failRequest(rm, 10004, error, null);
            else 
            {
                if(!cb.accessedTargetWrite() && cb.accessedGELWrite())
                    getSession().dispatchEvent(
                            new ExprChangeEvent(exprctx), getProperties());
                rm.done();
            }
        }
        
        /**
         * Uses the same frame-selection logic as EvalReader.makeRequest. However, the frame is
         * taken at the context's level without comparing it to getNumFrames first.
         */
        void makeRequest()
        {
            FrameDMContext framectx = DMContexts.getAncestorOfType(
                    exprctx, FrameDMContext.class);
            if(framectx == null)
            {
                callframe = null;
                dsptask.getExpressionEvaluator().requestEvaluation(
                        writeexpr, this, false);
                return;
            }
            IObjectEventListener<ICallStackEventData> csl = 
                    new IObjectEventListener<ICallStackEventData>()
            {
                public void onEvent(ICallStackEventData data)
                {
                    String error = data.getErrorMessage();
                    if(error != null && error.length() > 0)
                    {
                        failRequest(rm, 10004, 
                                error, null);
                        return;
                    }
                    ICallStack cs = data.getCallStack();
                    if(cs ==  null)
                    {
                        failRequest(rm, 10004, 
                                ExtMsg.ExprService_NoCallstack, null);
                        return;
                    }
                    callframe = cs.getFrame(framectx.getLevel());
                    dsptask.getExpressionEvaluator().requestEvaluation(
                            writeexpr, callframe, EvalWriter.this, false);
                }
            };
            dsptask.getCallStackRequestor().requestCallStack(csl);
        }
    }
    
    /**
     * Pending read keyed by an ExprContext. Every requester queued on it is answered with one
     * ExprData.
     */
    private static class ExprRead 
        extends PendingRequest<ExprContext, IExpressionDMData, ExprData>
    {
        ExprRead(ExprContext ctx, DataRequestMonitor<IExpressionDMData> rm)
        {
            super(ctx, rm);
        }
        
        /**
         * Used when a read is aborted, so waiting requesters still get an ExprData that carries
         * the message.
         */
        @Override
        protected ExprData createAbortResult(ExprContext ctx, String errmsg)
        {
            return new ExprData(ctx.getMeta(), null, errmsg);
        }
        
        /**
         * Caches the result on the context, so later queries take the cached-data branch and skip
         * the target.
         */
        @Override
        protected void storeData(ExprContext ctx, ExprData data)
        {
            ctx.setData(data);
        }
    }
    
    /**Manages the expressions currently being evaluated. Each expression is
     * sent once to the target and the rest are queued. If multiple requests 
     * arrive for the same expression, only the first request is serviced.*/
    Map<IExpressionDMContext, ExprRead> exprReads = 
        new HashMap<IExpressionDMContext, ExprRead>();
    
    /**
     * Expression contexts created so far, so that repeated requests for the
     * same expression reuse the same context.
     */
    private Map<ExprContextKey, ExprContext> expressionContextMap =
        new HashMap<ExprContextKey, ExprContext>();

    /**A job to accumulate the returned expression values and process them. 
     * The job is scheduled whenever a new result is available and all results
     * are removed and processed there.*/
    PendingJob pendingJob = new PendingJob("Expression pending results");
    
    /**Expressions whose evaluation wrote to the target. Such expressions are
     * refused as they cause infinite evaluations. The set is cleared when new
     * symbols are loaded.*/
    HashSet<String> writeAccessed = new HashSet<String>();

    /**Contexts for which a symbols listener is registered. This is 
     * registered when an expression evaluation writes to the target.*/
    HashSet<ThreadDMContext> symbolsListenerCtx = 
        new HashSet<ThreadDMContext>();
    
    /**Clears {@link #writeAccessed} when new symbols are loaded.*/
    SymbolsListener symbolsListener = new SymbolsListener();
    
    /**
     * A set of all registered format contributors.
     */
    private HashSet<IFormatContributor> formatContributors =
        new HashSet<IFormatContributor>(4);

    /**
     * The default set of available formats.
     */
    static final ArrayList<String> avilablefmts = 
        new ArrayList<String>(Arrays.asList(
                IFormattedValues.NATURAL_FORMAT, 
                IFormattedValues.HEX_FORMAT, 
                IFormattedValues.DECIMAL_FORMAT, 
                IFormattedValues.OCTAL_FORMAT, 
                IFormattedValues.BINARY_FORMAT));

    /**A job that processes the results obtained. All accumulated results are
     * removed from the pending reads and then fired.*/
    private class PendingJob extends Job
    {
        /**
         * Guarded by its own lock, because addResult is called from target callbacks while run may
         * be draining the list.
         */
        private ArrayList<ExprRead> results = new ArrayList<ExprRead>(4);
        
        public PendingJob(String name)
        {
            super(name);
            // Runs as a hidden system job at interactive priority, so results are delivered
            // promptly and no progress is shown.
            setPriority(Job.INTERACTIVE);
            setSystem(true);
            setUser(false);
        }
        
        void addResult(ExprRead item)
        {
            synchronized(results)
            {
                results.add(item);
            }
            // Eclipse reschedules a job that is already running, so a result added during run is
            // processed by a following run.
            schedule();
        }
        
        protected IStatus run(IProgressMonitor monitor)
        {
            // The list is copied and cleared under the lock, so new results collect for the next
            // run.
            ArrayList<ExprRead> localitems = null;
            synchronized(results)
            {
                localitems = new ArrayList<ExprRead>(results);
                results.clear();
            }
            if(localitems.isEmpty()) return Status.OK_STATUS;
            // Reads are removed from exprReads before they are fired. A request that arrives
            // during firing therefore starts a new read instead of joining one that has already
            // delivered.
            synchronized(exprReads)
            {
                for(int j=0; j<localitems.size(); j++)
                {
                    ExprRead read = localitems.get(j);
                    if(read == null) continue;
                    // The first context is the key under which queueExprRead stored this read.
                    ExprContext ctx = read.getFirstContext();
                    if(ctx == null) continue;
                    exprReads.remove(ctx);
                }
            }
            // Firing happens outside the exprReads lock, so that callbacks which start new reads
            // do not extend the lock.
            for(int i=0; i<localitems.size(); i++)
            {
                ExprRead read = localitems.get(i);
                if(read == null) continue;
                read.fireResult();
            }
            return Status.OK_STATUS;
        }
    };
    
    /**
     * A listener which resets the {@link #writeAccessed} set whenever DSP 
     * symbols are updated.
     * 
     * @see com.ti.debug.engine.events.types.IBooleanEventListener
     */
    class SymbolsListener implements IBooleanEventListener
    {
        /**
         * The boolean payload is ignored. Any symbol load empties the set, so expressions that
         * were refused can be evaluated again.
         */
        public void onEvent(boolean data)
        {
            writeAccessed.clear();
        }
    }

    public ExprService(final DsfSession session)
    {
        super(session);
    }

    /**
     * Registers under both expression interfaces and the concrete class, so lookups by any of them
     * find this service. Format details are loaded before super.initialize completes rm.
     */
    public void initialize(final RequestMonitor rm)
    {
        register(new String [] 
                       { 
                            IExpressions.class.getName(), 
                            IExpressions2.class.getName(),
                            ExprService.class.getName(), 
                         },
                 new Hashtable<String, String>());
        
        loadDefaultFormatDetails();
        
        super.initialize(rm);
    }

    /**
     * Unregisters first, cancels every pending read through a snapshot array, and then detaches
     * the symbols listener from every thread context it was added to.
     */
    public void shutdown(final RequestMonitor rm)
    {
        unregister();
        
        ExprRead [] exprReadClone = 
            exprReads.values().toArray(new ExprRead[0]);
        if (exprReadClone != null){
	        for(int i=0; i<exprReadClone.length; i++)
	        {
	            if (exprReadClone[i] != null) exprReadClone[i].cancel();
	        }
        }
        
        removeSymbolsListener();
        
        super.shutdown(rm);
    }
    
    /**
     * Adds the listener at most once per thread context. The context is recorded only when a user
     * exists, so a later call retries. A null context or a failing getUser is ignored and nothing
     * is recorded.
     */
    void checkAddSymbolsListener(ThreadDMContext ctx)
    {
        synchronized(symbolsListenerCtx)
        {
            if(symbolsListenerCtx.contains(ctx)) return;
            try
            {
                IDspUser user = ctx.getUser();
                if(user != null)
                {
                    user.onNewSymbols().addIBooleanEventListener(symbolsListener);
                    symbolsListenerCtx.add(ctx);
                }
            } catch(Exception e)
            {
            }
        }
    }
    
    /**
     * Copies and clears the set under the lock, then detaches outside it. A context whose getUser
     * fails is skipped.
     */
    private void removeSymbolsListener()
    {
        ThreadDMContext[] clone = null;
        synchronized(symbolsListenerCtx)
        {
            clone = symbolsListenerCtx.toArray(
                    new ThreadDMContext[symbolsListenerCtx.size()]);
            symbolsListenerCtx.clear();
        }
        for(int i=0; i<clone.length; i++)
        {
            try
            {
                IDspUser user = clone[i].getUser();
                if(user != null)
                    user.onNewSymbols().removeIBooleanEventListener(symbolsListener);
            } catch(Exception e)
            {
            }
        }
    }
    
    /**
     * Finds the ExprContext among ctx and its ancestors. On a miss, rm fails with 10002 and null
     * is returned, and callers then return without doing anything else.
     */
    private static ExprContext checkExprContext(IFormattedDataDMContext ctx, 
            RequestMonitor rm)
    {
        ExprContext exprctx = DMContexts.getAncestorOfType(ctx, ExprContext.class);
        if(exprctx == null)
            failRequest(rm, 10002, 
                    ExtMsg.ExprService_InvalidExprContext, null);
        return exprctx;
    }

    /**
     * Same lookup as the overload above, but reports the invalid-format-context message.
     */
    private static ExprContext checkExprContext(FormattedValueDMContext ctx, 
            RequestMonitor rm)
    {
        ExprContext exprctx = DMContexts.getAncestorOfType(ctx, ExprContext.class);
        if(exprctx == null)
            failRequest(rm, 10002, 
                    ExtMsg.ExprService_InvalidFmtContext, null);
        return exprctx;
    }

    /**
     * Answers from the cached data when it exists. Otherwise the expression is evaluated and the
     * answer comes from the result. A result that is not ExprData fails with 10004.
     */
    public void canWriteExpression(IExpressionDMContext ctx, 
            final DataRequestMonitor<Boolean> rm)
    {
        final ExprContext exprctx = checkExprContext(ctx, rm);
        if(exprctx == null) return;
        ExprData cachedData = exprctx.getData();
        if(cachedData != null) 
        {
            fillCanWriteExpression(cachedData, rm);
            return;
        }
        getExpression(exprctx, new DataRequestMonitor<IExpressionDMData>(
                ImmediateExecutor.getInstance(), rm)
        {
            protected void handleSuccess()
            {
                IExpressionDMData data = getData();
                if(data instanceof ExprData)
                    fillCanWriteExpression((ExprData) data, rm);
                else failRequest(rm, 10004, 
                        null, null);
            }
        });
    }
    
    /**
     * Answer whether an expression can be written to. It can be written to
     * if its l-value has both a location and a value.
     * 
     * @param data The evaluated expression data.
     * @param rm Object to hold the data.
     */
    static void fillCanWriteExpression(
            ExprData data, DataRequestMonitor<Boolean> rm)
    {
        // For example, an l-value with a location but no value gives FALSE, and a null l-value
        // gives FALSE as well.
        final ILValue lValue = data.getLValue();
        boolean ans = (lValue != null && lValue.hasLocation() 
                && lValue.hasValue());
        rm.setData(ans ? Boolean.TRUE : Boolean.FALSE);
        rm.done();
    }

    /**
     * Create a new expression context. If a context for the same parent and
     * expression exists, its cached data is cleared and it is returned.
     * 
     * @param ctx Parent context.
     * @param expression Expression to be evaluated in this context.
     */
    public IExpressionDMContext createExpression(
            IDMContext ctx, String expression)
    {
        // A plain expression gets an ExprMeta with a null second argument and no top-expression
        // data.
        return createExpression(ctx, new ExprMeta(expression, null), null);
    }
    
    /**
     * Contexts are looked up by parent and meta. A context that already exists has its cached data
     * cleared, so its next query re-evaluates it. New contexts are parented to the frame ancestor
     * when one exists, but the key always uses ctx.
     */
    private IExpressionDMContext createExpression(IDMContext ctx, 
            ExprMeta meta, ExprData topexprdata)
    {
        ExprContextKey key = new ExprContextKey(ctx, meta);
        ExprContext exprctx = null;
        synchronized(expressionContextMap)
        {
            exprctx = expressionContextMap.get(key);
        }
        if(exprctx != null) 
        {
            exprctx.setData(null);
            return exprctx;
        }
        FrameDMContext framectx = DMContexts.getAncestorOfType(
                ctx, FrameDMContext.class);
        String sessionId = getSession().getId();
        if(framectx != null)
        {
            if(meta instanceof ExprBinMeta)
                exprctx = new ExprBinContext(sessionId, framectx, 
                        (ExprBinMeta) meta, topexprdata, key);
            else exprctx = new ExprContext(sessionId, framectx, meta, key);
        } else
        {
            if(meta instanceof ExprBinMeta)
                exprctx = new ExprBinContext(sessionId, ctx, 
                        (ExprBinMeta) meta, topexprdata, key);
            else exprctx = new ExprContext(sessionId, ctx, meta,  key);
        }
        synchronized(expressionContextMap)
        {
            expressionContextMap.put(key, exprctx);
        }
        return exprctx;
    }
    
    public ICastedExpressionDMContext createCastedExpression(
            IExpressionDMContext ctx, CastInfo castInfo)
    {
        // Returns null when ctx has no ExprContext ancestor or castInfo is null.
        ExprContext fromctx = checkExprContext(ctx, null);
        if(fromctx == null || castInfo == null) return null;
        String castType = castInfo.getTypeString();
        String castExpression = ctx.getExpression();
        int castingLength = castInfo.getArrayCount();
        int castingIndex = castInfo.getArrayStartIndex();
        int paramStart = -1;
        int paramEnd = -1;
        if(castType != null && castType.length() > 0)
        {
            StringBuilder sb = new StringBuilder();
            sb.append('(').append(castType).append(')');
            sb.append('(').append(castExpression).append(')');
            castExpression = sb.toString();
        }
        if(castingLength > 0)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("*((");
            paramStart = sb.length();
            sb.append(castExpression);
            paramEnd = sb.length();
            sb.append(")+");
            sb.append(castingIndex).append(')');
            sb.append('@').append(castingLength);
            castExpression = sb.toString();
        }
        ExprMeta meta = new ExprMeta(
                castExpression, null, castInfo, paramStart, paramEnd);
        
        // The key uses the original ctx as parent, and the new cast context is parented on ctx
        // rather than on the frame.
        ExprContextKey key = new ExprContextKey(ctx, meta);
        ExprContext exprctx = null;
        synchronized(expressionContextMap)
        {
            exprctx = expressionContextMap.get(key);
        }
        // Only a cast context is reused. A plain context found under the same key is replaced in
        // the map.
        if(exprctx != null && exprctx instanceof ICastedExpressionDMContext) 
        {
            exprctx.setData(null);
            return (ICastedExpressionDMContext) exprctx;
        }
        ExprCastContext exprcastctx = new ExprCastContext(
                getSession().getId(), ctx, meta, key);
        synchronized(expressionContextMap)
        {
            expressionContextMap.put(key, exprcastctx);
        }
        return exprcastctx;
    }
    
    public void getBaseExpressions(IExpressionDMContext ctx, 
            DataRequestMonitor<IExpressionDMContext[]> rm)
    {
        // Base expressions are not supported.
        failRequest(rm, 10003, null, null);
    }
    
    /**
     * Uses the same cache-or-evaluate pattern as canWriteExpression, and ends in fillAddress.
     */
    public void getExpressionAddressData(
            IExpressionDMContext ctx, final DataRequestMonitor<
                IExpressionDMAddress> rm)
    {
        ExprContext exprctx = checkExprContext(ctx, rm);
        if(exprctx == null) return;
        ExprData cachedData = exprctx.getData();
        if(cachedData != null)
        {
            fillAddress(cachedData, rm);
            return;
        }
        getExpression(exprctx, new DataRequestMonitor<IExpressionDMData>(
                ImmediateExecutor.getInstance(), rm)
        {
            protected void handleSuccess()
            {
                IExpressionDMData data = getData();
                if(data instanceof ExprData)
                    fillAddress((ExprData) data, rm);
                else failRequest(rm, 10004, 
                        null, null);
            }
        });
    }
    
    /**
     * A missing address fails with 10001 and the data's error message, so evaluation errors appear
     * as the reason.
     */
    static void fillAddress(
            ExprData data, DataRequestMonitor<IExpressionDMAddress> rm)
    {
        IExpressionDMAddress addr = data.getAddress();
        if(addr != null)
        {
            rm.setData(addr);
            rm.done();
        } else failRequest(rm, 10001, 
                data.getErrorMessage(), null);
    }

    /**
     * Obtain the value of an expression from the target. 
     * <p> If a read for the same context is already pending, the request is
     * queued and answered with the result of the pending read.
     * 
     * @param exprctx The expression whose value is queried.
     * @param rm Call back for data transmission.
     */
    private void getExpression(final ExprContext exprctx, 
            DataRequestMonitor<IExpressionDMData> rm)
    {
        // A blank expression fails with 10002 before the task or the target is touched.
        String id = exprctx.getExpression();
        if(id == null || id.trim().length() < 1)
        {
            failRequest(rm, 10002, 
                    ExtMsg.ExprService_InvalidExpr, null);
            return;
        }
        final IDspTask dsptask = checkTask(exprctx, rm);
        // Without a DSP task the request stops here.
        if(dsptask == null) return;
                
        final ExprRead read = queueExprRead(exprctx, rm);
        // Null means another read for this context is pending, and rm has been queued on it.
        if(read == null) return;
        
        try
        {
            final EvalReader reader = new EvalReader(exprctx, read, dsptask);
            reader.evaluate();
        } catch (Exception e)
        {
            String error = e.getMessage();
            ExprData data = new ExprData(exprctx.getMeta(), null, error);
            // A failure while starting the evaluation is delivered through the pending job like a
            // normal result. This completes every queued requester and removes the entry from
            // exprReads.
            read.setResult(data, 10001, error);
            pendingJob.addResult(read);
        }
    }

    /**
     * Returns the cached data directly when it exists. Otherwise the data is read from the target
     * through getExpression.
     */
    public void getExpressionData(IExpressionDMContext ctx, 
            DataRequestMonitor<IExpressionDMData> rm)
    {
        ExprContext exprctx = checkExprContext(ctx, rm);
        if(exprctx == null) return;
        ExprData data = exprctx.getData();
        if(data != null)
        {
            rm.setData(data);
            rm.done();
            return;
        }
        getExpression(exprctx, rm);
    }

    /**
     * Uses the same cache-or-evaluate pattern as canWriteExpression, and ends in
     * fillSubExpressionCount.
     */
    public void getSubExpressionCount(IExpressionDMContext ctx, 
            final DataRequestMonitor<Integer> rm)
    {
        final ExprContext exprctx = checkExprContext(ctx, rm);
        if(exprctx == null) return;
        ExprData cachedData = exprctx.getData();
        if(cachedData != null)
        {
            fillSubExpressionCount(cachedData, rm);
            return;
        }
        getExpression(exprctx, new DataRequestMonitor<IExpressionDMData>(
                ImmediateExecutor.getInstance(), rm)
        {
            protected void handleSuccess()
            {
                IExpressionDMData data = getData();
                if(data instanceof ExprData)
                    fillSubExpressionCount((ExprData) data, rm);
                else failRequest(rm, 10004, 
                        null, null);
            }
        });
    }
    
    /**
     * A null or empty child list fails with 10004 instead of returning 0.
     */
    static void fillSubExpressionCount(ExprData data, 
            DataRequestMonitor<Integer> rm)
    {
        ArrayList<ExprMeta> childexpr = data.getSubExpression();
        if(childexpr == null || childexpr.size() < 1)
        {
            failRequest(rm, 10004, 
                    ExtMsg.ExprService_NoSubexpressions, null);
            return;
        }
        rm.setData(childexpr.size());
        rm.done();
    }
    
    /**
     * Gets the count first, then asks for the children from index 0 through count.
     */
    public void getSubExpressions(final IExpressionDMContext ctx,
            DataRequestMonitor<IExpressionDMContext[]> rm)
    {
        getSubExpressionCount(ctx, new DataRequestMonitor<Integer>(
                ImmediateExecutor.getInstance(), rm)
        {
            public void handleSuccess() 
            {
                Integer count = getData();
                if(count == null || count.intValue() <= 0)
                {
                    failRequest(rm, 10004, 
                            ExtMsg.ExprService_NoSubexpressions, null);
                    return;
                }
                getSubExpressions(ctx, 0, count.intValue(), rm);
            }
        });
    }


    public void getSubExpressions(
            IExpressionDMContext ctx, int startIndex, int length,
            DataRequestMonitor<IExpressionDMContext[]> rm)
    {
        final ExprContext exprctx = checkExprContext(ctx, rm);
        if(exprctx == null) return;
        ExprData cachedData = exprctx.getData();
        if(cachedData != null)
        {
            fillSubExpressions(cachedData, exprctx, startIndex, length, rm);
            return;
        }
        getExpression(exprctx, new DataRequestMonitor<IExpressionDMData>(
                ImmediateExecutor.getInstance(), rm)
        {
            public void handleSuccess()
            {
                IExpressionDMData data = getData();
                if(data instanceof ExprData)
                    fillSubExpressions((ExprData) data, exprctx, 
                            startIndex, length, rm);
                else failRequest(rm, 10004, 
                        null, null);
            }
        });
    }
    
    /**
     * Builds the child contexts for a window of sub-expressions. For example, with 10 children,
     * startIndex 8 and length 5, count is min(5, 2) = 2, so children 8 and 9 are created. A start
     * outside the list fails with 10004.
     */
    void fillSubExpressions(ExprData data, ExprContext ctx, 
            int startIndex, int length, DataRequestMonitor<IExpressionDMContext[]> rm)
    {
        ArrayList<ExprMeta> subexpr = data.getSubExpression();
        if(subexpr == null || subexpr.size() < 1)
        {
            failRequest(rm, 10004, 
                    ExtMsg.ExprService_NoSubexpressions, null);
            return;
        }
        if(startIndex < 0 || startIndex >= subexpr.size())
        {
            failRequest(rm, 10004, 
                    ExtMsg.ExprService_NoSubexpressions, null);
            return;
        }
        ExprData topexprdata;
        // A binary context passes its own top expression down, so all descendants share the root
        // data. Otherwise this data becomes the top.
        if (ctx instanceof ExprBinContext) {
        	topexprdata = ((ExprBinContext)ctx).getTopExpression();
        }
        else topexprdata = data;

        int count = subexpr.size() - startIndex;
        count = Math.min(length, count);
        IExpressionDMContext[] childctx = new IExpressionDMContext[count];
        for(int i=0; i<count; i++)
        {
            ExprMeta se = subexpr.get(startIndex+i);
            childctx[i] = createExpression(ctx, se, topexprdata);
        }
        rm.setData(childctx);
        rm.done();
    }
    
    /**
     * Write a value to the expression by evaluating {@code expression=value}.
     * Single characters in string format are quoted, Q-format values are
     * scaled and octal or binary values are converted to decimal first.
     */
    public void writeExpression(IExpressionDMContext ctx, String exprValue, 
            String formatId, RequestMonitor rm)
    {
        // The assignment uses the meta's request expression. An empty value or request expression
        // fails with 10002.
        final ExprContext exprctx = checkExprContext(ctx, rm);
        if(exprctx == null) return;
        String id = exprctx.getMeta().getRequestExpression();
        String expressionValue = exprValue;
        if(id == null || expressionValue == null
            || id.trim().length() <= 0 || expressionValue.length() <= 0)
        {
            failRequest(rm, 10002, 
                    ExtMsg.ExprService_InvalidExpr, null);
            return;
        }
        ExprData data = exprctx.getData();
        // Values are converted only when a format is given and the context has cached data.
        // Otherwise the value is sent as typed.
        if(formatId != null && data != null)
        {
        	if(formatId.equals(IExpressions.STRING_FORMAT))
            {
                // For example, a in string format becomes 'a'. Longer strings are left unchanged.
                if(expressionValue.length() == 1)
                    expressionValue = new StringBuilder(
                            "'").append(expressionValue).append("'").toString();
            } else try
            {
                // A positive result means a Q format. For example, qval 15 with value 0.5 gives
                // "(0.5)*(32768.0)", which scales the fraction into its stored integer.
                int qval = ValueFormatter.parseQFormat(formatId);
                if(qval > 0)
                {
                    double z = Math.pow(2, qval);
                    String zstr = Double.toString(z);
                    StringBuilder sb = new StringBuilder();
                    sb.append("(").append(expressionValue).append(")");
                    sb.append("*(").append(zstr).append(")");             
                    expressionValue = sb.toString();
                }
                else if(formatId.equals(IFormattedValues.OCTAL_FORMAT) || 
                		formatId.equals(IFormattedValues.BINARY_FORMAT)) {
                	long newValue = NumericParser.toLong(expressionValue, formatId);
                	// write the value in decimal
                	expressionValue = String.valueOf(newValue);
                }
            } catch(Exception e) {}
        }
        // For example, id "x" and value "5" give "x=5".
        String write = new StringBuilder(
                id).append("=").append(expressionValue).toString();
        final IDspTask dsptask = checkTask(exprctx, rm);
        if(dsptask == null) return;
        
        try
        {
            // An exception while starting the write fails rm with 10001.
            final EvalWriter writer = new EvalWriter(ctx, write, rm, dsptask);
            writer.makeRequest();
        } catch(Exception e)
        {
            failRequest(rm, 10001, 
                    e.getMessage(), null);
        }
    }

    /**
     * Get the available formats: the default formats combined with the formats
     * of all registered format contributors. Q-value formats are dropped if
     * the expression is not Q-value capable.
     */
    public void getAvailableFormats(final IFormattedDataDMContext ctx,
            final DataRequestMonitor<String[]> rm)
    {
        // A null context gets only the default formats.
        if(ctx == null)
        {
            fillAvailableFormats(null, rm);
            return;
        }
        final ExprContext exprctx = DMContexts.getAncestorOfType(
                ctx, ExprContext.class);
        final IFormatContributor[] clone ;
		synchronized (formatContributors)
        {
			clone = formatContributors.toArray(new IFormatContributor[0]);
        }
        // With no contributors or no ExprContext, only the defaults are returned and no
        // contributor is asked.
        if(clone == null || clone.length < 1 || exprctx == null)
        {
            fillAvailableFormats(null, rm);
            return;
        }
        final ExprData cachedData = exprctx.getData();
        final HashSet<String> otherFormats = new HashSet<String>(4);
        // handleCompleted runs once all contributors have reported. setDoneCount is called after
        // the loop, and DSF completes the monitor when the count is set and reached, even if done
        // calls came earlier.
        CountingRequestMonitor crm = 
            new CountingRequestMonitor(ImmediateExecutor.getInstance(), null)
        {
            protected void handleCompleted()
            {
                // Contributed formats that duplicate a default are removed, so each appears once.
                if(otherFormats.size() > 0)
                    otherFormats.removeAll(avilablefmts);
                boolean hasQvalueFormat = false;
                for(String f : otherFormats)
                    if(ValueFormatter.isQFormat(f))
                    { hasQvalueFormat = true; break; }
                if(!hasQvalueFormat)
                {
                    fillAvailableFormats(otherFormats, rm);
                    return;
                }
                
                // Evaluation is needed only when a Q format was contributed and the cached data
                // does not already show the expression as Q-value capable.
                if(cachedData != null && cachedData.isQvalueCapable())
                {
                    fillAvailableFormats(otherFormats, rm);
                    return;
                }
                screenAvailableFormats(exprctx, otherFormats, rm);
            }
        };
        for(int i=0; i<clone.length; i++)
        {
            // A null contributor counts as done, so the total still reaches clone.length.
            if(clone[i] == null) crm.done();
            else clone[i].getFormat(ctx, new DataRequestMonitor<String>(
                    ImmediateExecutor.getInstance(), crm)
            {
                protected void handleSuccess()
                {
                    String f = (String) getData();
                    if(f != null) otherFormats.add(f);
                    // A contributor whose request fails adds no format. The counting monitor still
                    // completes because handleCompleted is overridden.
                    super.handleSuccess();
                }
            });
        }
        crm.setDoneCount(clone.length);
    }
    
    /**
     * Defaults come first, followed by the other formats in set order. For example, others {"Q15"}
     * gives the five defaults followed by Q15.
     */
    static void fillAvailableFormats(
            Collection<String> otherFormats, DataRequestMonitor<String[]> rm)
    {
        if(otherFormats == null || otherFormats.size() <= 0)
            rm.setData(avilablefmts.toArray(new String[avilablefmts.size()]));
        else
        {
            ArrayList<String> ans = new ArrayList<String>(avilablefmts);
            ans.addAll(otherFormats);
            rm.setData(ans.toArray(new String[ans.size()]));
        }
        rm.done();
    }
    
    /**
     * If the evaluation fails, every contributed format is kept. Q formats are dropped only when a
     * successful evaluation returns ExprData that is not Q-value capable.
     */
    void screenAvailableFormats(
            final ExprContext exprctx, final HashSet<String> otherFormats, 
            final DataRequestMonitor<String[]> rm)
    {
        getExpression(exprctx, new DataRequestMonitor<IExpressionDMData>(
                ImmediateExecutor.getInstance(), null)
        {
            protected void handleCompleted()
            {
        		ArrayList<String> answer = new ArrayList<String>(otherFormats);
                if(isSuccess())
                {
	                IExpressionDMData data = getData();
	                if(data instanceof ExprData && 
	                        !((ExprData)data).isQvalueCapable())
	                {
		                	answer.clear();
		                for(String f : otherFormats)
	                        if(!ValueFormatter.isQFormat(f))
	                        	answer.add(f);
	                }
                }
                fillAvailableFormats(answer, rm);
            }
        });
    }

    /**
     * Obtain the formatted value of the expression, using the cached data
     * if available.
     */
    public void getFormattedExpressionValue(FormattedValueDMContext ctx,
            final DataRequestMonitor<FormattedValueDMData> rm)
    {
        // Uses the same cache-or-evaluate pattern as canWriteExpression, and ends in fillFmtValue.
        final ExprContext exprctx = checkExprContext(ctx, rm);
        if(exprctx == null) return;
        ExprData cachedData = exprctx.getData();
        if(cachedData != null)
        {
            fillFmtValue(cachedData, ctx, rm);
            return;
        }
        getExpression(exprctx, new DataRequestMonitor<IExpressionDMData>(
                ImmediateExecutor.getInstance(), rm)
        {
            public void handleSuccess()
            {
                IExpressionDMData data = getData();
                if(data instanceof ExprData)
                    fillFmtValue((ExprData) data, ctx, rm);
                else failRequest(rm, 10004, 
                        null, null);
            }
        });
    }
    
    /**
     * formatValue returns the text in the first element and a second string used as the
     * FormattedValueDMData edit value. For invalid data, the first element is the error message
     * and rm fails with 10004.
     */
    static void fillFmtValue(ExprData data, FormattedValueDMContext ctx, 
            DataRequestMonitor<FormattedValueDMData> rm)
    {
        if(data == null)
        {
            failRequest(rm, 10004, null, null);
            return;
        }
        String[] ans = data.formatValue(ctx.getFormatID());
        if(!data.isValid())
        {
            failRequest(rm, 10004, ans[0], null);
            return;
        }
        rm.setData(new FormattedValueDMData(ans[0], ans[1]));
        rm.done();
    }
    
    @Override
    public FormattedValueDMContext getFormattedValueContext(
            IFormattedDataDMContext ctx, String formatId)
    {
        // A new context is built on each call. Equal format ids on the same parent are not cached
        // here.
        return new FormattedValueDMContext(getSession().getId(), ctx, formatId);
    }


    /**Queue the request into pending read requests, if not already queued.
     * Returns null if a read for the context is already pending.*/
    @SuppressWarnings("unchecked")
    private ExprRead queueExprRead(ExprContext exprctx, 
            DataRequestMonitor<IExpressionDMData> rm)
    {
        // Uses the lock PendingJob.run holds while removing reads. A requester therefore either
        // joins a read that has not fired yet or starts a new one.
        synchronized(exprReads)
        {
            ExprRead read = exprReads.get(exprctx);
            if(read != null)
            {
                // Appends this requester to the existing read, so it is answered when that read
                // fires.
                read.add(exprctx, rm);
                return null;
            }
            read = new ExprRead(exprctx, rm);
            exprReads.put(exprctx, read);
            return read;
        }
    }

    /**
     * inherited from {@link IExtFormattedValues}.
     * Add a contributor to the format contributor set. Adding the same
     * contributor again has no effect.
     */
    public void addFormatContributor(IFormatContributor service)
    {
        if(service == null) return;

        synchronized(formatContributors)
        {
            formatContributors.add(service);
        }
    }
    
    /**
     * inherited from {@link IExtFormattedValues}.
     * Remove a format contributor. If it is not registered it is just 
     * ignored.
     */
    public void removeFormatContributor(IFormatContributor service)
    {
        if(service == null) return;

        synchronized(formatContributors)
        {
            formatContributors.remove(service);
        }
    }
    
    /**
     * Load the default format details from the preferences into
     * {@link ValueFormatter#T2DefaultF}, then reset the change counter
     * stored under the base preference key.
     */
    static void loadDefaultFormatDetails()
    {
        // For example, key "Pref_Default_Format_Details__int" with value v becomes T2DefaultF
        // entry "int" to v. The bare prefix key is the change counter, so it is skipped. A
        // BackingStoreException stops loading and keeps any entries already read.
        String nid = Activator.getId();
        if(nid == null) return;
        IEclipsePreferences pref = InstanceScope.INSTANCE.getNode(nid);
        if(pref == null) return;
        try
        {
            for(String k : pref.keys())
            {
                if(k.equals("Pref_Default_Format_Details__"))
                    continue;
                if(!k.startsWith(
                        "Pref_Default_Format_Details__")) continue;
                String v = pref.get(k, null);
                if(v == null) continue;
                String type = k.replace(
                        "Pref_Default_Format_Details__", "");
                if(type.length() > 0)
                    ValueFormatter.T2DefaultF.put(type, v);
            }
        } catch (BackingStoreException e)
        {
        }
        // Resets the change counter to 0 after loading. This method does not flush the
        // preferences.
        pref.putInt("Pref_Default_Format_Details__", 0);
    }

    /**
     * Returns a clone of the {@link ValueFormatter#T2DefaultF} object.
     */
    public HashMap<String,String> getDefaultFormatDetails()
    {
        // Returns a shallow HashMap copy, so callers can change it without affecting the shared
        // map.
        return (HashMap<String, String>) ValueFormatter.T2DefaultF.clone();
    }

    /**
     * Replace the default format details and store them in the preferences.
     * Removed entries are deleted from the preferences and the change counter
     * is incremented if anything changed.
     */
    public void setDefaultFormatDetails(HashMap<String,String> dfd)
    {
        // Old keys are captured before clearing, so entries missing from dfd can later be removed
        // from preferences.
        Set<String> oldKeys = new HashSet<String>(ValueFormatter.T2DefaultF.keySet());
        synchronized(ValueFormatter.T2DefaultF)
        {
            ValueFormatter.T2DefaultF.clear();
            ValueFormatter.T2DefaultF.putAll((HashMap<String, String>) dfd.clone()); 
        }
        String nid = Activator.getId();
        if(nid == null) return;
        IEclipsePreferences pref = InstanceScope.INSTANCE.getNode(nid);
        if(pref == null) return;
        boolean needRefresh = false;
        // Entries with null values are skipped here but remain in oldKeys. For example, {"int":
        // null} removes a stored "int" preference while T2DefaultF holds int mapped to null.
        for(Map.Entry<String, String> entry : dfd.entrySet())
        {
            if(entry.getValue() == null) continue;
            oldKeys.remove(entry.getKey()); 
            pref.put("Pref_Default_Format_Details__" +entry.getKey(), 
                    entry.getValue());
            needRefresh = true;
        }
        for(String oldit : oldKeys)
        {
            pref.remove("Pref_Default_Format_Details__" + oldit);
            needRefresh = true;
        }
        // Any stored or removed entry bumps the counter by one, for example from 0 to 1.
        // loadDefaultFormatDetails sets it back to 0.
        if(needRefresh)
            pref.putInt("Pref_Default_Format_Details__",
                pref.getInt("Pref_Default_Format_Details__", 0) + 1);
        try
        {
            // Flush writes the changes to the preference store. A BackingStoreException is
            // ignored, and the in-memory map keeps the new values.
            pref.flush();
        } catch (BackingStoreException e)
        {
        }
    }
}
