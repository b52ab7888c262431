package org.eclipse.swt.custom;

import com.ti.ccstudio.scripting.console.control.ConsoleControl;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class ConsoleText extends StyledText {
    ConsoleControl fCtrl;
    boolean fByPassSetCaret = false;
    int fCaretOffset;
    private int fWinBufferSize = 1000; // Maximum number of lines kept in the console.
    public final static int fMinWinBufferSize = 25;
    public final static int fMaxWinBufferSize = 5000;
    ExtendedModifyListener fModifyListener;

    public ConsoleText(Composite parent, int style, ConsoleControl ctrl) {
        super(parent, style);
        fCtrl = ctrl;
    }

    public void updateInternalBuffer() {
        Runnable r = new Runnable() {
            public void run() {
                int lineCount = getLineCount();
                int maxLineCount = fWinBufferSize;
                // The stored buffer size may exceed fMaxWinBufferSize, because the setter does not
                // clamp it; the cap is applied here instead.
                if (maxLineCount > fMaxWinBufferSize) {
                    maxLineCount = fMaxWinBufferSize;
                }
                int numLineToTrim = lineCount - maxLineCount;
                if (numLineToTrim > 0) {
                    int i, length = 0;
                    // Lines 0 through numLineToTrim inclusive are summed, so one line more than
                    // the excess is removed; e.g. 1010 lines with a limit of 1000 removes 11.
                    for (i = 0; i <= numLineToTrim; i++) {
                        String line = getLine(i);
                        // We add 1 to length to remove the end of line char
                        length += line.length() + 1;
                    }
                    if (length > 0) {
                        replaceTextRange(0, length, ""); //$NON-NLS-1$
                        // After the head is cut, the caret is moved to the end of the remaining
                        // text.
                        setCaretOffset(getContent().getCharCount());
                    }
                }
            }
        };
        // Runs on the UI thread and blocks the caller until the trim finishes, so it can be called
        // from a non-UI thread.
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
    }

    public ConsoleControl getConsoleControl() {
        return fCtrl;
    }

    /**
     * This number of lines to keep in the console for the user to scroll through.
     */
    public void setWindowBufferSize(int lineCount) {
        fWinBufferSize = lineCount;
    }

    public int getWindowBufferSize() {
        return fWinBufferSize;
    }

    @Override
    protected void setCaretLocations() {
        // The native caret is moved only while the flag is set; other caret updates from the
        // superclass are skipped, so the widget's caret stays where this class puts it.
        if (fByPassSetCaret) {
            super.setCaretLocations();
        }
    }

    @Override
    public void setCaretOffset(int offset) {
        // The flag must be set before the super call so that setCaretLocation actually runs, and
        // cleared afterwards.
        fByPassSetCaret = true;
        fCaretOffset = offset; // Store virtual caret offset
        super.setCaretOffset(offset); // Set the getSelection point to the new location(offset)
        // Hide the caret while there is a selection
        boolean visible = isCaretVisible();
        getCaret().setVisible(visible);
        fByPassSetCaret = false;
    }

    @Override
    public int getCaretOffset() {
        checkWidget();
        // Returns the stored offset, which may differ from the offset the superclass holds.
        return fCaretOffset; // Return the virtual caret offset
    }

    @Override
    void handleKeyDown(Event event) {
        if (event.stateMask == 0) { /* No modifier keys pressed */
            if (event.character != 0) { /* We have a character hit on key down, we need to ensure the caret is hidden */
                /* Hiding the native Caret */
                setCaretOffset(fCaretOffset); /* Return to openning virtual Caret */
            }
        }
        super.handleKeyDown(event);
    }

    @Override
    protected void handleHorizontalScroll(Event event) {
        fByPassSetCaret = true;
        super.handleHorizontalScroll(event);
        // Scrolling restores the caret to the stored offset.
        setCaretOffset(fCaretOffset); /* Return to openning virtual Caret */
        fByPassSetCaret = false;
    }

    @Override
    protected void handleVerticalScroll(Event event) {
        fByPassSetCaret = true;
        super.handleVerticalScroll(event);
        setCaretOffset(fCaretOffset); /* Return to openning virtual Caret */
        fByPassSetCaret = false;
    }

    @Override
    protected void handleResize(Event event) {
        fByPassSetCaret = true;
        super.handleResize(event);
        fByPassSetCaret = false;
    }

    protected boolean isCaretVisible() {
        int selectionCount = getSelectionCount();
        if (selectionCount <= 0) {
            return true;
        }
        return false;
    }

    public String getLineText(int lineIndex) {
        // The line is trimmed, so any leading and trailing whitespace is dropped.
        String lineText = this.getLine(lineIndex).trim();
        int caretOffset = this.getCaretOffset();
        if (this.getLineAtOffset(caretOffset) == lineIndex) {
            final String text = this.getText().trim();
            // When the caret sits past the end of the trimmed text, the gap is padded with spaces
            // so the caret position is kept.
            final int diff = caretOffset - text.length();
            if (diff > 0) {
                for (int i = 0; i < diff; i++) {
                    /* Keeping caret where it was from last output */
                    lineText += " "; //$NON-NLS-1$
                }/* Caret is a part of the text for control, not regarding styledText getLocationAtOffst(int ...) */
            }
        }
        return lineText;
    }
}
