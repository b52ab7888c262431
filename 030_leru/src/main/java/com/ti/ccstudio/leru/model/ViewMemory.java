/*
 * Opens the memory browser at addresses taken from the selected expressions, registers or bit
 * fields. The address is either the item's own address or its hex value read as an address. Each
 * execution creates a background job that resolves every selected item through the debugger's DSF
 * services and collects one result per item as the asynchronous callbacks arrive. On the UI thread
 * it then opens the memory view, reschedules itself and moves the view to each address. The job's
 * phase field decides what run() does on each scheduling, and the handler keeps live jobs in a
 * list so dispose can cancel them. Items that fail are listed to the user by expression text.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.lerm.base.IExtRegService;
import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.debug.engine.IDspUser;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMAddress;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMLocation;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues.FormattedValueDMData;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues.IFormattedDataDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IBitFieldDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterDMData;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class ViewMemory extends AbstractHandler {

	/**
	 * View id passed to showView; if the opened part is not a MemoryBrowser, the job gives up.
	 */
	private static final String memoryviewid = "org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"; //$NON-NLS-1$
	/**
	 * A command with this id runs the job in value mode (forwhat 2); any other command id, or
	 * none, gives address mode (0).
	 */
	private static final String cmdviewmemvalueid = "com.ti.ccstudio.leru.viewmemoryvalue"; //$NON-NLS-1$

	/**
	 * Drives run(): GetAddress on the first scheduling and ShowMemory after openview reschedules
	 * the job. OpenView marks the wait for the UI thread, and run() does nothing in that phase.
	 */
	private enum Phase { GetAddress, OpenView, ShowMemory }
	
	/**
	 * Jobs scheduled and not yet finished. Access is synchronized on the list itself, because
	 * execute, dispose and job threads all touch it.
	 */
	private ArrayList<Job> watchjobs = new ArrayList<Job>(2);
	
	/**
	 * One selected element to resolve. Exactly one of the three contexts is set, paired with the
	 * matching service: expressions for an expression, registers for a register or bit field.
	 */
	static class WorkItem {
		IExpressionDMContext exprctx;
		IRegisterDMContext regctx;
		IBitFieldDMContext regbfctx;
		IExpressions exprsvc;
		IRegisters regsvc;
		WorkItem(IExpressions svc, IExpressionDMContext ctx) { exprsvc = svc; exprctx = ctx; }
		WorkItem(IRegisters svc, IRegisterDMContext ctx) { regsvc = svc; regctx = ctx; }
		WorkItem(IRegisters svc, IBitFieldDMContext ctx) { regsvc = svc; regbfctx = ctx; }
	}
	
	/**
	 * A resolved target: address is a hex string that passed checkAddressForm, and spaceid is the
	 * memory page or space name, or null when none applies.
	 */
	static class WorkResult {
		String address;
		String spaceid;
		WorkResult(String addr, String space) {
			address = addr;
			spaceid = space;
		}
	}
	
	private class WatchJob extends Job {
		IStructuredSelection selection;
		ArrayList<WorkItem> workitems;
		ArrayList<WorkResult> workresults = new ArrayList<WorkResult>(0);
		/**
		 * Count of non-null results; read only after every result has arrived.
		 */
		int success;
		/**
		 * Expression texts of failed items, shown later by showErrors.
		 */
		ArrayList<String> errctxs = new ArrayList<String>(0);
		MemoryBrowser memview;
		Phase phase = Phase.GetAddress;
		/**
		 * Values below 2 show each item's own address; 2 treats each item's hex value as an
		 * address.
		 */
		int forwhat;
		/**
		 * Memory page names cached by findPages for the life of the job.
		 */
		ArrayList<String> foundpages = new ArrayList<String>(0);
		IWorkbenchPart part;
		
		public WatchJob(String name, IStructuredSelection sel, int what, IWorkbenchPart viewpart) {
			super(name);
			// A hidden system job with interactive priority, so the lookup starts promptly without
			// progress UI.
			setPriority(Job.INTERACTIVE);
			setSystem(true);
			setUser(false);
			selection = sel;
			forwhat = what;
			part = viewpart;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IStatus rc = Status.OK_STATUS;
			// run is entered twice: first to resolve addresses, then after openview's
			// schedule(500) to drive the view. An empty work list means no callback will ever call
			// storeResult, so the job deregisters here.
			if (phase==Phase.GetAddress) {
				rc = getAddress(monitor); if (workitems.size()<1) watchJobDone(this);
			} else if (phase==Phase.ShowMemory) showMemory();
			return rc;
		}

		/**
		 * Builds the whole work list first, so its size is fixed before any callback compares
		 * against it in storeResult, and then issues one request per item. The monitors use
		 * ImmediateExecutor, so each callback runs on whichever thread completes its request.
		 */
		private IStatus getAddress(IProgressMonitor monitor) {
			if (selection!=null) {
				workitems = new ArrayList<WorkItem>(4);
				Iterator<?> it = selection.iterator();
				while (it.hasNext()) {
					Object obj = it.next();
					WorkItem item = createWorkItem(obj);
					if (item==null) continue;
					workitems.add(item);
				}
				// Cancellation is checked once, after collecting and before any request is sent.
				if (monitor.isCanceled()) { workitems.clear(); return Status.CANCEL_STATUS; }
				workresults = new ArrayList<WorkResult>(workitems.size());
				success=0;
				for (int i=0; i<workitems.size(); i++) {
					WorkItem item = workitems.get(i);
					if (item.exprsvc!=null) processExpr(item);
					else if (item.regsvc!=null) processReg(item);
				}
			}
			return Status.OK_STATUS;
		}

		@SuppressWarnings("unused")
		private WorkItem createWorkItem(Object obj) {
			// Each node kind maps to its DM context through the ancestor chain. An element with no
			// such context, no service in its session, or of another type yields null and is
			// skipped.
			if (obj instanceof VarExprNode.VarExprVMC) {
				IExpressionDMContext ctx = DMContexts.getAncestorOfType(((VarExprNode.VarExprVMC)obj).getDMContext(), IExpressionDMContext.class);
				if (ctx==null) return null;
				DsfSession session = DsfSession.getSession(ctx.getSessionId());
				IExpressions svc = ServiceTrackerUser.getDefault().getService(session, IExpressions.class);
				if (svc==null) return null;
				return new WorkItem(svc,ctx);
			} else if (obj instanceof RegNode.RegVMC) {
				IRegisterDMContext ctx = DMContexts.getAncestorOfType(((RegNode.RegVMC)obj).getDMContext(), IRegisterDMContext.class);
				if (ctx==null) return null;
				DsfSession session = DsfSession.getSession(ctx.getSessionId());
				IRegisters svc = ServiceTrackerUser.getDefault().getService(session, IRegisters.class);
				if (svc==null) return null;
				return new WorkItem(svc,ctx);
			} else if (obj instanceof RegBitFieldNode.RegBitFieldVMC) {
				IBitFieldDMContext ctx = DMContexts.getAncestorOfType(((RegBitFieldNode.RegBitFieldVMC)obj).getDMContext(), IBitFieldDMContext.class);
				if (ctx==null) return null;
				DsfSession session = DsfSession.getSession(ctx.getSessionId());
				IRegisters svc = ServiceTrackerUser.getDefault().getService(session, IRegisters.class);
				if (svc==null) return null;
				return new WorkItem(svc,ctx);
			}
			return null;
		}

		/**
		 * Loads page names once from the thread's target user, reuses them, and returns the count.
		 * No thread context, no user or zero pages returns 0 and leaves the cache empty, so a
		 * later call tries again. Synchronized because callbacks may arrive on different threads.
		 */
		int findPages(IDMContext ctx) {
			synchronized (foundpages) {
				int found = foundpages.size();
				if (found > 0) return found;
				
				ThreadDMContext threadctx = DMContexts.getAncestorOfType(ctx, ThreadDMContext.class);
				if (threadctx == null) return 0;
				
				IDspUser user = threadctx.getUser();
				if (user == null) return 0;
				int pages = user.numberOfMemoryPages();
				for (int i = 0; i < pages; i++) foundpages.add(user.nameOfMemoryPage((short) i));
				return foundpages.size();
			}
		}
		
		/**
		 * With two or more pages, the program counter (name "PC" or containing "REG(PC)") maps to
		 * page 0 and everything else to page 1. For example, pages [P0, P1] give P0 for "PC" and
		 * P1 for "x". With one page or none, no space is given.
		 */
		String computePage(IDMContext ctx, String name) {
			int found = findPages(ctx);
			if (found>1) {
				if (name!=null && (name.equals("PC") || name.trim().contains("REG(PC)"))) return (foundpages.get(0)); //$NON-NLS-1$ //$NON-NLS-2$
				else return (foundpages.get(1));
			}
			return null;
		}

		/**
		 * Accepts a string whose text after its first two characters parses as a hex long: "0x1F"
		 * passes, while "0x", "1" and "0xZZ" give null. The first two characters themselves are
		 * not checked. A value beyond the signed long range, such as sixteen F digits, also gives
		 * null.
		 */
		String checkAddressForm(String s) {
			try {
				if (s!=null) Long.parseLong(s.substring(2), 16);
			} catch (Exception e) { s=null; }
			return s;
		}
		
		@SuppressWarnings("synthetic-access")
		private void processExpr(final WorkItem item) {
			if (forwhat < 2) {
				item.exprsvc.getExpressionAddressData(item.exprctx, new DataRequestMonitor<IExpressionDMAddress>(ImmediateExecutor.getInstance(), null) {
					@Override
					protected void handleSuccess() {
						IExpressionDMAddress data = getData();
						String addr = null;
						String spaceid = null;
						if (data instanceof IExpressionDMLocation) {
							addr = ((IExpressionDMLocation)data).getLocation();
							// A location such as "0x2000@S" splits into address 0x2000 and space
							// S. A trailing '@' is dropped and no space is set.
							int at = addr.indexOf('@');
							if (at >= 0) {
								if ((at + 1) < addr.length()) spaceid = addr.substring(at + 1);
								addr = addr.substring(0, at);
							}
						} else if (data != null) addr = data.getAddress().toHexAddressString();
						addr = checkAddressForm(addr);
						// A failure passes the context so storeResult can record the expression
						// for the error dialog.
						if (addr==null || addr.length()<1) storeResult(null, item.exprctx);
						else storeResult(new WorkResult(addr, spaceid), null);
					}
					@Override
					protected void handleFailure() { storeResult(null, item.exprctx); }
				});
			} else {
				// Value mode: the expression's hex value becomes the address, and computePage
				// picks the page from the expression text.
				item.exprsvc.getFormattedExpressionValue(
						item.exprsvc.getFormattedValueContext(item.exprctx, IFormattedValues.HEX_FORMAT),
						new DataRequestMonitor<FormattedValueDMData>(ImmediateExecutor.getInstance(), null) {
					@Override
					protected void handleSuccess() {
						FormattedValueDMData data = getData();
						String addr = data!=null ? data.getEditableValue() : null;
						String spaceid = null;
						addr = checkAddressForm(addr);
						if (addr==null || addr.length()<1) storeResult(null, item.exprctx);
						else { spaceid = computePage(item.exprctx, item.exprctx.getExpression()); storeResult(new WorkResult(addr, spaceid), null); }
					}
					@Override
					protected void handleFailure() { storeResult(null, item.exprctx); }
				});
			}
		}

		@SuppressWarnings("synthetic-access")
		private void processReg(final WorkItem item) {
			if (forwhat < 2) {
				// getAddress fills addr[0] with the address and addr[1] with the space id. If the
				// service is not an IExtRegService, both stay null and the item is stored as a
				// failure with a null context, so it is not listed in the error dialog.
				String addr[] = new String[2];
				IDMContext context = null;
				if (item.regsvc instanceof IExtRegService) {
					if (item.regctx!=null) { ((IExtRegService)item.regsvc).getAddress(item.regctx,addr,null); context=item.regctx; }
					else if (item.regbfctx!=null) { ((IExtRegService)item.regsvc).getAddress(item.regbfctx,addr,null); context=item.regbfctx; }
				}
				addr[0] = checkAddressForm(addr[0]);
				if (addr[0]==null || addr[0].length()<1) storeResult(null, context);
				else storeResult(new WorkResult(addr[0],addr[1]), null);
			} else {
				// Value mode: the hex value of the register or bit field becomes the address.
				final IFormattedDataDMContext dmc = item.regctx!=null ? item.regctx : item.regbfctx;
				item.regsvc.getFormattedExpressionValue(
						item.regsvc.getFormattedValueContext(dmc, IFormattedValues.HEX_FORMAT),
						new DataRequestMonitor<FormattedValueDMData>(ImmediateExecutor.getInstance(), null) {
					@Override
					protected void handleSuccess() {
						FormattedValueDMData data = getData();
						String addr0 = data!=null ? data.getEditableValue() : null;
						String addr = checkAddressForm(addr0);
						if (addr==null || addr.length()<1) { storeResult(null, dmc); return; }
						int found = findPages(dmc);
						// Only a whole register needs its name, to tell the PC apart when there
						// are several pages. A bit field, or a target with one page, calls
						// computePage with no name, which gives page 1 or null.
						if (found>1 && item.regctx!=null) {
							item.regsvc.getRegisterData(item.regctx, new DataRequestMonitor<IRegisterDMData>(ImmediateExecutor.getInstance(), null) {
								@Override
								@SuppressWarnings("synthetic-access")
								protected void handleCompleted() {
									IRegisterDMData regdata = getData();
									String spaceid = computePage(item.regctx, regdata!=null ? regdata.getName() : null);
									storeResult(new WorkResult(addr, spaceid), null);
								}
							});
						} else storeResult(new WorkResult(addr, computePage(dmc, null)), null);
					}
					@Override
					protected void handleFailure() { storeResult(null, dmc); }
				});
			}
		}
		
		/**
		 * Called once per work item in completion order, so workresults need not follow selection
		 * order, and a null result marks a failure. The call that brings the count up to
		 * workitems.size() triggers openview, outside the lock.
		 */
		void storeResult(WorkResult result, IDMContext reqctx) {
			boolean ready = false;
			synchronized (workresults) {
				workresults.add(result);
				ready = workresults.size() == workitems.size();
				if (result!=null) success++;
				else if (reqctx!=null) {
					if (reqctx instanceof IExpressionDMContext) errctxs.add(((IExpressionDMContext)reqctx).getExpression());
					else if (reqctx instanceof IRegContextExt) errctxs.add(((IRegContextExt)reqctx).getExpression());
				}
			}
			if (ready) openview();
		}
		
		/**
		 * Returns the live workbench display, or null; when the flag is set, a null result also
		 * removes the job from the handler's list.
		 */
		Display checkdisplay(boolean failJobIfNoDisplay) {
			Display display = PlatformUI.getWorkbench().getDisplay();
			if (display!=null && (display.isDisposed()==false)) return display;
			if (failJobIfNoDisplay) watchJobDone(this);
			return null;
		}
		
		@SuppressWarnings("synthetic-access")
		private void openview() {
			// UI work goes through asyncExec because this runs on a job or callback thread. If
			// nothing succeeded, only the errors are shown. Otherwise the memory browser is opened
			// and the job is rescheduled after 500 ms with phase ShowMemory, so run() continues in
			// showMemory.
			Display display = checkdisplay(true); if (display==null) { watchJobDone(this); return; }
			phase = Phase.OpenView;
			display.asyncExec(new Runnable() { @Override
            public void run() {
				try {
					if (checkdisplay(true)==null) return;
					if (success<1) { showErrors(); return; }
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IViewPart vp = page.showView(memoryviewid, null, IWorkbenchPage.VIEW_ACTIVATE);
					if (vp instanceof MemoryBrowser) { memview = (MemoryBrowser)vp;}
					else { watchJobDone(WatchJob.this); return; }
					phase = Phase.ShowMemory;
					schedule(500);
				} catch (Exception e) { watchJobDone(WatchJob.this); return; }
			} });
		}
		
		@SuppressWarnings("all")
		private void showMemory() {
			Display display = checkdisplay(true); if (display==null) return;
			display.asyncExec(new Runnable() { @Override
            public void run() {
				try {
					if (checkdisplay(true)==null) return;
					for(int i=0; i<workresults.size(); i++) {
						WorkResult ans = workresults.get(i);
						// The entry at index 0 jumps with deltaGo false and every later entry
						// passes true; null or empty results are skipped.
						if (ans!=null && ans.address!=null && ans.address.length()>=1) memview.performGo(i>0,/*deltaGo*/ ans.address, ans.spaceid);
					}
					// The finally block deregisters the job whether the jumps complete or throw.
					showErrors();
				} catch (Exception e) { 
				} finally { watchJobDone(WatchJob.this); 
				} } });
		}
		 
		/**
		 * No failures shows nothing, one failure gives a plain error naming the expression, and
		 * more than one opens a scrolling list dialog.
		 */
		void showErrors() {
			if (errctxs.size()<1) return;
			else if (errctxs.size()==1) MessageDialog.openError(part.getSite().getShell(), ExtMsg.ViewMemory_Job, ExtMsg.ViewMemory_Error + " " + errctxs.get(0)); //$NON-NLS-1$
			else {
				MultiMessageDialog dlg = new MultiMessageDialog(
						part.getSite().getShell(),
						ExtMsg.ViewMemory_Job,
						null,
						ExtMsg.ViewMemory_ErrorItems,
						MessageDialog.ERROR,
						new String[] { IDialogConstants.OK_LABEL },
						MessageDialog.OK,
						errctxs
						);
				dlg.open();
			}
		}
	}
	
	/**
	 * A message dialog whose custom area lists the items in a virtual table; rows are filled
	 * lazily from the input list.
	 */
	private static class MultiMessageDialog extends MessageDialog {
		private ILazyContentProvider contentProvider;
		private LabelProvider labelProvider;
		ArrayList<String> input;
		TableViewer tableviewer;
		public MultiMessageDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage,
				String dialogMessage, int dialogImageType, String[] dialogButtonLabels, int defaultIndex,
				ArrayList<String> items) {
			super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, dialogButtonLabels, defaultIndex);
			createContentProvider();
			createLabelProvider();
			input = items; 
		}
		private void createContentProvider() {
			contentProvider = new ILazyContentProvider() {
				@Override public void dispose() { }
				@Override
				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
					if ((viewer instanceof TableViewer)) {
						// The row count comes from the list size; rows are then filled on demand
						// through updateElement.
						if (newInput instanceof ArrayList<?>) ((TableViewer)viewer).setItemCount(((ArrayList<?>)newInput).size());
					}
				}
				@SuppressWarnings("unchecked")
				@Override
				public void updateElement(int index) {
					Object e = null;
					// An index outside the list gives a null row.
					if (input!=null && index>=0 && index<input.size()) e = input.get(index);
					tableviewer.replace(e, index);
				}
			};
		}
		private void createLabelProvider() { labelProvider = new LabelProvider(); }
		@Override
		@SuppressWarnings("all")
		protected Control createCustomArea(Composite parent) {
			tableviewer = new TableViewer(parent, SWT.MULTI | SWT.VIRTUAL | SWT.V_SCROLL);
			tableviewer.setContentProvider(contentProvider);
			tableviewer.setLabelProvider(labelProvider);
			tableviewer.setInput(input);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			// Sizes the table to about seven rows; the empty label below it adds spacing.
			data.heightHint = tableviewer.getTable().getItemHeight() * 7;
			tableviewer.getTable().setLayoutData(data);
			Label space = new Label(parent, SWT.NONE); space.setText(""); //$NON-NLS-1$
			return tableviewer.getControl();
		}
	};
	
	/**
	 * Cancels every queued or running job and empties the list before the handler goes away.
	 */
	@Override
	public void dispose() {
		if (watchjobs!=null) {
			synchronized (watchjobs) {
				for (int i=0; i<watchjobs.size(); i++) { watchjobs.get(i).cancel(); }
				watchjobs.clear();
			}
		}
		super.dispose();
	}

	@Override
	@SuppressWarnings("cast")
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection sel = HandlerUtil.getCurrentSelection(event);
		if (sel instanceof IStructuredSelection && (sel.isEmpty()==false)) {
			Command cmd = event!=null ? event.getCommand() : null;
			String cmdid = cmd!=null ? cmd.getId() : null;
			int what = 0;
			if (cmdviewmemvalueid.equals(cmdid)) what = 2;
			IWorkbenchPart part = HandlerUtil.getActivePart(event);
			WatchJob watchjob = new WatchJob(ExtMsg.ViewMemory_Job, (IStructuredSelection)sel, what, part);
			synchronized (watchjobs) { watchjobs.add(watchjob); }
			watchjob.schedule();
		}
		return null;
	}

	/**
	 * Called from several paths, so a repeated call is harmless: remove ignores a job that is no
	 * longer listed.
	 */
	void watchJobDone(WatchJob job) {
		if (job==null) return;
		if (watchjobs==null) return;
		synchronized (watchjobs) {
			watchjobs.remove(job);
		}
	}

}
