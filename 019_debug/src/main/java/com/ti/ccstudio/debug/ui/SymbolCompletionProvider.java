/*
 * Attaches symbol autocompletion to an SWT Text through a JFace ContentProposalAdapter. The class
 * takes over the text's Modify listeners. On each edit it cancels and reschedules a background job
 * that asks an expression evaluator for greedy completions of the whole text, and waits up to a
 * second for that job. The job stores the completions in the proposal provider, wakes the waiting
 * UI thread, and replays the saved Modify listeners on the display thread. AutoCompleteField
 * reaches into the adapter's private popup table by reflection and wraps KeyDown and
 * DefaultSelection listeners, so a chosen proposal's text is recorded in proposalText. An edit
 * that yields exactly that text skips the fetch. A static helper runs one blocking completion
 * against the thread context behind a workbench part's debug selection.
 */
package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IExpressionEvaluator;
import com.ti.xpcom.XPCOMException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;

public class SymbolCompletionProvider
{
    /**
     * Gates the timing printouts in getProposals and in the fetch job.
     */
    private static boolean DEBUG = false;

    /**
     * Supplies the evaluator on demand: the fetch job calls get() on every run, and a null result
     * gives an empty proposal list instead of a failure.
     */
    public interface ILazyExpressionEvaluator
    {
        public IExpressionEvaluator get();
    }

    /**
     * Carries the modify event and text of the most recent edit into run(); lock is the monitor
     * the UI thread waits on and setProposals notifies.
     */
    private abstract class MyJob extends Job
    {
        Event event;
        String text;
        Object lock = new Object();

        public MyJob(String name)
        {
            super(name);
        }

        /**
         * The fields are set before schedule() so that the run started by this call reads this
         * edit's event and text.
         */
        void doSchedule(Event event, String text)
        {
            this.event = event;
            this.text = text;
            super.schedule();
        }

        /**
         * Clears the pending edit before cancelling; cancel() only stops a job that has not
         * started yet.
         */
        void doCancel()
        {
            event = null;
            text = null;
            super.cancel();
        }

    }

    /**
     * Exposes the protected closeProposalPopup so the KeyDown wrapper can close the popup on ESC.
     */
    private class MyContentProposalAdapter extends ContentProposalAdapter
    {

        public MyContentProposalAdapter(Control control, IControlContentAdapter controlContentAdapter,
                IContentProposalProvider proposalProvider, KeyStroke keyStroke, char[] autoActivationCharacters)
        {
            super(control, controlContentAdapter, proposalProvider, keyStroke, autoActivationCharacters);
        }

        public void closePupup()
        {
            super.closeProposalPopup();
        }

    }

    /**
     * Ignores the contents and position it is given and converts whatever list the fetch job last
     * stored: the replaced expression becomes the proposal content, the selection text becomes the
     * label, and there is no description.
     */
    private class SymbolContentProposalProvider implements IContentProposalProvider
    {
        @Override
        public IContentProposal[] getProposals(String contents, int position)
        {
            long t1 = 0;
            if (DEBUG)
            {
                t1 = System.currentTimeMillis();
            }

            try
            {
                // Proposals are null until the first fetch completes, and the popup then gets an
                // empty array.
                if (proposals != null)
                {
                    List<ContentProposal> list = new ArrayList<ContentProposal>();
                    for (IExpressionEvaluator.IAutoCompleteEntry propsal : proposals)
                    {
                        ContentProposal aProposal = new ContentProposal(propsal.getReplacedExpression(), propsal.getSelection(), null);
                        list.add(aProposal);
                    }

                    return list.toArray(new ContentProposal[0]);
                }
                else
                {
                    return new IContentProposal[0];
                }
            }
            finally
            {
                if (DEBUG)
                {
                    System.out.println("getProposals time = " + (System.currentTimeMillis() - t1));
                }
            }
        }

        /**
         * Called from the fetch job's thread; it swaps the whole list reference rather than
         * changing a shared list.
         */
        public void setProposals(List<IExpressionEvaluator.IAutoCompleteEntry> proposals)
        {
            this.proposals = proposals;
        }

