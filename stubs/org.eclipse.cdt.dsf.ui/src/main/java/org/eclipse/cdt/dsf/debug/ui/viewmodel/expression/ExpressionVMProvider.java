// Stand-in for CDT DSF's ExpressionVMProvider: the expressions view model: the watch expressions, each shown by
// the first expression node that can parse it.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.expression;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterGroupVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterVMNode;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.SyncRegisterDataAccess;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.SyncVariableDataAccess;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.variable.VariableVMNode;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IRootVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMNode;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.AbstractDMVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.RootDMVMNode;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionsListener;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentation;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerUpdate;

public class ExpressionVMProvider extends AbstractDMVMProvider {

	private IExpressionVMNode[] fExpressionNodes = new IExpressionVMNode[0];

	private final IExpressionsListener fExpressionsListener = new IExpressionsListener() {
		public void expressionsAdded(IExpression[] expressions) {
			refresh();
		}

		public void expressionsRemoved(IExpression[] expressions) {
			refresh();
		}

		public void expressionsChanged(IExpression[] expressions) {
			refresh();
		}
	};

	public ExpressionVMProvider(AbstractVMAdapter adapter, IPresentationContext context, DsfSession session) {
		super(adapter, context, session);
		configureLayout();
		if (DebugPlugin.getDefault() != null) {
			DebugPlugin.getDefault().getExpressionManager().addExpressionListener(fExpressionsListener);
		}
	}

	/** Builds the node graph: the expression manager node, and the nodes that show expressions. */
	protected void configureLayout() {
		IRootVMNode rootNode = new RootDMVMNode(this);
		addChildNodes(rootNode, new IVMNode[] { new ExpressionManagerVMNode(this) });
		SyncRegisterDataAccess registerAccess = new SyncRegisterDataAccess(getSession());
		IExpressionVMNode groupNode = new RegisterGroupVMNode(this, getSession(), registerAccess);
		IExpressionVMNode registerNode = new RegisterVMNode(this, getSession(), registerAccess);
		addChildNodes(groupNode, new IVMNode[] { registerNode });
		VariableVMNode variableNode = new VariableVMNode(this, getSession(), new SyncVariableDataAccess(getSession()));
		addChildNodes(variableNode, new IVMNode[] { variableNode });
		setExpressionNodes(new IExpressionVMNode[] { new DisabledExpressionVMNode(this), groupNode, registerNode, variableNode });
		setRootNode(rootNode);
	}

	/** The nodes that may show an expression, tried in order. */
	public void setExpressionNodes(IExpressionVMNode[] nodes) {
		fExpressionNodes = nodes;
	}

	public IExpressionVMNode[] getExpressionNodes() {
		return fExpressionNodes;
	}

	/** Finds the element of an expression: the first node that can parse it makes it. */
	public void findExpressionElement(final IViewerUpdate parentUpdate, final IExpression expression,
			final DataRequestMonitor<Object> rm) {
		findExpressionElement(parentUpdate, expression, 0, rm);
	}

	private void findExpressionElement(final IViewerUpdate parentUpdate, final IExpression expression, final int from,
			final DataRequestMonitor<Object> rm) {
		for (int i = from; i < fExpressionNodes.length; i++) {
			final IExpressionVMNode node = fExpressionNodes[i];
			if (!node.canParseExpression(expression)) {
				continue;
			}
			final int next = i + 1;
			node.update(new VMExpressionUpdate(parentUpdate, expression,
					new DataRequestMonitor<Object>(getExecutor(), null) {
						@Override
						protected void handleCompleted() {
							if (isSuccess() && getData() != null) {
								rm.done(getData());
							} else {
								findExpressionElement(parentUpdate, expression, next, rm);
							}
						}
					}));
			return;
		}
		rm.done((Object) new InvalidExpressionVMContext(getInvalidExpressionNode(), expression));
	}

	/** The node that labels expressions no node could show: the expression manager node. */
	private IVMNode getInvalidExpressionNode() {
		for (IVMNode node : getChildVMNodes(getRootVMNode())) {
			if (node instanceof ExpressionManagerVMNode) {
				return node;
			}
		}
		return getRootVMNode();
	}

	@Override
	public IColumnPresentation createColumnPresentation(IPresentationContext context, Object element) {
		return new ExpressionColumnPresentation();
	}

	@Override
	public String getColumnPresentationId(IPresentationContext context, Object element) {
		return ExpressionColumnPresentation.ID;
	}

	@Override
	public void dispose() {
		if (DebugPlugin.getDefault() != null) {
			DebugPlugin.getDefault().getExpressionManager().removeExpressionListener(fExpressionsListener);
		}
		super.dispose();
	}
}
