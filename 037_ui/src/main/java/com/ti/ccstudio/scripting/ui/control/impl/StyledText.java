/*
 * Exposes an SWT custom StyledText widget to scripts: it reads and changes the text, lines,
 * selection, scroll position and caret line, and waits for the line count or line contents to
 * reach an expected state. Each direct accessor logs the call, activates the parent, then does its
 * widget work in a SafeRunnable passed to the workbench display's syncExec, and reads result or
 * failure back once syncExec returns. Some methods reach the private content model or a private
 * method through SWTAccessor reflection. The wait methods give Waiter.ICondition objects a check
 * that calls these accessors, so each poll is itself a synchronous round trip to the display
 * thread.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.SWTAccessor;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.ui.PlatformUI;

/**
 * StyledText interface implementation.
 * 
 */
public class StyledText extends Control implements IText {

	public StyledText(org.eclipse.swt.custom.StyledText styledText, IActivatable parent) {
		super(styledText, parent);
	}

	/**
	 * The constructor only accepts an SWT StyledText, and this cast relies on that.
	 */
	private org.eclipse.swt.custom.StyledText getStyledText() {
		return (org.eclipse.swt.custom.StyledText) getSWTControl();
	}

	public String getText() throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		// The anonymous runnable writes the widget text into result on the display thread, and the
		// caller casts result back to String after syncExec returns.
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				result = getStyledText().getText();
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null)
			UIScripting.throwException(r.failure);
		return (String) r.result;
	}

	public void setText(final String text) throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				try {
					// Reads the private content field by reflection and replaces its whole range
					// in one edit, so for a 12-character document this calls replaceTextRange(0,
					// 12, text).
					StyledTextContent stc = (StyledTextContent) SWTAccessor.getDeclaredField(
							getStyledText(), org.eclipse.swt.custom.StyledText.class, "content");
					int charCount = stc.getCharCount();
					stc.replaceTextRange(0, charCount, text);
				} catch (Exception e) {
					// Catching here keeps the exception as the runnable's failure, so the caller
					// can rethrow it after syncExec.
					failure = e;
				}
			}
		};
		// Any failure caught above is stored in r.failure and rethrown once syncExec returns.
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null)
			UIScripting.throwException(r.failure);
	}

	public int getLineCount() throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				result = getStyledText().getLineCount();
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null)
			UIScripting.throwException(r.failure);
		// result holds the boxed Integer that getLineCount produced inside the runnable.
		return ((Integer) r.result).intValue();
	}

	public String getLineText(final int line) throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		final int lineIndex = line;
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				try {
					StyledTextContent styledTextContent;
					// The line is read from the content model, so line is an index into the
					// model's lines.
					styledTextContent = (StyledTextContent) SWTAccessor.getDeclaredField(getStyledText(), org.eclipse.swt.custom.StyledText.class, "content");
					result = styledTextContent.getLine(lineIndex);
						
				} catch (Exception e) {
					// On failure, prints the exception message with the current line count and the
					// requested index. A ScriptingException raised while getting that count is
					// ignored, so the original exception is still the one stored in failure.
					try {
						System.out.println("StyledText.getLineText(...)."
							+ "new SafeRunnable() {...}.safeRun(): "
							+ e.getMessage() + " actual offset="
							+ getLineCount() + " exp=" + lineIndex);
					} catch (ScriptingException e1) {
						// nothing
					}
					failure = e;
				}
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null)
			UIScripting.throwException(r.failure);
		return (String) r.result;
	}

	public String getSelection() throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				result = getStyledText().getSelectionText();
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null)
			UIScripting.throwException(r.failure);
		return (String) r.result;
	}

	public int getTopIndex() throws ScriptingException {
		UIScripting.log();

		// Activates parent to give focus
		activateParent();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				result = getStyledText().getTopIndex();
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null)
			UIScripting.throwException(r.failure);
		return ((Integer) r.result).intValue();
	}

	public int getCaretLine() throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				try {
					// getCaretLine is invoked reflectively on the StyledText class, and its return
					// value is cast to Integer below.
					result = SWTAccessor.invokeDeclaredMethod(getStyledText(),
							org.eclipse.swt.custom.StyledText.class, "getCaretLine");
				} catch (Exception e) {
					failure = e;
				}
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null)
			UIScripting.throwException(r.failure);
		// Adds one to the reflected value, so a reflected 0 is returned as 1.
		return ((Integer) r.result).intValue() + 1;
	}

	public void setSelection(final int line, final int start, final int length)
			throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				// line is 0-based; start and length are character offsets in that line, so line=2,
				// start=10 and length=5 selects 10..15 past the start of the third line.
				int offset = getStyledText().getOffsetAtLine(line) + start;
				// The SWT setSelection call takes start and end offsets, so the end is offset +
				// length.
				getStyledText().setSelection(offset, offset + length);
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null)
			UIScripting.throwException(r.failure);
	}

	public void setTopIndex(final int index) throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				getStyledText().setTopIndex(index); 
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
	}

	public void waitUntilLineCountEqual(final int numOfLine) throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

			// Keeps the count from the most recent check so that fail can report the last value
			// seen.
			private int actualCount;

			public boolean check() throws Exception {
				actualCount = getLineCount();
				if (actualCount == numOfLine)
					return true;
				else
					return false;
			}

			public void fail() throws ScriptingException {
				UIScripting.throwException("Expected count is '" + numOfLine + "', actual was '"
						+ actualCount + "'");
			}
		});
	}

	public void waitUntilLineHasText(final int line, final String text) throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

			private String actualText;

			public boolean check() throws Exception {
				// A line at or past the current count is treated as not yet present, so check
				// returns false without asking getLineText for a line that does not exist.
				if (line >= getLineCount())
					return false;

				// actualText keeps the last line read for the fail message; if the line never
				// appears, it stays null there.
				actualText = getLineText(line);
				return StringUtils.match(actualText, text);
			}

			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", "Expected text is '" + text
						+ "', actual was '" + actualText + "'");
			}
		});
	}

	public IMenuAction getContextMenuAction(String menuPath) throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		UIScripting.throwException("The calling method is not supported.");
		return null;
	}

	public int waitUntilLastNotEmptyLineHasText(final String text) throws ScriptingException {
		// With no timeout given, the scripting timeout from UIScripting is used.
		return waitUntilLastNotEmptyLineHasText(text, UIScripting.getScriptingTimeout());
	}

	public int waitUntilLastNotEmptyLineHasText(final String text, int timeout)
			throws ScriptingException {
		UIScripting.log();

		// check stores the matching line index through setResult, and the caller reads it back
		// after the wait ends.
		final Waiter.ICondition condition = new Waiter.ICondition() {
			private String lastLine = "";

			public boolean check() throws Exception {
				int lineCount = getLineCount();
				lastLine = ""; // Make sure variable isn't leftover from previous tries

				int i = lineCount - 1;
				// Walks backward from the last line and stops at the first line that still has
				// content once single quotes and whitespace are removed. Example: for lines "a", "
				// ", "''", index 2 and then index 1 are skipped, and the loop stops at 0.
				for (; i >= 0; i--) {
					lastLine = getLineText(i);

					/* Skip over lines that are empty or just have single quotes */
					if (lastLine.trim().length() > 0
							&& lastLine.replace("'", "").trim().length() > 0)
						break;

				}

				boolean matched = StringUtils.match(lastLine, text);
				if (matched) {
					this.setResult(new Integer(i));
				}
				return matched;
			}

			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", "Expected text is '" + text
						+ "', actual was '" + lastLine + "'");
			}
		};

		// Wait until the last non-empty line matches text
		Waiter.waitUntilConditionOrTimeout(condition, timeout);

		// If line was found return it; -1 otherwise.
		Integer resultOrNull = (Integer) condition.getResult();
		// The result is set only when check matched, so null maps to -1.
		return (resultOrNull != null) ? resultOrNull.intValue() : -1;
	}

	@Override
	public void waitUntilCharacterHasStyle(int lineNumber, int offset, final int style)
			throws ScriptingException {
		UIScripting.log();
		UIScripting.throwException("The calling method is not supported.");
	}

	@Override
	public void waitUntilLineCountGreaterThan(final int numOfLine) throws ScriptingException {
		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

			public boolean check() throws Exception {
				// The count must strictly exceed numOfLine; a count equal to it does not pass.
				if (getLineCount() > numOfLine)
					return true;
				else
					return false;
			}

			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.",
						"The number of line is not greater than " + numOfLine);
			}
		});
	}

	public int waitUntilTextAppears(final String text) throws ScriptingException {
		// With no timeout given, the scripting timeout from UIScripting is used.
		return waitUntilTextAppears(text, UIScripting.getScriptingTimeout());
	}

	public int waitUntilTextAppears(final String text, int timeout) throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		final Waiter.ICondition condition =
			new Waiter.ICondition() {
				public boolean check() throws Exception {
					for (int i = 0; i < getLineCount(); i++) {
						if (StringUtils.match(getLineText(i), text)) {
							this.setResult(new Integer(i));
							return true;
						}
					}
					return false;
				}

				public void fail() throws ScriptingException {
					UIScripting.throwException("Wait condition time out.",
							"Text " + text + " does not appear in the document.");
				}
			};

		Waiter.waitUntilConditionOrTimeout(condition, timeout);

		// If line was found return it; -1 otherwise.
		Integer resultOrNull = (Integer) condition.getResult();
		return (resultOrNull != null) ? resultOrNull.intValue() : -1;
	}

	/**
	 * Waits until text matches for any of the expected regular expression within
	 * the given range of lines.
	 * 
	 * startLine >= endLine, 
	 * startLine <= 0,
	 * startLine >= getLineCount() and
	 * endLine > getLineCount() are invalid cases.
	 */
	public void waitUntilTextIsInRange(final int startLine, final int endLine, final String text)
			throws ScriptingException {
		UIScripting.log();
		
		// Activates parent to give focus
		activateParent();

		// The preconditions are checked once, before waiting. Example: with 4 lines, startLine=1
		// and endLine=3 pass all three tests, while endLine=5 fails the last one.
		if (startLine <= 0 || startLine >= endLine) {
			UIScripting.throwException("Precondition has failed", 
					"startLine<=0 || startLine>=endLine");
		} else if (startLine >= getLineCount()) {
			UIScripting.throwException("Precondition has failed", 
					"startLine >= getLineCount()");
		} else if (endLine > getLineCount()) {
			UIScripting.throwException("Precondition has failed", 
					"endLine > getLineCount()");
		}

		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

			public boolean check() throws Exception {
				// endLine is inclusive. Indexes at or past the current line count are not requested.
				for (int i = startLine; i <= endLine && i < getLineCount(); i++) {
					if (StringUtils.match(getLineText(i), text))
						return true;
				}

				return false;
			}

			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", "Lines [" + startLine
						+ ", " + endLine + "] did not match " + text);
			}
		});
	}
	
	/**
	 * Waits until the text has lines and the line count stays the same
	 * between two checks.
	 */
	public void waitUntilNotEmpty() throws ScriptingException {
		UIScripting.log();
		activateParent();

		Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
		
			// A line count is never negative, so starting at -1 makes the first check count as a
			// change. Two checks in a row must then see the same positive count; for example,
			// counts 0, 3, 3 succeed on the third check.
			private int previousNumVisibleItems = -1;

            public boolean check() throws Exception {
            	int numVisibleItems = getLineCount();
            	boolean hasChanged = numVisibleItems != previousNumVisibleItems;
            	// The count is stored before deciding, so the next check compares against this
            	// one.
            	previousNumVisibleItems = numVisibleItems;
            	
            	if (numVisibleItems > 0 && !hasChanged)
            		return true;
            	else
            		return false;
            }
			
			public void fail() throws ScriptingException {
				String message;
				message = "Text is empty";

				UIScripting.throwException("Wait condition time out.", message);
			}
		});
	}
}
