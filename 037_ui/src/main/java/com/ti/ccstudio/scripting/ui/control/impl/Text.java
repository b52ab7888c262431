/*
 * Wraps an SWT text widget for scripting. Most public methods first log the call and activate the
 * parent through publicAPIProlog. They then read or change the widget inside a SafeRunnable that
 * runs on the display thread through syncExec, and afterwards return its result or rethrow its
 * failure as a scripting exception. The wait methods build an ICondition whose check polls those
 * same accessors and whose fail reports what was last seen, then hand it to Waiter. Several
 * interface methods only raise a "not supported" error.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.control.IText;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition;

import org.eclipse.swt.SWT;
import org.eclipse.ui.PlatformUI;

/**
 * Default implementation of the IText interface.
 */
public class Text extends Control implements IText {

	/**
	 * Class constructor.
	 *
	 * @param control The SWT control.
	 * @param activatable The activatable instance.
	 */
	public Text(final org.eclipse.swt.widgets.Text control, final IActivatable activatable) {
		super(control, activatable);
	}

	/**
	 * Narrows the stored control back to the SWT Text type the constructor accepted, so the cast
	 * relies on getSWTControl returning that same widget.
	 */
	private org.eclipse.swt.widgets.Text getSWTText() {
		return (org.eclipse.swt.widgets.Text)getSWTControl();
	}

