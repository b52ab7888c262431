package com.ti.ccstudio.debug.ui.console;

import org.eclipse.swt.graphics.Image;

/**
 * This class is used to keep important information about a message extracted from the CIO
 * stream. 
 * 
 */
class MsgEntry
{
	private String source;
	private String severityText;  // Could be Information, Warning, error 
	private Image sharedSeverityImage; // Eclipse image resource used to display the image
	private String shortMesg;
	private String longMesg;
	private int linkOffset;
	private int linkLength;
	private String detailsURL;
	
	/**
	 * linkOffset and linkLength mark the hyperlink span within the short message.
	 */
	MsgEntry(String src,
			 String severity,
			 Image severityImage,
			 String shortMessage,
			 int smLinkOffset,
			 int smLinkLen, 
			 String longMessage,
			 String url)
	{
		source = src;
		severityText = severity;
		sharedSeverityImage = severityImage;
		shortMesg = shortMessage;
		linkOffset = smLinkOffset;
		linkLength = smLinkLen;
		longMesg = longMessage;
		detailsURL = url;
	}
	
	String getSeverityText()
	{
		return severityText;
	}

	Image getSeverityImage()
	{
		return sharedSeverityImage;
	}
	
	String getShortMessage()
	{
		return shortMesg;
	}
	
	String getLongMessage()
	{
		return longMesg;
	}
	
	int getLinkLength()
	{
		return linkLength;
	}
	
	int getLinkOffset()
	{
		return linkOffset;
	}
	
	String getDetailsURL()
	{
		return detailsURL;
	}
	
	String getSource()
	{
		return source;
	}

}
