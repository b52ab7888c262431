/*
 * Provides the variables view model: it lays out a tree of expression nodes, keeps a number format
 * per expression, tracks enable/disable state per expression, and follows numeric-style
 * preferences. The constructor queues setup on the session executor, which looks up the
 * expressions and run-control services, registers a format contributor with the expressions
 * service, seeds the "CurrentNumericStyle" presentation property and registers a preference
 * listener. Formats live in a VarPersistable stored in the presentation context: setActiveFormat
 * writes them and fires an ElementFormatEvent, and getActiveFormat reads them back. dispose undoes
 * the contributor and listener registrations made during setup.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.lerm.base.IExprFmtDataDMContext;
import com.ti.ccstudio.lerm.base.IExtFormattedValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.debug.core.ICDebugConstants;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.internal.ui.viewmodel.DsfCastToTypeSupport;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat.IElementFormatProvider;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.update.ElementFormatEvent;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.SyncVariableDataAccess;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.VariableVMProvider;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.RootDMVMNode;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TreePath;

public class VarViewModel extends VariableVMProvider
                          implements IElementFormatProvider, IEnableDisableSupport
{
  /**
   * Presentation-context property key under which the shared VarPersistable of per-expression
   * formats is kept; getActiveFormat and setActiveFormat both use it.
   */
  private static final String myPersistId = "com.ti.ccstudio.varPersistable";
  /**
   * Non-null only when the expressions service was found during setup, so dispose treats it as the
   * sign that the preference listeners were registered.
   */
  LervmBuddy buddy;
  PreferenceListener preferenceListener;
  MyFormatContributor formatContributor = new MyFormatContributor();
  /**
   * Assigned on the session executor thread by the constructor's runnable; stays null until that
   * runs, or if the service is absent or the executor rejected the task.
   */
  IExpressions exprsvc;
  /**
   * Keyed by expression text, so contexts with the same expression string share one element; every
   * access synchronizes on the map itself.
   */
  HashMap<String,EnableDisableElement> disableElementMap = new HashMap<String,EnableDisableElement>();
  
  IRunControl runsvc;
  
  
  class PreferenceListener implements IEclipsePreferences.IPreferenceChangeListener 
  {
    
    /*
     * Picks up changes to the default variable format and to the
     * format details preference.
     */

    @Override
    public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
    {
      String key = event.getKey();
      if (ICDebugConstants.PREF_DEFAULT_VARIABLE_FORMAT.equals(key))
      {
        IPresentationContext ctx = getPresentationContext();
        if (ctx == null) return;
        // The new preference value is translated into the style string that the view reads from
        // the presentation context.
        String fmt = LervmBuddy.translateCdifmt(event.getNewValue());
        ctx.setProperty("CurrentNumericStyle", fmt);
      }
      else if ("Pref_Default_Format_Details__".equals(key))
      {
        // Format details preference changed: redraw the whole view.
        refresh();
      }
    }
    
  }
  
    
  class MyFormatContributor implements IExtFormattedValues.IFormatContributor
  {
    
    @Override
    public void getFormat(IFormattedValues.IFormattedDataDMContext ctx, DataRequestMonitor<String> rm)
    {
      // The formatted-data context is wrapped as a one-segment path, so getActiveFormat handles it
      // through its IFormattedDataDMContext branch; the node and viewer input arguments are not
      // read there.
      getActiveFormat(getPresentationContext(), null,null,new TreePath(new Object[]{ctx}),rm);
    }

  }
  

  public VarViewModel(AbstractVMAdapter adapter, IPresentationContext context, final DsfSession session)
  {
    super(adapter, context, session);

    try {
      // DSF services are accessed on the session executor, so lookups and registrations are queued
      // there; if the executor rejects the task, all the service fields stay null.
      session.getExecutor().execute(new Runnable()
      {

        @Override
        public void run()
        {
          DsfSession session = getSession();
          IPresentationContext context = getPresentationContext();

          String sid = session.getId();
          DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), sid);
          exprsvc = (IExpressions) tracker.getService(IExpressions.class);
          
          // The contributor is registered whenever the service supports it, independent of the
          // buddy and listener setup below.
          if (exprsvc instanceof IExtFormattedValues) ((IExtFormattedValues)exprsvc).addFormatContributor(formatContributor);
          
          if (exprsvc != null)
          {
            buddy = new LervmBuddy();
            // The numeric style may have already been set up.
            if (context!= null && context.getProperty("CurrentNumericStyle") == null)
            {
              // The -1 default is passed to translateCdifmt when the preference is absent.
              int cdifmt = Platform.getPreferencesService().getInt("org.eclipse.cdt.debug.core",
                                                            ICDebugConstants.PREF_DEFAULT_VARIABLE_FORMAT,
                                                            -1,null);
              
              String fmt = LervmBuddy.translateCdifmt(cdifmt);
              context.setProperty("CurrentNumericStyle", fmt);
            }
            
            // One listener watches both preference nodes; it reacts to the default-format key and
            // to the format-details key.
            preferenceListener = new PreferenceListener();
            LervmBuddy.addPreferenceListener(preferenceListener,"org.eclipse.cdt.debug.core");
            LervmBuddy.addPreferenceListener(preferenceListener,"com.ti.ccstudio.lerm");
          }
          
          runsvc = (IRunControl)tracker.getService(IRunControl.class);
          // The tracker is needed only for these lookups; the services stay referenced through the
          // fields.
          tracker.dispose();
        }

      });
    } catch (RejectedExecutionException e) {
      // The session executor may already be shut down.
    }
    
  }

  @Override
  protected void configureLayout()
  {
    DsfSession session  = getSession();
    SyncVariableDataAccess varaccess = new SyncVariableDataAccess(session);
    IRootVMNode rootNode = new RootDMVMNode(this);
    setRootNode(rootNode);
    VarExprNode varnode =  new VarExprNode(this, session, varaccess);
    addChildNodes(rootNode, new IVMNode[] { varnode });
    // Adding the node as its own child lets expressions nest to any depth, for example struct
    // members under a struct.
    addChildNodes(varnode, new IVMNode[] { varnode });
    varnode.setCastToTypeSupport(new DsfCastToTypeSupport(session, this, varaccess));
  }
  
  public void dispose()
  {
    // Repeated calls, such as a disposed-property event after an explicit dispose, do nothing.
    if (isDisposed()) return;
    if (exprsvc instanceof IExtFormattedValues) ((IExtFormattedValues)exprsvc).removeFormatContributor(formatContributor);
    if (buddy != null)
    {
      LervmBuddy.removePreferenceListener(preferenceListener,"org.eclipse.cdt.debug.core");
      LervmBuddy.removePreferenceListener(preferenceListener,"com.ti.ccstudio.lerm");
    }
    super.dispose();
  }
  
  @Override
  public IColumnPresentation createColumnPresentation(IPresentationContext context, Object element)
  {
    return new VarColumnPresentation();
  }
  
  @Override
  public String getColumnPresentationId(IPresentationContext context, Object element)
  {
    return VarColumnPresentation.getDefaultId();
  }
  
  @Override
  public void handleEvent(Object event)
  {
    if (event instanceof PropertyChangeEvent)
    {
      PropertyChangeEvent e = (PropertyChangeEvent)event;
      String p = e.getProperty();
      // A disposal notification disposes this model and is not forwarded to the superclass.
      if ("PROPERTY_DISPOSED".equals(p) && Boolean.TRUE.equals(e.getNewValue()))
      {
        dispose();
        return;
      }
    }
    super.handleEvent(event);
  }

  
  public void handleEvent(Object event, RequestMonitor rm)
  {
    if (!LervmBuddy.needHandleEvent(event, isDisposed(), getPresentationContext(),
                                    shouldWaitHandleEventToComplete(), runsvc))
    {
      // When LervmBuddy filters out the event, the monitor is still completed so that any caller
      // waiting on it does not hang.
      if (rm!= null) rm.done();
      return;
    }
    super.handleEvent(event, rm);
  }
  
  @Override
  public void getActiveFormat(IPresentationContext context, IVMNode node, Object viewerInput, TreePath elementPath,
                              DataRequestMonitor<String> rm)
  {
    // Without a stored VarPersistable no format has ever been set, so null is reported.
    Object p = context.getProperty(myPersistId);
    if (!(p instanceof VarPersistable))
    {
      rm.setData(null);
      rm.done();
      return;
    }
    VarPersistable persist = (VarPersistable)p;
    String format = null;
    
    int count = elementPath.getSegmentCount();
    IExprFmtDataDMContext exprParent = null;

    
    // Walks from the last segment, the element itself, toward the root; the first expression with
    // a stored format wins. For a path ending [s, s.a] where only s has "hex", s.a yields nothing
    // and s yields "hex".
    for (int i = count; --i>=0;)
    {
      Object x = elementPath.getSegment(i);
      if (!(x instanceof IDMVMContext || x instanceof IFormattedValues.IFormattedDataDMContext)) continue;
      IExpressions.IExpressionDMContext ctx = null;
      if (x instanceof IDMVMContext) ctx = (IExpressions.IExpressionDMContext)DMContexts.getAncestorOfType(((IDMVMContext)x).getDMContext(), IExpressions.IExpressionDMContext.class);
      else ctx = (IExpressions.IExpressionDMContext)DMContexts.getAncestorOfType((IFormattedValues.IFormattedDataDMContext)x, IExpressions.IExpressionDMContext.class);
      // A segment with no expression ancestor, such as a stack frame, ends the walk.
      if (ctx == null) break;
      // Overwritten on every expression segment visited, so after the loop it holds the parent of
      // the shallowest expression checked.
      if (ctx instanceof IExprFmtDataDMContext) exprParent = ((IExprFmtDataDMContext)ctx).getParentExpressionDMContext();
      
      // Passes false, whereas setActiveFormat passes true only when a non-null format is being
      // set.
      VarMeta meta = persist.getMeta(ctx.getExpression(),false);
      format = (meta != null)? meta.getFormat() : null;
      if (format != null)
      {
        rm.setData(format);
        rm.done();
        return;
      }
    }
    
    // Fall back to the formats stored for the parent expressions.
    while (exprParent != null)
    {
      // Continues up the chain of parent expressions beyond the path, again taking the first
      // stored format found.
      String key = exprParent.getExpression();
      VarMeta meta = persist.getMeta(key,false);
      format = (meta != null)? meta.getFormat() : null;
      if (format != null)
      {
        rm.setData(format);
        rm.done();
        return;
      }
      exprParent = exprParent.getParentExpressionDMContext();
    }
    // Null tells the caller that no element-specific format applies.
    rm.setData(null);
    rm.done();
  }

  @Override
  public void setActiveFormat(IPresentationContext context, IVMNode[] node, Object viewerInput, TreePath[] elementPath,
                              String format)
  {
    Object p = context.getProperty(myPersistId);
    VarPersistable persist = null;
    if (p instanceof VarPersistable) persist = (VarPersistable)p;
    else
    {
      // Created on first use and stored in the context, so later lookups find the same instance.
      persist = new VarPersistable();
      context.setProperty(myPersistId,persist);
    }

    ArrayList<IDMVMContext> changed = new ArrayList<IDMVMContext>(elementPath.length);
    for (int i = 0; i< elementPath.length; i++)
    {
      // Only the last segment of each path, the selected element, receives the format; its
      // ancestors are left unchanged.
      Object x = elementPath[i].getLastSegment();
      if (x instanceof IDMVMContext)
      {
        IExpressions.IExpressionDMContext ctx = (IExpressions.IExpressionDMContext)DMContexts.getAncestorOfType(((IDMVMContext)x).getDMContext(), IExpressions.IExpressionDMContext.class);
        if (ctx == null) continue;
        // When clearing (format is null), getMeta is not asked to create an entry, so expressions
        // without one are skipped and not reported as changed.
        VarMeta meta = persist.getMeta(ctx.getExpression(),format != null);
        if (meta != null)
        {
          meta.setFormat(format);
          changed.add((IDMVMContext)x);
        }
      }
    }
    // The set drops duplicate contexts, and the event is posted only when at least one element
    // actually changed, so the view redraws just those elements.
    if (changed.size() > 0) handleEvent(new ElementFormatEvent(new HashSet<IDMVMContext>(changed),-1));
  }

  @Override
  public boolean supportFormat(IVMContext context)
  {
    // Every context accepts a per-element format.
    return true;
  }

  @Override
  public EnableDisableElement getEnableDisableTarget(IDMContext ctx, boolean create, IEnableDisableNode node)
  {
    String key = null;
    if (ctx instanceof IExpressions.IExpressionDMContext) key = ((IExpressions.IExpressionDMContext)ctx).getExpression();
    // Contexts that are not expressions have no enable/disable target.
    if (key == null) return null;
    
    synchronized(disableElementMap)
    {
      EnableDisableElement ans = disableElementMap.get(key);
      if (ans == null && create)
      {
        // The node is used only when a new element is created here; isDisabled passes a null node
        // together with create=false, so it is never dereferenced on that path.
        ans = new EnableDisableElement(this,node.createEnableDisableEvent(ctx));
        ans.setLabelProvider(node.createLabelProvider(ctx));
        disableElementMap.put(key, ans);
      }
      return ans;
    }
  }

  @Override
  public boolean isDisabled(IDMContext ctx)
  {
    EnableDisableElement disabletarget = getEnableDisableTarget(ctx,false,null);
    // An expression with no stored element counts as enabled.
    if (disabletarget != null && !disabletarget.isEnabled()) return true;
    else return false;
  }

}