        /**
         * Maps a popup table row back to its entry, since rows follow list order; returns null
         * only when no list has been stored, and the index must lie within the list.
         */
        public IExpressionEvaluator.IAutoCompleteEntry getProposal(int index)
        {
            if (proposals != null)
            {
                return proposals.get(index);
            }

            return null;
        }

        private List<IExpressionEvaluator.IAutoCompleteEntry> proposals;
    }

    /**
     * Owns the proposal adapter plus the popup state the key and selection wrappers share: the
     * open popup's table, the last key pressed, and the text of the chosen proposal.
     */
    private class AutoCompleteField
    {
        AutoCompleteField(final Control control, IControlContentAdapter controlContentAdapter)
        {
            proposalProvider = new SymbolContentProposalProvider();
            // With both the key stroke and the activation characters null, JFace opens the popup
            // automatically on any alphanumeric character typed.
            adapter = new MyContentProposalAdapter(control, controlContentAdapter, proposalProvider, null, null);
            // Keys typed while the popup is open still reach the text, and an accepted proposal
            // replaces the whole contents rather than being inserted.
            adapter.setPropagateKeys(true);
            adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
            adapter.addContentProposalListener(new IContentProposalListener()
            {

                // Unless the acceptance came from TAB, the code sends a synthetic FocusOut and
                // then a synthetic CR KeyDown to the control, so listeners that act on leaving the
                // field or on Enter run. lastKeyCode holds the raw code recorded before TAB is
                // rewritten to CR.
                @Override
                public void proposalAccepted(IContentProposal proposal)
                {
                    // move focus to next control
                    if (lastKeyCode != SWT.TAB)
                    {
                        // If not tab key
                        Event fakeEventr = new Event();
                        fakeEventr.display = control.getDisplay();
                        fakeEventr.widget = control;
                        control.notifyListeners(SWT.FocusOut, fakeEventr);
                        // and deliver a CR
                        Event fakeEvent = new Event();
                        fakeEvent.display = control.getDisplay();
                        fakeEvent.widget = control;
                        fakeEvent.keyCode = SWT.CR;
                        control.notifyListeners(SWT.KeyDown, fakeEvent);
                    }
                }
            });

            adapter.addContentProposalListener(new IContentProposalListener2()
            {
                // FocusOut listeners detached while the popup is open; they are restored and the
                // list is cleared when the popup closes.
                private List<Listener> focusListeners = new ArrayList<Listener>();

                @Override
                public void proposalPopupOpened(ContentProposalAdapter adapter)
                {
                    // Any reflection failure, such as a missing private field, is caught below and
                    // only printed; completion still works, but selections made in the popup table
                    // are not recorded.
                    try
                    {
                        /*
                         * look for the table items private member in the pop up
                         * window
                         */
                        Object popup = null;
                        Field field = ContentProposalAdapter.class.getDeclaredField("popup"); //$NON-NLS-1$
                        if (field != null)
                        {
                            field.setAccessible(true);
                            popup = field.get(adapter);
                        }

                        if (popup != null)
                        {
                            Class<?> clazz = Class.forName("org.eclipse.jface.fieldassist.ContentProposalAdapter$ContentProposalPopup"); //$NON-NLS-1$
                            if (clazz != null)
                            {
                                field = clazz.getDeclaredField("proposalTable"); //$NON-NLS-1$
                                if (field != null)
                                {
                                    field.setAccessible(true);
                                    // Kept in the field so the KeyDown wrapper can read the
                                    // current row; it stays non-null only while the popup is open.
                                    table = (Table) field.get(popup);
                                    // save DefaultSelection listeners to apply
                                    // when user selects item explicitly in
                                    // completion dialog
                                    final Listener[] defaultSelections = table.getListeners(SWT.DefaultSelection);

                                    // first remove them
                                    for (Listener listener : defaultSelections)
                                    {
                                        table.removeListener(SWT.DefaultSelection, listener);
                                    }
                                    // then add a listener to track select
                                    // event
                                    table.addListener(SWT.DefaultSelection, new Listener()
                                    {
                                        @Override
                                        public void handleEvent(Event event)
                                        {
                                            // intercept selection event
                                            int proposalSelectionIndex = table.getSelectionIndex();
                                            // The replaced expression comes from the provider's
                                            // list. The row text is used only when no list has
                                            // been stored.
                                            IExpressionEvaluator.IAutoCompleteEntry selected = proposalProvider.getProposal(proposalSelectionIndex);
                                            if (selected != null)
                                            {
                                                proposalText = selected.getReplacedExpression();
                                            }
                                            else
                                            {
                                                proposalText = table.getItem(proposalSelectionIndex).getText();
                                            }
                                            // The original listeners run after proposalText is
                                            // set. The Modify event raised by replacing the
                                            // contents then carries equal text, so no new fetch
                                            // starts.
                                            for (Listener listener : defaultSelections)
                                            {
                                                listener.handleEvent(event);
                                            }
                                        }
                                    });

                                }
                            }
                        }

                        // remove Focus listeners
                        for (Listener listener : control.getListeners(SWT.FocusOut))
                        {
                            // Keeps FocusOut listeners whose class name contains
                            // ContentProposalAdapter, including its inner classes. All others,
                            // including this file's own listeners, are set aside while the popup
                            // is open.
                            Class<? extends Listener> clazz = listener.getClass();
                            if (!clazz.getName().contains("ContentProposalAdapter")) //$NON-NLS-1$                  
                            {
                                // remove it
                                focusListeners.add(listener);
                                control.removeListener(SWT.FocusOut, listener);
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        // surpress exception
                        t.printStackTrace();
                    }
                }

                @Override
                public void proposalPopupClosed(ContentProposalAdapter adapter)
                {
                    // Clearing the table stops the KeyDown wrapper from treating CR and TAB as a
                    // proposal choice.
                    table = null;
                    for (Listener listener : focusListeners)
                    {
                        control.addListener(SWT.FocusOut, listener);
                    }
                    focusListeners.clear();
                }

            });

            // Every KeyDown listener already on the control is replaced by one wrapper that runs
            // them in their original order after its own handling.
            final Listener[] keyDownListeners = control.getListeners(SWT.KeyDown);
            for (Listener listener : keyDownListeners)
            {
                control.removeListener(SWT.KeyDown, listener);
            }

            control.addListener(SWT.KeyDown, new Listener()
            {
                @Override
                public void handleEvent(Event event)
                {
                    // Recorded before the TAB-to-CR rewrite below, so proposalAccepted can still
                    // tell that the acceptance came from TAB.
                    lastKeyCode = event.keyCode;

                    // CR or TAB with the popup open means the highlighted proposal is about to be
                    // applied, so its text is recorded first.
                    if (table != null && (event.keyCode == SWT.CR || event.keyCode == SWT.TAB))
                    {
                        // intercept selection event
                        int proposalSelectionIndex = table.getSelectionIndex();
                        IExpressionEvaluator.IAutoCompleteEntry selected = proposalProvider.getProposal(proposalSelectionIndex);
                        if (selected != null)
                        {
                            proposalText = selected.getReplacedExpression();
                        }
                        else
                        {
                            proposalText = table.getItem(proposalSelectionIndex).getText();
                        }
                    }

                    // The rewritten event reaches the original listeners as Enter, so TAB accepts
                    // the proposal the same way CR does.
                    if (event.keyCode == SWT.TAB)
                    {
                        // don't hand off focus
                        event.keyCode = SWT.CR;
                        event.character = '\r';
                    }

                    // close the open popup on escape without passing the key on
                    if (event.keyCode == SWT.ESC && adapter.isProposalPopupOpen())
                    {
                        adapter.closePupup();
                        return;
                    }
                    for (Listener listener : keyDownListeners)
                    {
                        listener.handleEvent(event);
                    }
                }
            });

        }

        void setProposals(List<IExpressionEvaluator.IAutoCompleteEntry> proposals)
        {
            proposalProvider.setProposals(proposals);
        }

        /**
         * Raw key code of the latest KeyDown on the control.
         */
        int lastKeyCode;
        SymbolContentProposalProvider proposalProvider;
        MyContentProposalAdapter adapter;
        Table table;
        /**
         * The Modify listener compares new text against this value; setProposalText can also set
         * it from outside.
         */
        String proposalText; // text of selected proposal
    }

    private final AutoCompleteField field;
    private final Text text;
    private final MyJob symbolFetchingJob;
    /**
     * Shared read-only result used when there is no evaluator or the evaluator throws an
     * XPCOMException.
     */
    private final List<IExpressionEvaluator.IAutoCompleteEntry> EMPTY_PROPOSALS = Collections.unmodifiableList(new ArrayList<IExpressionEvaluator.IAutoCompleteEntry>());
    /**
     * Modify listeners the text had when installModifyListener ran; they are replayed after each
     * fetch or directly when a proposal is chosen.
     */
    private Listener[] othersModifyListeners;
    private Listener modifyListener;

    /**
     * Resolves the thread's evaluator once, at construction, and uses it for every fetch.
     */
    public SymbolCompletionProvider(Text text, ThreadDMContext threadDmc)
    {
        this(text, threadDmc.getTask().getExpressionEvaluator());
    }

    /**
     * Wraps a fixed evaluator, which may be null, as a lazy one that always returns it.
     */
    public SymbolCompletionProvider(Text text, final IExpressionEvaluator eval)
    {
        this(text, new ILazyExpressionEvaluator()
        {
            @Override
            public IExpressionEvaluator get()
            {
                return eval;
            }
        });
    }

    /**
     * AutoCompleteField is built first, so any Modify listener it registers on the text is among
     * those captured later. installModifyListener runs last, after symbolFetchingJob exists.
     */
    public SymbolCompletionProvider(Text text, final ILazyExpressionEvaluator lazyEvaluator)
    {
        field = new AutoCompleteField(text, new TextContentAdapter());
        this.text = text;

        // Cancelling on dispose prevents a queued fetch from starting; a run already in progress
        // continues.
        this.text.addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                if (symbolFetchingJob != null)
                {
                    symbolFetchingJob.cancel();
                }
            }
        });

