package com.ti.ccstudio.debug.ui.targetStatus;

import com.ti.debug.engine.IDspRegister;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.xpcom.XPCOMException;

import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Node;

/**
 * This class stores information that is used for each item related to an 
 * enabled status item.  An instance of this class corresponds to one enabled
 * item in the debug status.  Note that this class needs a mutator or something,
 * because some of the members are intended to be read-only, but some are 
 * intended to be changed (i.e. TargetContext needs a mutator for the members
 * that can be changed, disabled, image, etc.).
 */
public class TargetStatusInfo
{	
	/** The status register, created in the constructor when an ID is given. */
	private IDspRegister statusReg = null;
	
	/** The configuration register, created in the constructor when an ID is given. */
	private IDspRegister configReg = null;
	
	/** The status contributionItem (GUI object). */
	private TargetStatusContributionItem statusCI;
		
	/** The status register name. */
	private String statusRegName;
	
	/** The status register id. */ 
	private int statusRegId;
	
	/** The status configuration register ID. */
	private int configRegId;
		
	/** The indicator node from the XML. */
	private Node indicatorNode;
		
	/** The gel expression. */
	private String gelExpression;
	
	/** dspUser */
	private IDspUser dspUser;
	
	/** dspTask */
	private IDspTask dspTask;
		
	/** text (in the statusBar if applicable) */
	private String text;
	
	/** tooltip text */
	private String tooltipText;
	
	private boolean subPathIndicator;
	
	private boolean visibleInStatusView = true;
	
	private boolean visibleInStatusBar = false;

	
	/**
	 * The TargetStatusInfo constructor.
	 * 
	 * @param dspUser IDspUser - Debug engine user object.
	 * @param dspTask IDspTask - Debug engine task object.
	 * @param node Node - The node associated with the target status object.
	 * @param subPathIndicator boolean - Whether it is a sub-path (i.e., global)?
	 * @param gelExpression String - The evaluation expression. 
	 * @param statusRegName String - Status register name
	 * @param statusRegId int - Status register Id
	 * @param configRegId int - Config register Id
	 * @param statusCI TargetStatusContributionItem - The util status UI object.
	 * @param bIsVisibleInStatusBar boolean - If the indicator is visible in the status bar
	 */
	public TargetStatusInfo(
	        IDspUser dspUser,
	        IDspTask dspTask, 
	        Node node, 
	        boolean subPathIndicator, 
	        String gelExpression,
	        String statusRegName,
	        int statusRegId,
	        int configRegId,
	        TargetStatusContributionItem statusCI,
	        boolean bIsVisibleInStatusBar
	        )
	{
		this.indicatorNode = node;		
		this.subPathIndicator = subPathIndicator;
		
		this.gelExpression = gelExpression;
		this.statusRegName = statusRegName;
		this.statusRegId = statusRegId;
		this.configRegId = configRegId;
		this.statusCI = statusCI;
		this.dspUser = dspUser;
		this.dspTask = dspTask;		
		this.visibleInStatusBar = bIsVisibleInStatusBar;
		
		try
        {
			// -1 means no register; creation failures are caught below, so either register may
			// stay null and callers must check.
			if (statusRegId != -1) // something may have gone wrong, need to think harder about how to handle this
								   // when the register does not exists 
            statusReg = dspUser.createDspRegister(statusRegId);
			if (configRegId != -1) // something may have gone wrong, need to think harder about how to handle this
								   // when the register does not exists 
            configReg = dspUser.createDspRegister(configRegId);
        }
        catch (XPCOMException e)
        {
            // Registers that cannot be created stay null.
        }
	}
	
	/**
	 * Retrieves the gel expression for this object.
	 * 
	 * @return String - The Gel expression.
	 */
	public String getGelExpression()
	{
		return gelExpression;		
	}
	
	/**
	 * Retrieves the IDspUser object for this object.
	 * 
	 * @return IDspUser - Debug engine user object.
	 */
	public IDspUser getDspUser()
	{
	    return dspUser;
	}
	
	/**
	 * Retrieves the IDspTask object for this object.
	 * 
	 * @return IDspTask - Debug engine task object.
	 */
	public IDspTask getDspTask()
	{
	    return dspTask;
	}
	
