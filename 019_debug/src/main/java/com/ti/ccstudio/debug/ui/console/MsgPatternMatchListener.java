package com.ti.ccstudio.debug.ui.console;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ui.console.IPatternMatchListener;
import org.eclipse.ui.console.PatternMatchEvent;
import org.eclipse.ui.console.TextConsole;

/**
 * target messages
 * 
 */
class MsgPatternMatchListener implements IPatternMatchListener {

	MsgEntry msgentry;
	TextConsole console;
	String pattern;

	/**
	 * create a pattern matching listener for a message showing on the console.
	 * @param e
	 * 	a message to find
	 */
	MsgPatternMatchListener(MsgEntry e) {
		msgentry = e;
		// The short message is matched literally, so the trailing newline is dropped because
		// console matching runs per line and a match never spans the line break.
		pattern = e.getShortMessage();
		if (pattern.endsWith("\n")) {
			//we trim the trailing newline characters.
			pattern = pattern.substring(0, pattern.length() - 1);
		}

		// Quoting with \Q...\E makes regex metacharacters in the message match literally. A
		// message containing \E would still end the quoted section early.
		pattern = new StringBuilder("\\Q").append(pattern).append("\\E")
			.toString();
	}
	
	/**
	 * Called to connect the pattern listener to a console. Used to create hyperlinks.
	 * 
	 * @param con the text console
	 */
	
	public void connect(TextConsole con) {
		console = con;
	}

	/**
	 * Called to disconnect the listener from a console. Used to clean up hyper links
	 * created.
	 */
	
	public void disconnect() {
		console = null;
	}

	/**
	 * The console implementation completed the search of a line and a match was found for this
	 * listener. <code>event</code> describes the result of the match. Note that multiple matches can
	 * be found for one line.
	 * 
	 * Note that we assume There is ONLY ONE match per line. Which is the case for our messages.
	 * 
	 * @param event details of the match
	 */
	
	public void matchFound(PatternMatchEvent event) {
		MsgHyperLink link = new MsgHyperLink(msgentry);
		try {
			int eos = event.getOffset() + event.getLength();
			// The end of the link text is the match start plus the entry's link offset plus its
			// length. For example, a match at 100 with link offset 5 and length 10 ends at 115.
			int eot = event.getOffset() + msgentry.getLinkOffset()
				+ msgentry.getLinkLength();
			assert (eot < eos);
			// A BadLocationException from this call is ignored, so no hyperlink is added for that
			// match.
			console.addHyperlink(link, 
				event.getOffset() + msgentry.getLinkOffset(),
				msgentry.getLinkLength());
		} catch (BadLocationException e) {
		}
	}

	/**
	 * Returns the pattern to be matched in the console
	 * @return pattern to be matched in the console
	 */
	
	public String getPattern() {
		return pattern;
	}

	/**
	 * Returns the compiler flags that should be used when compiling the pattern to be matched
	 * @return
	 * Compile flags for the pattern passed to {@link java.util.regex.Pattern#compile(String, int)}
	 */
		
	public int getCompilerFlags() {
		return 0;
	}

	/**
	 * Returns the line qualifier used to find line boundaries in the console
	 * @return line qualifier pattern
	 */
	
	public String getLineQualifier() {
		// Either CR or LF counts as a line boundary, so each physical line is matched on its own.
		return "\\n|\\r"; //$NON-NLS-1$
	}

}