        // A system job at INTERACTIVE priority runs ahead of normal background work and is not
        // shown in the progress UI.
        symbolFetchingJob = new MyJob("Fetching Symbols...")
        {
            {
                setSystem(true);
                setPriority(Job.INTERACTIVE);
            }

            protected IStatus run(IProgressMonitor monitor)
            {
                try
                {
                    // The evaluator is looked up on every run, so an evaluator that is only
                    // available later is still used.
                    IExpressionEvaluator eval = lazyEvaluator.get();
                    if (eval == null)
                    {
                        setProposals(event, EMPTY_PROPOSALS);
                        return org.eclipse.core.runtime.Status.OK_STATUS;
                    }
                    long t1 = 0;
                    if (DEBUG)
                    {
                        t1 = System.currentTimeMillis();
                    }
                    // Here text is the job's inherited String field holding the edit's contents,
                    // not the outer Text widget, because the inherited member shadows the
                    // enclosing one.
                    List<IExpressionEvaluator.IAutoCompleteEntry> proposals = eval.greedyAutoComplete(text);
                    setProposals(event, proposals);
                    if (DEBUG)
                    {
                        System.out.println("text = " + text + " symbol count = " + proposals.size() + " time = "
                                + (System.currentTimeMillis() - t1));
                    }
                }
                catch (XPCOMException e)
                {
                    // Storing empty proposals here still wakes the waiting UI thread and replays
                    // the Modify listeners.
                    setProposals(event, EMPTY_PROPOSALS);
                }
                // ignore
                return org.eclipse.core.runtime.Status.OK_STATUS;
            }
        };

