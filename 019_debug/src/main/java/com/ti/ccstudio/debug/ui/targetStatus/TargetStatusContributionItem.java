package com.ti.ccstudio.debug.ui.targetStatus;

import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Each instance of this class allows a single label to be displayed during a 
 * debug operation in the status bar.
 * 
 */
public class TargetStatusContributionItem

{
	// Constants
	private static final int INDENT= 3;
	final static int DEFAULT_WIDTH_IN_CHARS = 3;

	// Fields
	private int fFixedWidth= -1;
	private int fFixedHeight= -1;
	private String fText;
	private Image fImage;
	private String fErrorText;
	private Image fErrorImage;
	private String fToolTipText;	
	private int fWidthInChars;

	private CLabel fLabel;
	private MouseListener fMouseListener;

	private String fID= null;
	private boolean fVisible= true;
	
	public static final String ID_PREFIX = "com.ti.ccstudio.debug.ui.targertStatusIndicator:";
	
	public static final String ID_KEY    = "com.ti.ccstudio.debug.ui.targertStatusIndicator";
	
	/**
	 *
	 * @param name Name for the status indicator (do not include the ':')
	 */
	public TargetStatusContributionItem(String name) {
		// setVisible here repeats what the delegated constructor already did with true.
		this(name, true, ID_PREFIX);
		setVisible(true);
	}
	/**
	 * Create a new TargetStatusContributionItem.
	 *
	 * @param name String - The name for the status item.
	 * @param isVisible boolean - 
	 * @param prefix String - 
	 */
	public TargetStatusContributionItem(String name, boolean isVisible, String prefix) {
		fID = prefix + name;
		setVisible(isVisible);
		fText = null;
		fWidthInChars = DEFAULT_WIDTH_IN_CHARS;
	}

	/**
	 * Add a mouse handler to the status item to allow further interaction.
	 * 
	 * @param mouseListener MouseListener - Interface implementing a mouse event handler. 
	 */
	public void addMouseHandler(MouseListener mouseListener) {
		// The listener is kept so a label recreated by fill() gets it too; if a label already
		// exists, calling this again adds the listener once more.
		fMouseListener = mouseListener;
		if (fLabel != null && !fLabel.isDisposed())
			fLabel.addMouseListener(mouseListener);
	}

	
	/**
	 * Adjust the visible state of the status item.
	 * 
	 * @param isVisible boolean - Visible state 
	 */
	public void setVisible(boolean isVisible) {
		fVisible= isVisible;
	}
	
	/**
	 * Set the text for the contribution item.
	 * 
	 * @param text String - Text to set
	 */
	public void setText(String text) {
		fText= text;
	}
	
	/**
	 * Set the image for the contribution item.
	 * 
	 * @param image Image - The image to set. 
	 */
	public void setImage(Image image) {
		fImage= image;
	}
	
	/**
	 * @param string The tooltip text.
	 */
	public void setToolTipText(String string) {
		fToolTipText= string;
	}	

	/** 
	 * Fill the contribution item
	 * @param parent Composite - The composite to add to
	 */
	public void fill(Composite parent) {

		// A label is only built when absent or disposed, so repeated fills reuse it and each fill
		// creates at most one label.
		if (fLabel == null || fLabel.isDisposed()) {
			fLabel= new CLabel(parent, SWT.SHADOW_NONE);
			fLabel.setData(ID_KEY, fID);
			
			if (fMouseListener != null)
				fLabel.addMouseListener(fMouseListener);
			GridData data= new GridData();
			// A horizontal alignment of 0 is not one of the SWT alignment constants.
			data.horizontalAlignment= 0;
			data.verticalAlignment= SWT.CENTER;
			data.grabExcessHorizontalSpace= false;
			data.grabExcessVerticalSpace = true;

			fLabel.setLayoutData(data);
			updateMessageLabel();
		}
	}	
	
	/**
	 * Update the message label.
	 */
	public void updateMessageLabel() {
		if (fLabel == null || fLabel.isDisposed())
			return;

		Display display= fLabel.getDisplay();
			// An error is shown when there is non-empty error text or an error image; the error
			// fields are never set in this class, so the normal branch is what runs here.
			if ((fErrorText != null && fErrorText.length() > 0) || fErrorImage != null) {
				fLabel.setForeground(JFaceColors.getErrorText(display));
				fLabel.setText(fErrorText);
				fLabel.setImage(fErrorImage);
				if (fToolTipText != null)
					fLabel.setToolTipText(fToolTipText);
				else if (fErrorText.length() > fWidthInChars)
					fLabel.setToolTipText(fErrorText);
				else
					fLabel.setToolTipText(null);
			} else {
				fLabel.setForeground(display
						.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
				fLabel.setText(fText);
				fLabel.setImage(fImage);
				if (fToolTipText != null)
					fLabel.setToolTipText(fToolTipText);
				else
					fLabel.setToolTipText(null);
			}
			// Visibility is applied only when the label is refreshed, so setVisible alone does not
			// change the widget.
			fLabel.setVisible(fVisible);
	}


}
