package com.ti.dvt.ccstudioideadapter.ui.actions;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IDspValue.Type;
import com.ti.dvt.ccstudioideadapter.CCStudioIDECPUAdapter;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.IVariableDeclaration;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions.IExpressionDMData;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.VariableVMNode;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.debug.internal.ui.views.variables.VariablesView;
import org.eclipse.debug.ui.actions.IWatchExpressionFactoryAdapter2;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class VariableObjectNewMenu extends NewDynamicMenu
{
    /**
     * Maps debugger type names to DSP value types so the size in bits can be looked up. Names are
     * matched exactly, and a name that is not in the map falls back to INT.
     */
    private static HashMap<String, Type> m_typeMap = new HashMap<String, IDspValue.Type>() {
        private static final long serialVersionUID = -25234801489518168L;

        {
            put("char",     Type.CHAR);
            put("unsigned char",    Type.UCHAR);
            put("short",    Type.SHORT);
            put("unsigned short",    Type.USHORT);
            put("enum",     IDspValue.Type.ENUM);
            put("int",      IDspValue.Type.INT);
            put("unsigned int",      IDspValue.Type.UINT);
            put("long",     IDspValue.Type.LONG);
            put("unsigned long",     IDspValue.Type.ULONG);
            put("pointer",    Type.POINTER);
            put("<8-bit signed>",   Type.DATA8);
            put("<16-bit signed>",  Type.DATA16);
            put("<24-bit signed>",  Type.DATA24);
            put("<32-bit signed>",  Type.DATA32);
            put("<40-bit signed>",  Type.DATA40);
            put("<48-bit signed>",  Type.DATA48);
            put("<64-bit signed>",  Type.DATA64);
            put("<8-bit unsigned>",   Type.UDATA8);
            put("<16-bit unsigned>",  Type.UDATA16);
            put("<24-bit unsigned>",  Type.UDATA24);
            put("<32-bit unsigned>",  Type.UDATA32);
            put("<40-bit unsigned>",  Type.UDATA40);
            put("<48-bit unsigned>",  Type.UDATA48);
            put("<64-bit unsigned>",  Type.UDATA64);
            put("<far pointer>", IDspValue.Type.FARPOINTER);
            put("<near pointer>", IDspValue.Type.NEARPOINTER);
            put("long long", Type.LONGLONG);
            put("unsigned long long", Type.ULONGLONG);
            put("float", IDspValue.Type.FLOAT);
            put("double", IDspValue.Type.DOUBLE);
            put("long double", IDspValue.Type.LDOUBLE);
            put("<unknown>", IDspValue.Type.INT); // Defaults to an integer when it can't be determined
        }
    };

    @Override
    public boolean isEnabled()
    {
        // Always enabled. Any DVT action in the menu can be run no matter what is selected.
        return true;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Method:     getActivePartSelection()
    //
    //  ClassName:  VariableObjectNewMenu
    //
    //  Purpose:    Retrieves the current selection from the IDE.
    //
    //  Arguments:  <None>
    //
    //  Throws:     <None>
    //
    //  Returns:    The current selection.
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static ISelection getActivePartSelection()
    {
        // Assumes there is an active window, page and part. If any of them is missing, this
        // throws.
        final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPart activePart = activeWorkbenchWindow.getActivePage().getActivePart();
        ISelection selection = activePart.getSite().getSelectionProvider().getSelection();

        // If this part is the Variables View, we need to get the current selection
        // from the viewer and not the selection provider.
        if (selection.isEmpty() && activePart instanceof VariablesView )
        {
            Viewer viewer = ((VariablesView)activePart).getViewer();
            selection = viewer.getSelection();
        }
        return selection;
    }

    @Override
    protected String getSelectionExpression(ShowInInfo showInInfo)
    {

        // Returns the expression for the first suitable selected element. For a DSF variable, it
        // also records the type name and size in bits on the info object.
        ISelection selection = getActivePartSelection();

        if (selection instanceof ITreeSelection)
        {
            TreePath[] elementPaths = ((ITreeSelection)selection).getPaths();
            // Find the first element in the selection that is either:
            // an IVariableDeclaration
            // or a VariableExpressionVMC
            for (int i = 0; i < elementPaths.length; i++ )
            {
                Object e = elementPaths[i].getLastSegment();
                if (e instanceof VariableVMNode.VariableExpressionVMC)
                {
                    VariableVMNode.VariableExpressionVMC vmc = (VariableVMNode.VariableExpressionVMC)e;
                    IWatchExpressionFactoryAdapter2 f = (IWatchExpressionFactoryAdapter2)vmc.getAdapter(IWatchExpressionFactoryAdapter2.class);
                    if (f != null && f.canCreateWatchExpression(vmc))
                    {
                        // Retrieve the expression data from the DSF expressions service.
                        String sid = vmc.getDMContext().getSessionId();
                        IExpressionDMContext expressionDMContext = (IExpressionDMContext)DMContexts.getAncestorOfType(vmc.getDMContext(), IExpressions.IExpressionDMContext.class);
                        DsfServicesTracker tracker = new DsfServicesTracker(CCSDebugPlugin.getBundleContext(), sid);
                        IExpressions exprsvc = (IExpressions)tracker.getService(IExpressions.class);
                        // The monitor uses the immediate executor, and getData is read right after
                        // the request. The code expects the expressions service to complete the
                        // request synchronously.
                        DataRequestMonitor<IExpressionDMData> dataRequestMonitor = new DataRequestMonitor<IExpressionDMData>(ImmediateExecutor.getInstance(), null);
                        exprsvc.getExpressionData(expressionDMContext, dataRequestMonitor);
                        IExpressionDMData dmData = dataRequestMonitor.getData();
                       String typeName = dmData.getTypeName();

                        // Retrieve the size of the variable from the IDspValue interface.
                        // Get the CCS ThreadDMContext from the vmc.getDMContext
                        // Get the IDECPU for the thread using the IDEAdapterManager.
                        // Get the IDspTask from the IDECPUAdapter of the IDECPU.
                        // Get the IDspUser from the IDspTask
                        // Map the type name to a DSP value type.
                        // Use IDspUser.createDspValue
                        int bitSize = 32;
                        {
                          // Get the CCS ThreadDMContext from the vmc.getDMContext()
                          ThreadDMContext threadCtx = ((ThreadDMContext)DMContexts.getAncestorOfType(vmc.getDMContext(),ThreadDMContext.class));
                          if (threadCtx != null)
                          {
                            // Get the IDECPU for the thread using the IDEAdapterManager.
                            String name = threadCtx.getDisplayName();
                            // The CPU is looked up by the thread's display name. A null CPU
                            // leaves the default size.
                            IDECPU cpu = IDEAdapterManager.getCurrentIDE().getCPUByName(name);
                            
                            // Get the IDspTask from the IDECPUAdapter of the IDECPU.
                            // Get the IDspUser from the IDspTask
                            IDspTask dspTask = cpu == null ? null : ((CCStudioIDECPUAdapter)(Object)cpu.getIDECPUAdapter()).getDspTask();
                            if (dspTask != null)
                            {
                              IDspUser dspUser = dspTask.createDspUser();
                              if (dspUser != null)
                              {
                                // Use IDspUser.createDspValue
                                Type type = m_typeMap.get(typeName);
                                if (type == null)
                                  // Defaults to an integer when it can't be determined
                                  type = Type.INT;
                                // The value 0 is only a placeholder. The created value is used
                                // just for its size in bits, for example LONGLONG gives 64.
                                IDspValue value = dspUser.createDspValue(type, 0L);
                                if (value != null)
                                  bitSize = value.bitSizeOf();
                              } // if (dspUser != null)
                            } // if (dspTask != null)
                          } // if (threadCtx != null)
                          
                        }
                        
                        // Only an ExpressionShowInfo receives the type and size. Other info
                        // objects get just the returned expression.
                        if (showInInfo != null && showInInfo instanceof NewDynamicMenu.ExpressionShowInfo)
                        {
                            ExpressionShowInfo info = (ExpressionShowInfo)showInInfo;
                            info.setTypeName(typeName);
                            info.setBitSize(bitSize);
                        }

                        return vmc.getExpression();
                    }
                }
                else if (e instanceof IVariableDeclaration)
                    return ((IVariableDeclaration)e).getElementName();
            }
        }
        return null;
    }

    @Override
    protected Map<Object, String> getMenuPathIdPair()
    {
        // Unused here. The menu paths come from the IDE actions instead.
        return null;
    }

    @Override
    protected ShowInInfo getShowInViewInfo(ShowInInfo[] showInInfo)
    {
        return null;
    }
    
    @Override
    protected boolean instanceOfShowInInfo(ShowInInfo info)
    {
        return false;
    }
}