        installModifyListener();
    }

    /**
     * Marks a text value so that the next edit producing exactly that value goes straight to the
     * saved listeners without fetching.
     */
    public void setProposalText(String text)
    {
        if (this.field != null)
        {
            this.field.proposalText = text;
        }
    }

    /**
     * Captures and detaches the text's current Modify listeners, then installs one listener that
     * decides per edit whether to fetch or to pass the event straight through.
     */
    private void installModifyListener()
    {
        // save old listener and delete them
        othersModifyListeners = text.getListeners(SWT.Modify);
        for (Listener listener : othersModifyListeners)
        {
            text.removeListener(SWT.Modify, listener);
        }

        modifyListener = new Listener()
        {
            @Override
            public void handleEvent(final Event event)
            {
                // This local shadows the widget field; it holds the widget's current contents.
                final String text = ((Text) event.widget).getText();
                if (symbolFetchingJob != null)
                {
                    // Don't update symbols when user selects one of the items
                    // in the
                    // drop down
                    if (!text.equals(field.proposalText))
                    {
                        // Cancel-then-schedule means only the newest text is fetched when edits
                        // come faster than the job can finish.
                        symbolFetchingJob.doCancel();
                        symbolFetchingJob.doSchedule(event, text);
                        try
                        {
                            // Blocks the UI thread for up to 1000 ms; the wait ends early when
                            // setProposals calls notify on the same lock.
                            synchronized (symbolFetchingJob.lock)
                            {
                                symbolFetchingJob.lock.wait(1000);
                            }
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    else
                    {
                        // The text matches the chosen proposal, so the saved listeners run at once
                        // on the UI thread with no fetch.
                        for (Listener listener : othersModifyListeners)
                        {
                            listener.handleEvent(event);
                        }
                    }
                }
            }
        };
        text.addListener(SWT.Modify, modifyListener);
    }

    /**
     * Runs on the job thread. The order is fixed: proposals are stored first, then the waiting UI
     * thread is woken, then the saved listeners are queued with asyncExec, because SWT allows
     * widget access only on the display thread. The assert is checked only when assertions are
     * enabled.
     */
    private void setProposals(final Event event, final List<IExpressionEvaluator.IAutoCompleteEntry> proposals)
    {
        assert (othersModifyListeners != null);

        // run ContentProposalAdapter first
        field.setProposals(proposals);

        synchronized (symbolFetchingJob.lock)
        {
            symbolFetchingJob.lock.notify();
        }

        // post proposal work
        final Display display = text.getDisplay();
        display.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                for (Listener listener : othersModifyListeners)
                {
                    listener.handleEvent(event);
                }
            }
        });
    }

    /**
     * Blocks the caller until a one-off job finishes the lookup. It returns an empty array when
     * the part has no thread context. If the evaluator throws an XPCOMException, it returns
     * whatever was collected before the exception.
     */
    public static String[] getMatchingSymbols(IWorkbenchPartSite site, final String expression)
    {
        ThreadDMContext tdmx = getThreadDMContext(site);
        if (tdmx == null)
        {
            return new String[0];
        }

        final ArrayList<String> matchingSymbols = new ArrayList<String>();
        final Object lock = new Object();

        Job getMatchingSymbolsJob = new Job("Get Matching Symbols...")
        {
            @Override
            protected IStatus run(IProgressMonitor arg0)
            {
                synchronized (lock)
                {
                    try
                    {
                        IExpressionEvaluator eval = tdmx.getTask().getExpressionEvaluator();
                        List<IExpressionEvaluator.IAutoCompleteEntry> proposals = eval.greedyAutoComplete(expression);
                        for (IExpressionEvaluator.IAutoCompleteEntry proposal : proposals)
                        {
                            matchingSymbols.add(proposal.getReplacedExpression());
                        }
                    }
                    catch (XPCOMException e)
                    {
                        // ignore
                    }
                    finally
                    {
                        lock.notifyAll();
                    }
                }
                return Status.OK_STATUS;
            }
        };

        try
        {
            // Scheduling while holding lock means the job cannot enter its synchronized block
            // until wait() releases the monitor, so its notifyAll cannot arrive before the wait
            // starts.
            synchronized (lock)
            {
                getMatchingSymbolsJob.schedule();
                // No timeout: the caller waits until the job finishes or the thread is
                // interrupted, and an interrupt returns the matches collected so far.
                lock.wait();
            }
        }
        catch (InterruptedException e1)
        {
        }

        return matchingSymbols.toArray(new String[0]);
    }

    /**
     * Takes the part's current debug context and, only when it is a data-model view-model context,
     * searches that context and its ancestors for a ThreadDMContext. It returns null in every
     * other case.
     */
    private static ThreadDMContext getThreadDMContext(IWorkbenchPartSite site)
    {
        IAdaptable adaptable = DebugUITools.getPartDebugContext(site);
        if (adaptable instanceof IDMVMContext)
        {
            IDMContext dmContext = ((IDMVMContext) adaptable).getDMContext();
            ThreadDMContext ctx = (ThreadDMContext) DMContexts.getAncestorOfType(dmContext, ThreadDMContext.class);
            if (ctx != null)
            {
                return ctx;
            }
        }

        return null;
    }
}
