package com.ti.ccstudio.debug.service.contexts;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Base Class for execution nodes that belong to a group and can be hidden
 */
public class BaseExecutionNodeDMContext extends AbstractCCSDMContext implements IExecutionNodeDMContext{
	
	/* Instance Data */
	private IVurtualDMContainer group;
	/**
	 * Nodes start visible; the visible thread and group getters filter on this flag.
	 */
	private boolean isVisible = true;

	/**
	 * Constructs a BaseExecutionNodeDMContext with only ID information.
	 * 
	 * @param sessionId
	 * @param id
	 */
	protected BaseExecutionNodeDMContext(String sessionId, String id) {
		super(sessionId, id);
	}

	/**
	 * Constructs a BaseExecutionNodeDMContext with a group node object.
	 * 
	 * @param sessionId
	 * @param id
	 * @param initialGroupDMContext
	 */
	protected BaseExecutionNodeDMContext(String sessionId, String id,
			ApplicationDMContext appDMContext,
			IVurtualDMContainer initialGroupDMContext) {
		// The application context is the only DSF parent; the group is tracked separately, so
		// moving a node between groups leaves its parent unchanged.
		super(sessionId, id, new IDMContext[] { appDMContext });
		group = initialGroupDMContext;
	}

	/**
	 * Returns group node object
	 */
	public IVurtualDMContainer getGroup() {
		return group;
	}

	/**
	 * Set group object
	 */
	public void setGroup(IVurtualDMContainer group) {
		// Only the back-reference changes here; the node must also be moved between container
		// lists by the caller.
		this.group = group;
	}

	/**
	 * Tells if node is visible or not.
	 */
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Sets visibility state
	 */
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
}