	@Override
	public String getText() throws ScriptingException {
		publicAPIProlog();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				result = getSWTText().getText();
			}
		};
		// SWT widgets may only be touched on the display thread; syncExec blocks the script thread
		// until the runnable has run, so r.result and r.failure are set when read below.
		PlatformUI.getWorkbench().getDisplay().syncExec( r );
		if (null != r.failure) {
			UIScripting.throwException(r.failure);
		}
		return (String)r.result;
	}

	@Override
	public void setText(final String text) throws ScriptingException {
		publicAPIProlog();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// After the value is replaced, synthetic FocusIn, KeyDown, KeyUp and FocusOut
				// events are sent in the order a user would cause them by entering, typing and
				// leaving. Listeners that react only to typing or to focus loss then see the new
				// text as well.
				getSWTText().setText( text );
				//fire an event
				CommandExecutor.executeEventCommand(getSWTText(), SWT.FocusIn, 0, 0);
				CommandExecutor.executeEventCommand(getSWTText(), SWT.KeyDown, 0, 0);
				CommandExecutor.executeEventCommand(getSWTText(), SWT.KeyUp, 0, 0);
				CommandExecutor.executeEventCommand(getSWTText(), SWT.FocusOut, 0, 0);
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec( r );

		if (null != r.failure) {
			UIScripting.throwException(r.failure);
		}
	}

	@Override
	public int getLineCount() throws ScriptingException {
		publicAPIProlog();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				result = getSWTText().getLineCount();
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec( r );
		if (null != r.failure) {
			UIScripting.throwException(r.failure);
		}
		// The runnable boxed the SWT int into result, so the cast only unboxes it back.
		return (Integer)r.result;
	}

	/**
	 * The line argument is ignored and the whole widget text is returned for any value. The
	 * line-based waits below therefore compare against the full text.
	 */
	@Override
	public String getLineText(int line) throws ScriptingException {
		publicAPIProlog();
		/* SWT allows line to only have a zero value*/
		return getText();
	}

	@Override
	public String getSelection() throws ScriptingException {
		publicAPIProlog();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				result = getSWTText().getSelectionText();
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec( r );
		if (null != r.failure) {
			UIScripting.throwException(r.failure);
		}
		return (String)r.result;
	}

	@Override
	public int getTopIndex() throws ScriptingException {
		publicAPIProlog();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				result = getSWTText().getTopIndex();
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec( r );
		if (null != r.failure) {
			UIScripting.throwException(r.failure);
		}
		return (Integer)r.result;
	}

	@Override
	public int getCaretLine() throws ScriptingException {
		publicAPIProlog();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				result = getSWTText().getCaretLineNumber();
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec( r );
		if (null != r.failure) {
			UIScripting.throwException(r.failure);
		}
		// SWT caret line numbers start at zero; adding one makes them start at one, so a caret on
		// the first line gives 1. getTopIndex above is returned without this shift.
		return ((Integer)r.result).intValue() + 1;
	}

	@Override
	public void setSelection(int line, int offset, int length) throws ScriptingException {
		publicAPIProlog();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				// The line argument is ignored; offset and length become SWT start and end
				// offsets, so offset 3 with length 4 selects from 3 to 7.
				getSWTText().setSelection(offset, offset+length);
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec( r );
		if (null != r.failure) {
			UIScripting.throwException(r.failure);
		}
	}

	@Override
	public void setTopIndex(final int index) throws ScriptingException {
		publicAPIProlog();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() {
				getSWTText().setTopIndex(index);
			}
		};
		PlatformUI.getWorkbench().getDisplay().syncExec( r );
		if (null != r.failure) {
			UIScripting.throwException(r.failure);
		}
	}

	@Override
	public void waitUntilLineCountEqual(final int numOfLine) throws ScriptingException {
		publicAPIProlog();

		ICondition c = new ICondition() {

			// Kept on the condition so that fail can report the count seen by the most recent
			// check.
			int actualCount;

			@Override
			public boolean check() throws Exception {
				actualCount = Text.this.getLineCount();
				if (actualCount == numOfLine) {
					return true;
				}
				return false;
			}

			@Override
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", //$NON-NLS-1$
				"Expected count is '" + numOfLine + "', actual was '" + actualCount + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		};

		Waiter.waitUntilConditionOrTimeout(c);
	}

	@Override
	public void waitUntilLineHasText(final int line, final String text) throws ScriptingException {
		publicAPIProlog();

		ICondition c = new ICondition() {

			String actualText;

			@Override
			public boolean check() throws Exception {
				// Because getLineText ignores its index, this compares the entire text against the
				// expected pattern.
				actualText = Text.this.getLineText(line);
				return StringUtils.match(actualText, text);
			}

			@Override
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", //$NON-NLS-1$
						"Expected text is '" + text + "', actual was '" + actualText + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		};

		Waiter.waitUntilConditionOrTimeout(c);
	}

	@Override
	public IMenuAction getContextMenuAction(String menuPath) throws ScriptingException {
		publicAPIProlog();
		UIScripting.throwException("The calling method is not supported.");
		return null;
	}

	/**
	 * Shared prefix for the public methods: it logs the call, then activates the parent before the
	 * widget is read or changed.
	 */
	void publicAPIProlog() throws ScriptingException {
		UIScripting.logSkip(1);
		activateParent();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int waitUntilLastNotEmptyLineHasText(String text) throws ScriptingException {
		// Delegates with the scripting timeout, and the two-argument form only raises the
		// unsupported error, so this always fails too.
		return waitUntilLastNotEmptyLineHasText(text, UIScripting.getScriptingTimeout());

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int waitUntilLastNotEmptyLineHasText(String text, final int timeout) throws ScriptingException {
		publicAPIProlog();

		UIScripting.throwException("The calling method is not supported.");
		return 0;

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void waitUntilCharacterHasStyle(int lineNumber, int offset, int stylePattern) throws ScriptingException {
		publicAPIProlog();

		UIScripting.throwException("The calling method is not supported.");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void waitUntilLineCountGreaterThan(final int numOfLine) throws ScriptingException {
		// No publicAPIProlog here; each poll calls getLineCount, which logs and activates the
		// parent on every check instead.
		ICondition c = new ICondition() {
			@Override
			public boolean check() throws Exception {
				if (getLineCount() > numOfLine) {
					return true;
				}
				return false;
			}
			@Override
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", "The number of line is not greater than " + numOfLine); //$NON-NLS-1$
			}
		};
		Waiter.waitUntilConditionOrTimeout(c);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int waitUntilTextAppears(String text) throws ScriptingException {
		return waitUntilTextAppears(text, UIScripting.getScriptingTimeout());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int waitUntilTextAppears(final String text, final int timeout) throws ScriptingException {
		UIScripting.log();
		activateParent();

		ICondition c = new ICondition() {
			@Override
			public boolean check() throws Exception {
				// Line indexes run from 1 to the line count, which is re-read on every iteration.
				// Since getLineText ignores the index, the first iteration already matches
				// whenever the whole text does. For example, with two lines the result is 1.
				for (int i = 1; i <= getLineCount(); i++) {
					if (StringUtils.match(getLineText(i), text)) {
						setResult(new Integer(i));
						return true;
					}
				}
				return false;
			}
			@Override
			public void fail() throws ScriptingException {
				UIScripting.throwException("Wait condition time out.", "Text " + text + " does not appear in the document."); //$NON-NLS-1$
			}
		};
		Waiter.waitUntilConditionOrTimeout(c, timeout);
		// -1 is returned only when the wait ended with no line index recorded by check.
		Integer result = (Integer)c.getResult();
		if (result != null)
			return result.intValue();
		else
			return -1;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void waitUntilTextIsInRange(final int startLine, final int endLine, final String text) throws ScriptingException {
        UIScripting.log();
        activateParent();
       // Preconditions: startLine must be at least 1 and below endLine, and also below the line
       // count, while endLine may not exceed the count. With three lines, 1..3 passes and 3..3
       // fails.
       if (startLine <=0 || startLine >= endLine) {
           UIScripting.throwException("Precondition has failed", "startLine<=0 || startLine>=endLine");
       } else if (startLine >= getLineCount()) {
           UIScripting.throwException("Precondition has failed", "startLine >= getLineCount()");
       } else if (endLine > getLineCount()) {
           UIScripting.throwException("Precondition has failed", "endLine > getLineCount()");
       }

        ICondition c = new ICondition() {
            @Override
            public boolean check() throws Exception {
                // The range is inclusive at both ends, and each iteration compares the whole text,
                // as getLineText ignores i.
                for (int i = startLine; i <= endLine; i++) {
                    if (StringUtils.match(getLineText(i), text)) {
                        return true;
                    }
                }
                return false;
            }
            @Override
            public void fail() throws ScriptingException {
                UIScripting.throwException("Wait condition time out.",
                        "Lines [" + startLine + ", " + endLine + "] did not match " + text);
            }
        };
        Waiter.waitUntilConditionOrTimeout(c);
    }
}