	/**
	 * Retrieves the indicator node for this object.
	 * @return Node - The indicator node from the XML file.
	 */
	public Node getIndicatorNode() {
		return indicatorNode;
	}

	/**
	 * Retrieves whether this is a sub path indicator or not.
	 * 
	 * @return boolean - True if the status indicator is a sub path indicator.
	 */
	public boolean isSubPathIndicator() {
		return subPathIndicator;
	}
	
	/**
	 * Retrieves the status register name.
	 * 
	 * @return String - The name of the status register.
	 */
	public String getStatusRegName()
	{
	    return statusRegName;
	}
	
	/**
	 * Retrieves the register ID.
	 * 
	 * @return int - The ID for the status register.
	 */
	public int getStatusRegId()
	{
	    return statusRegId;
	}
	
	/**
	 * Retrieves the status register.
	 * 
	 * @return IDspRegister - The DSP register.
	 */
	public IDspRegister getStatusReg()
	{
	    return statusReg;
	}
	
	/**
	 * Retrieves the configuration register ID.
	 * 
	 * @return int - The register ID.
	 */
	public int getConfigRegId()
	{
	    return configRegId;
	}
	
	/**
	 * Retrieves the configuration register.
	 * 
	 * @return IDspRegister - The register.
	 */
	public IDspRegister getConfigReg()
	{
	    return configReg;
	}
	
	/**
	 * Retrieves the status utility item associated with this object.
	 * 
	 * @return TargetStatusContributionItem - The status item in the status bar.
	 */
	public TargetStatusContributionItem getStatusCI()
	{
	    return statusCI;
	}
	
	/** 
	 * Call this when ready to get rid of this object.
	 */
	public void dispose()
	{
		if (statusReg != null)
		{
			statusReg.dispose();
			statusReg = null;
		}
		
		if (configReg != null)
		{
			configReg.dispose();
			configReg = null;
		}
	}
	
	/**
	 * The setters only store values on the contribution item; they take effect at its next
	 * updateMessageLabel().
	 */
	public void setCIVisible(boolean visible) {
		if (statusCI!=null) {
			statusCI.setVisible(visible);
		}
	}
	
	public void setCIText(String text) {
		// The text is also kept here so getValue() works when no contribution item exists.
		this.text = text;
		if (statusCI!=null) {
			statusCI.setText(text);
		}
	}
	
	public void setCIToolTipText(String tooltip) {
		this.tooltipText=tooltip;
		if (statusCI!=null) {
			statusCI.setToolTipText(tooltip);
		}
	}
	
	/**
	 * Unlike text and tooltip, the image is not kept on this object.
	 */
	public void setCIImage(Image image) {
		if (statusCI!=null) {
			statusCI.setImage(image);
		}
	}	
	
	/** 
	 * GET: name
	 * 
	 * @return name - The name of the object.
	 */
	public String getName () 
	{
		// An indicator without a description attribute yields the empty string.
		return TargetStatusManager.INSTANCE.getXMLParser().getAttributeValue(indicatorNode, "description", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/** 
	 * GET: value
	 * 
	 * @return value - The text last set for the object, or null.
	 */
	public String getValue () 
	{
		return text;
	}
	
	/** GET: tooltipText
	 * 
	 * @return tooltipText - The tooltip text last set for the object, or null.
	 */
	public String getTooltipText ()
	{
		return tooltipText;
	}
	
	/** Returns if this indicator is visible in the status bar. */
	public boolean isVisibleInStatusBar()
	{
	    return visibleInStatusBar;
	}
	
	/** Sets if the value of this indicator is visible in the status bar. */
	public void setVisibleInStatusBar(boolean visibleInStatusBar) {
	    this.visibleInStatusBar = visibleInStatusBar;
	}

	/** Returns if this indicator is visible in the status view. */
	public boolean isVisibleInStatusView()
	{
	    return visibleInStatusView ;
	}
	
	/** Sets if the value of this indicator is visible in the status view. */
	public void setVisibleInStatusView(boolean visibleInStatusView) {
	    this.visibleInStatusView = visibleInStatusView;
	}
	
}
