/*
 * Wraps the JFace source viewer of a text editor or disassembly part so scripts can read and drive
 * it: lines, text, selection, scroll position, ruler annotations and breakpoint masks,
 * context-menu items and text edits, plus polling waits on all of these. Most public methods first
 * activate the owning part through fActivatable. They then do their widget work inside a
 * SafeRunnable run synchronously on the workbench display thread, pass values back in its result
 * field and rethrow any recorded failure as a ScriptingException. The waitUntil methods build
 * Waiter conditions whose check calls those accessors again and again, so polling happens on the
 * caller's thread while each single read still runs on the UI thread. Most line numbers taken and
 * returned are 1-based and are converted to the 0-based indices of IDocument and StyledText at
 * each call. The viewer and ruler are found once in the constructor by reflection and are shared
 * by the other methods.
 */
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.SWTAccessor;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.impl.MenuAction;
import com.ti.ccstudio.scripting.ui.control.IComposite;
import com.ti.ccstudio.scripting.ui.control.IRulerText;
import com.ti.ccstudio.scripting.ui.control.IScrollable;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.FileUtils;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.Waiter.ICondition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Implements both the ruler-text and scrollable scripting interfaces over one JFace viewer; its
 * only state is the four fields assigned in the constructor.
 */
public class SourceViewer implements IRulerText, IScrollable
{

    /**
     * The JFace viewer found reflectively in the constructor; it stays null when the part is
     * neither a text editor nor a DisassemblyView or when reflection fails, and all text reads and
     * writes go through it or its StyledText widget.
     */
    protected org.eclipse.jface.text.source.SourceViewer fViewer;
    /**
     * The workbench part that owns the viewer; setSelection gives it focus before selecting.
     */
    protected IWorkbenchPart fPart;
    /**
     * Vertical ruler of the viewer, whose annotation model supplies the ruler texts and breakpoint
     * markers and whose control hosts the ruler context menu.
     */
    protected IVerticalRuler fRuler;
    /**
     * Activated before most operations so the part is brought forward before its widgets are read
     * or driven; also handed to each MenuAction built here.
     */
    protected IActivatable fActivatable;

    /**
     * Resolves the viewer and ruler once; the two supported part kinds differ only in the class on
     * which getSourceViewer is looked up, and in both the ruler then comes from the viewer's own
     * getVerticalRuler.
     */
    public SourceViewer(IWorkbenchPart part, IActivatable activatable)
    {
        fPart = part;
        fActivatable = activatable;

        try
        {
            // text editors and the disassembly view expose their source viewer
            // through a non-public getSourceViewer() method
            if (part instanceof ITextEditor)
            {
                // For editors the method is looked up as declared on AbstractTextEditor, so the
                // call works on any subclass instance.
                ITextEditor editor = (ITextEditor)part;
                fViewer = (org.eclipse.jface.text.source.SourceViewer)SWTAccessor
                    .invokeDeclaredMethod(editor, AbstractTextEditor.class,
                        "getSourceViewer");
                fRuler = (IVerticalRuler)SWTAccessor.invokeDeclaredMethod(
                    fViewer, org.eclipse.jface.text.source.SourceViewer.class,
                    "getVerticalRuler");
            }
            else if (part.getClass().toString().contains("DisassemblyView"))
            {
                // For the disassembly part the method is looked up on the part's direct
                // superclass, so this branch depends on that class hierarchy.
                fViewer = (org.eclipse.jface.text.source.SourceViewer)SWTAccessor
                    .invokeDeclaredMethod(fPart, part.getClass()
                        .getSuperclass(), "getSourceViewer");
                fRuler = (IVerticalRuler)SWTAccessor.invokeDeclaredMethod(
                    fViewer, org.eclipse.jface.text.source.SourceViewer.class,
                    "getVerticalRuler");

            }
        }
        catch (Exception e)
        {
            // Failures are printed and swallowed, so construction always succeeds and any field
            // not yet assigned stays null.
            e.printStackTrace();
        }
    }

    /**
     * @return the org.eclipse.jface.text.source.SourceViewer controlled by this
     *         instance.
     */
    public org.eclipse.jface.text.source.SourceViewer getSWTSourceViewer()
    {
        // Gives callers the reflected viewer for JFace API not wrapped here; it may be null as
        // described on fViewer.
        return fViewer;
    }

    /** {@inheritDoc} */
    public String[] getRulerText(final int line) throws ScriptingException
    {
        // Collects the text of each marker annotation whose start offset falls on the requested
        // 1-based line; annotations of other types are skipped, as are those with null text.
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {

            protected void safeRun() throws CoreException, BadLocationException
            {
                ArrayList<String> ret = new ArrayList<String>();

                // The ruler's annotation model is walked in full on every call, and the order of
                // the returned texts follows its iterator.
                Iterator<?> it = fRuler.getModel().getAnnotationIterator();
                while (it.hasNext())
                {
                    Object obj = it.next();
                    if (obj instanceof MarkerAnnotation)
                    {
                        MarkerAnnotation annotation = (MarkerAnnotation)obj;
                        if (annotation != null)
                        {
                            // Only the start offset counts, so an annotation spanning several
                            // lines is reported on its first line only.
                            int offset = fRuler.getModel().getPosition(
                                annotation).getOffset();
                            int annotationLine = fViewer.getDocument()
                                .getLineOfOffset(offset) + 1;
                            if (annotationLine == line)
                            {
                                String text = annotation.getText();
                                if (text != null)
                                {
                                    ret.add(text);
                                }
                            }
                        }
                    }
                }

                result = ret.toArray(new String[ret.size()]);
            }
        };
        // syncExec blocks the caller until the runnable has finished on the display thread, so
        // result and failure are complete when read below.
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
        // An empty array, not null, means the line has no matching annotation.
        return (String[])r.result;
    }

    /** {@inheritDoc} */
    public int[] getBreakpointRulerTextType(final int line)
        throws ScriptingException
    {
        // Returns one int mask per marker annotation on the line, taken from the breakpoint
        // icon-mask marker attribute or, when that is missing, derived from the standard debug
        // enabled attribute.
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {

            protected void safeRun() throws CoreException, BadLocationException
            {
                ArrayList<Integer> ret = new ArrayList<Integer>();

                Iterator<?> it = fRuler.getModel().getAnnotationIterator();
                while (it.hasNext())
                {
                    Object obj = it.next();
                    if (obj instanceof MarkerAnnotation)
                    {
                        MarkerAnnotation annotation = (MarkerAnnotation)obj;
                        if (annotation != null)
                        {
                            int offset = fRuler.getModel().getPosition(
                                annotation).getOffset();
                            int annotationLine = fViewer.getDocument()
                                .getLineOfOffset(offset) + 1;
                            if (annotationLine == line)
                            {
                                IMarker marker = annotation.getMarker();
                                try
                                {
                                    // The icon-mask attribute, when present, is returned as the
                                    // whole type mask with no bits added or removed.
                                    final String propName = "com.ti.ccstudio.debug.CCSBreakpointMarker.iconMask";
                                    Integer attribute = (Integer)marker
                                        .getAttribute(propName);
                                    if (attribute != null)
                                    {
                                        ret.add(attribute);
                                    }
                                    else // Fall back to the enabled attribute
                                    {
                                        // Markers without an icon mask map to bp_enabled_bit when
                                        // enabled and to 0 when disabled; markers with neither
                                        // attribute add nothing, so the array can be shorter than
                                        // the number of annotations on the line.
                                        Boolean enabled = (Boolean)marker
                                            .getAttribute("org.eclipse.debug.core.enabled");
                                        if (enabled != null)
                                        {
                                            int mask = enabled.booleanValue() ? (int)bp_enabled_bit
                                                : 0;
                                            ret.add(new Integer(mask));
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    // A failing marker read, such as a deleted marker or an
                                    // attribute of another type breaking the cast, is recorded but
                                    // the loop goes on, so later annotations are still collected
                                    // and the failure is raised after syncExec.
                                    failure = e;
                                }
                            }
                        }
                    }
                }

                result = ret
                    .toArray(new Integer[ret.size()]);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }

        Integer[] callRet = (Integer[])r.result;
        // The boxed Integer array produced on the UI thread is copied into a primitive array of
        // the same length, one entry at a time.
        int[] ret = new int[callRet.length];

        for (int i = 0; i < callRet.length; i++)
        {
            ret[i] = callRet[i].intValue();
        }

        return ret;
    }

    /** {@inheritDoc} */
    public IMenuAction getContextMenuAction(final String menuPath)
        throws ScriptingException
    {
        // Finds an item in the context menu of the viewer's text area by menuPath and wraps it;
        // null is returned both when no item matches and when an exception was recorded.
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {

            protected void safeRun() throws ScriptingException
            {
                try
                {
                    // Temporarily clear fComposite so that getControl() yields
                    // the text widget instead of the enclosing composite
                    Object fCompositeValue = SWTAccessor.getDeclaredField(
                        fViewer, org.eclipse.jface.text.source.SourceViewer.class,
                        "fComposite");
                    // fComposite is restored right after the control is read, so the viewer's
                    // field is changed only for the span of the getControl call.
                    SWTAccessor.setDeclaredField(fViewer,
                        org.eclipse.jface.text.source.SourceViewer.class, "fComposite", null);
                    Control control = (Control)SWTAccessor
                        .invokeDeclaredMethod(fViewer, TextViewer.class, "getControl");
                    SWTAccessor.setDeclaredField(fViewer,
                        org.eclipse.jface.text.source.SourceViewer.class, "fComposite", fCompositeValue);

                    // menuPath is resolved by ObjectLocator against the menu of the text control,
                    // not the ruler.
                    MenuItem item = ObjectLocator.locateContextMenuItem(
                        control, menuPath);
                    if (item != null)
                    {
                        result = new MenuAction(item, fActivatable);
                    }
                }
                catch (Exception e)
                {
                    failure = e;
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.result != null)
            return (IMenuAction)r.result;
        else
            return null;
    }

    /** {@inheritDoc} */
    public void waitUntilCharacterHasStyle(final int lineNumber, final int offset,
            final int style) throws ScriptingException
    {
        // Polls isCharacterOfStyle until it holds; unlike most methods here it does not activate
        // the part first, and lineNumber is passed on unchanged.
        UIScripting.log();
        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {

            public boolean check() throws Exception
            {
                return isCharacterOfStyle(lineNumber, offset, style);
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.",
                        "Line " + lineNumber
                                + " does not have the given style");
            }
        });
    }

    /**
     * Check whether a character is rendered with a given font style.
     * 
     * @param lineNumber the line number of the character.
     * @param offset the offset of the character within the line.
     * @param style the font style to test against.
     * @return true if the character is displayed in the font style.
     * @throws Exception if the check fails.
     */
    private boolean isCharacterOfStyle(final int lineNumber, final int offset,
            final int style) throws Exception
    {
        // Compares the fontStyle of the style range at one character with style, for example
        // SWT.BOLD; a character with no style range counts as not matching.
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception
            {
                // Starts true and is flipped to false only on a mismatch; if an exception comes
                // first, failure is set and rethrown below.
                result = new Boolean(true);
                IDocument document = fViewer.getDocument();
                // lineNumber goes to getLineOffset unchanged, so it is 0-based here: lineNumber 2
                // with offset 4 reaches the fifth character of the third line.
                int finalOffset = document.getLineOffset(lineNumber) + offset;
                StyleRange styleRange = fViewer.getTextWidget()
                        .getStyleRangeAtOffset(finalOffset);
                if (styleRange == null || styleRange.fontStyle != style)
                {
                    result = new Boolean(false);
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
        return ((Boolean)r.result).booleanValue();
    }

    /** {@inheritDoc} */
    public IMenuAction getRulerContextMenuAction(final int line,
        final String menuPath) throws ScriptingException
    {
        // Puts the target line on screen and selects its start before opening the ruler's menu;
        // setSelection also records that line's pixel position as the ruler's last mouse activity,
        // so ruler actions working on the last clicked line act on it. Returns null when no item
        // matches.
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {

            protected void safeRun() throws ScriptingException
            {
                // These nested calls are made on the display thread already, where their own
                // syncExec runs the work at once instead of queueing it.
                setTopIndex(line);
                setSelection(line, 0, 0);

                MenuItem item = ObjectLocator.locateContextMenuItem(fRuler
                    .getControl(), menuPath);
                if (item != null)
                {
                    result = new MenuAction(item, fActivatable);
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.result != null)
            return (IMenuAction)r.result;
        else
            return null;
    }

    /** {@inheritDoc} */
    public int getLineCount() throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {

            protected void safeRun() throws ScriptingException
            {
                // StyledText always reports at least one line, so an empty viewer yields 1.
                result = Integer
                    .valueOf(fViewer.getTextWidget().getLineCount());
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
        return ((Integer)r.result).intValue();
    }

    /**
     * {@inheritDoc}
     * @see IScrollable#getLineText(int)
     */
    public String getLineText(final int line) throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {
            protected void safeRun()
            {
                try
                {
                    // line is 1-based; the document's line length includes the delimiter, so the
                    // range read from the widget ends with it before the stripping below.
                    int offset = fViewer.getDocument().getLineOffset(line - 1);
                    int length = fViewer.getDocument().getLineLength(line - 1);
                    String ret = fViewer.getTextWidget().getTextRange(offset,
                            length);
                    // strip the line delimiter
                    result = ret.replaceAll("\n", "").replaceAll("\r", "");
                }
                catch (org.eclipse.jface.text.BadLocationException e)
                {
                    // A line outside the document gives an empty string rather than an error, so
                    // waiters polling past the end simply see no match.
                    result = "";
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
            UIScripting.throwException(r.failure);

        return (String)r.result;
    }

    /**
     * @see org.eclipse.swt.custom.StyledText#getSelectionText()
     * 
     * @see IScrollable#getSelection()
     * 
     * @exception ScriptingException
     * 
     * @return the selected text, or an empty string if there is no current
     *         selection.
     */
    public String getSelection() throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {
            protected void safeRun()
            {
                // getSelectionText returns an empty string when nothing is selected.
                result = fViewer.getTextWidget().getSelectionText();
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }

        if (r.result != null)
        {
            return (String)r.result;
        }
        else
        {
            return (String)null;
        }
    }
    
    /**
     * @see IScrollable#getTopIndex()
     * 
     * @exception ScriptingException 
     * 
     * @return the 1-based index of the top line of the source viewer.
     */    
    public int getTopIndex() throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {
            
            protected void safeRun() throws ScriptingException
            {
                // JFace's top index is 0-based; adding 1 keeps the 1-based convention shared with
                // setTopIndex.
                result = Integer.valueOf(fViewer.getTopIndex() + 1);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
        return ((Integer)r.result).intValue();        
    }   
    
    /**
     * @see org.eclipse.swt.custom.StyledText#getCaretLine().
     * 
     * @see IScrollable#getCaretLine()
     * 
     * @exception ScriptingException 
     * @return the 1-based caret line in the source viewer's text widget.
     */    
    public int getCaretLine() throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {
            
            protected void safeRun() throws ScriptingException
            {                
                try
                {
                    // Invoked through reflection as a declared method of StyledText; the Integer
                    // it returns is 0-based and converted at the return below.
                    result = SWTAccessor.invokeDeclaredMethod(fViewer.getTextWidget(),
                        StyledText.class, "getCaretLine");
                }
                catch (Exception e)
                {
                    failure = e;
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
        return ((Integer)r.result).intValue() + 1;        
    }
    
    /**
     * Selects a range in the given 1-based line and scrolls it into view.
     */   
    public void setSelection(final int line, final int start, final int length)
        throws ScriptingException
    {
        UIScripting.log();
        activateParent();

        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws BadLocationException
            {
                // Focus goes to the part first so the selection is made in the active widget.
                fPart.setFocus();                
                // offset is the document start of the 1-based line and start is added to it later;
                // an invalid line raises BadLocationException, which is recorded and rethrown.
                int offset = fViewer.getDocument().getLineOffset(line - 1);
                
                // scroll the viewer to the target line                
                int bottomIndex = fViewer.getBottomIndex();
                int topIndex = fViewer.getTopIndex();
                int numberOfLinesToScroll = line - 1 - bottomIndex;
                if (numberOfLinesToScroll > 0)
                {
                    // scroll down
                    fViewer.setTopIndex(topIndex + numberOfLinesToScroll);
                }
                else
                {
                    // scroll up
                    numberOfLinesToScroll = topIndex - (line - 1);
                    if (numberOfLinesToScroll > 0)
                    {
                        fViewer.setTopIndex(topIndex - numberOfLinesToScroll);
                    }
                }
                
                // set selection
                fViewer.setSelectedRange(offset + start, length);
                
                // set line number (for verticalRuler)
                if (fRuler instanceof IVerticalRulerExtension)
                {
                    ((IVerticalRulerExtension)fRuler)
                        .setLocationOfLastMouseButtonActivity(1, fViewer
                            .getTextWidget().getLinePixel(line - 1));
                }        
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
    }

    /**
     * @see IScrollable#setText()
     * 
     * @exception ScriptingException
     * 
     * @param text text to put into the text widget of the SourceViewer
     */
    public void setText(final String text) throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws ScriptingException
            {
                // Replaces the widget's whole content directly, not through the document API that
                // replaceText uses.
                fViewer.getTextWidget().setText(text);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
    }

    /**
     * @see org.eclipse.swt.custom.StyledText#getText().
     * 
     * @see IScrollable#getText()
     * 
     * @exception ScriptingException 
     * 
     * @return Textual content of the StyledText in the TextViewer.
     *          E.g. source text of the SourceViewer
     */
    public String getText() throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws ScriptingException
            {
                // Returns the widget's full text with line delimiters; dumpContentToFile writes
                // this string.
                result = fViewer.getTextWidget().getText();
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }                    
        return (String)r.result;
    }
    
    /**
     * Sets the 1-based index of the top line of the source viewer.
     */   
    public void setTopIndex(final int index) throws ScriptingException
    {
        UIScripting.log();
        activateParent();

        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws ScriptingException
            {              
                // Converts the 1-based index to JFace's 0-based top index, so index 1 scrolls to
                // the very top.
                fViewer.setTopIndex(index - 1);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        
        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
    }    

    /**
     * Wait until the code composer shows up a document of the exact given
     * number of lines or timeout.
     * 
     * @throws ScriptingException if the condition was not fulfilled.
     * 
     * @param numOfLine
     */
    public void waitUntilLineCountEqual(final int numOfLine)
        throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        ICondition cond = new Waiter.ICondition() {
            // Keeps the last polled count so fail can report it next to the expected one.
            private int actualCount;

            public boolean check() throws Exception
            {
                actualCount = getLineCount();

                if (actualCount == numOfLine)
                    return true;
                else
                    return false;
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.",
                        "Expected count is '" + numOfLine + "', actual was '"
                                + actualCount + "'");
            }
        };
        Waiter.waitUntilConditionOrTimeout(cond);
    }

    /**
     * wait for the source to have more than "numOfLine" lines
     * 
     * @param numOfLine threshold number of lines to exceed
     * @throws ScriptingException if the condition was not fulfilled
     */
    public void waitUntilLineCountGreater(final int numOfLine)
        throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        ICondition cond = new Waiter.ICondition() {
            // Strictly greater: with numOfLine 10 the wait ends once the widget has 11 lines.
            private int actualCount;

            public boolean check() throws Exception
            {
                actualCount = getLineCount();

                if (actualCount > numOfLine)
                    return true;
                else
                    return false;
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.",
                        "Threshold count is '" + numOfLine + "', actual was '"
                                + actualCount + "'");
            }
        };
        Waiter.waitUntilConditionOrTimeout(cond);
    }
    
    /**
     * test if the current line contains a given text.
     * 
     * @param line the number of the line we should check
     * @param text the text to match.
     * @throws ScriptingException If the condition was not fulfilled.
     */
    public void waitUntilLineHasText(final int line, final String text)
        throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        ICondition cond = new Waiter.ICondition() {
            private String actualText;

            public boolean check() throws Exception
            {
                // Checking the count first avoids reading a line that does not exist yet; until
                // then the condition is false and actualText may still be null in the timeout
                // message.
                if (getLineCount() >= line)
                {
                    actualText = getLineText(line);
                    // Matching is delegated to StringUtils.match with the actual text first and
                    // the expected text second.
                    return StringUtils.match(actualText, text);
                }
                return false;
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.",
                        "Expected text is '" + text + "', actual was '"
                                + actualText + "'");
            }
        };
        Waiter.waitUntilConditionOrTimeout(cond);
    }

    public void waitUntilTextIsInRange(final int startLine, final int endLine,
        final String text) throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        // Preconditions are checked once before waiting, each failure reported through
        // throwException: startLine must be at least 1 and below endLine, startLine must be below
        // the current line count, and endLine must not exceed it; with 10 lines, range 3 to 10
        // passes and 3 to 11 fails.
        if ((startLine <= 0) || (startLine >= endLine))
        {
            UIScripting.throwException("Precondition has failed",
                    "startLine<=0 || startLine>=endLine");
        }
        else if (startLine >= getLineCount())
        {
            UIScripting.throwException("Precondition has failed",
                    "startLine >= getLineCount()");
        }
        else if (endLine > getLineCount())
        {
            UIScripting.throwException("Precondition has failed",
                    "endLine > getLineCount()");
        }

        ICondition cond = new Waiter.ICondition() {
            public boolean check() throws Exception
            {
                // The range is inclusive at both ends and the first matching line ends the check.
                for (int i = startLine; i <= endLine; i++)
                {
                    if (StringUtils.match(getLineText(i), text))
                        return true;
                }
                return false;
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.", "Lines ["
                        + startLine + ", " + endLine + "] did not match "
                        + text);
            }
        };
        Waiter.waitUntilConditionOrTimeout(cond);
    }

    /**
     * wait until code composer has the given text in one of the lines, using
     * the scripting timeout. To use a custom timeout, see
     * waitUntilTextAppears(String, int).
     * 
     * @throws ScriptingException if the condition was not fulfilled.
     * @return the position of the text.
     */
    public int waitUntilTextAppears(String text) throws ScriptingException
    {
        // Delegates with the global scripting timeout.
        return waitUntilTextAppears(text, UIScripting.getScriptingTimeout());
    }

    /**
     * wait until code composer has the given text in one of the lines. The
     * maximum amount of time waited is controlled by the given timeout.
     * 
     * @throws ScriptingException if the condition was not fulfilled.
     * @return the position of the text.
     */
    public int waitUntilTextAppears(final String text, int timeout)
        throws ScriptingException
    {

        UIScripting.log();

        activateParent();

        ICondition cond = new Waiter.ICondition() {

            public boolean check() throws Exception
            {
                // getLineCount is re-read on each iteration and every getLineText call is its own
                // syncExec, so the document may change between the lines of one scan.
                for (int i = 1; i <= getLineCount(); ++i)
                {
                    if (StringUtils.match(getLineText(i), text))
                    {
                        // The first matching 1-based line is stored on the condition and read back
                        // after the wait.
                        setResult(new Integer(i));
                        return true;
                    }
                }
                return false;
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.", "Text "
                        + text + " does not appear in the document.");
            }
        };
        Waiter.waitUntilConditionOrTimeout(cond, timeout);

        Integer result = (Integer)cond.getResult();

        // -1 is returned when no result was stored on the condition.
        return result != null ? result.intValue() : -1;
    }

    /**
     * wait until a vertical ruler has the given text in one of its annotations.
     * 
     * @param line the number of the line we want to test for the ruler
     * @param text the text to match.
     * @throws ScriptingException if the condition was not fulfilled.
     */
    public void waitUntilRulerHasText(final int line, final String text)
        throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        ICondition cond = new Waiter.ICondition() {
            public boolean check() throws Exception
            {
                // Each poll rebuilds the full annotation text list for the line through
                // getRulerText.
                String[] annotations = getRulerText(line);
                boolean ret = false;
                // The loop stops at the first annotation text that matches.
                for (int i = 0; !ret && i < annotations.length; ++i)
                    ret = StringUtils.match(annotations[i], text);
                return ret;
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.",
                        "Ruler does not contain text " + text + " at line "
                                + line);
            }
        };
        Waiter.waitUntilConditionOrTimeout(cond);
    }

    /**
     * wait until a vertical ruler contains a given number of annotations.
     * 
     * @param line the number of the line we want to test for the ruler
     * @param count the number of annotation expected.
     * @throws ScriptingException if the condition was not fulfilled.
     */
    public void waitUntilRulerTextCountEquals(final int line, final int count)
        throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        ICondition cond = new Waiter.ICondition() {
            public boolean check() throws Exception
            {
                String[] annotations = getRulerText(line);
                // Counts the texts returned by getRulerText, so marker annotations with null text
                // are not counted.
                if (annotations.length == count)
                    return true;
                else
                    return false;
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.",
                        "Ruler does not have count " + count + " at line "
                                + line);
            }
        };
        Waiter.waitUntilConditionOrTimeout(cond);
    }

    /**
     * wait until a breakpoint ruler has the given type in one of its
     * annotations.
     * 
     * @param line 1-based line number.
     * @param type the type bits to match.
     * @throws ScriptingException if the condition was not fulfilled.
     */
    public void waitUntilBreakpointRulerTextHasType(final int line,
        final int type) throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        ICondition cond = new Waiter.ICondition() {
            public boolean check() throws Exception
            {
                // Each poll reads the masks for the line afresh through
                // getBreakpointRulerTextType.
                int[] types = getBreakpointRulerTextType(line);
                // If we don't have to match any specific type then any line
                // with a breakpoint is good
                if (types.length > 0
                        && (type & bp_any_breakpoint_bit.intValue()) != 0)
                {
                    // If type includes bp_any_breakpoint_bit, any mask on the line satisfies the
                    // wait.
                    return true;
                }

                boolean ret = false;
                for (int i = 0; !ret && i < types.length; ++i)
                {
                    // Otherwise some mask must contain all bits of type: type 0b0101 matches a
                    // mask 0b0111 but not 0b0100, and a type of 0 matches any line that has at
                    // least one mask.
                    ret |= ((type & types[i]) == type);
                }
                return ret;
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.",
                        "Breakpoint ruler does not has type " + type);
            }
        };
        Waiter.waitUntilConditionOrTimeout(cond);
    }

    /**
     * wait until a breakpoint ruler has an annotation that does not have the
     * given type.
     * 
     * @param line 1-based line number.
     * @param type the type bits to match.
     * @throws ScriptingException if the condition was not fulfilled.
     */
    public void waitUntilBreakpointRulerTextDoesNotHaveType(final int line,
        final int type) throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        ICondition cond = new Waiter.ICondition() {
            public boolean check() throws Exception
            {
                int[] types = getBreakpointRulerTextType(line);

                // If we don't have to match any specific type then any line
                // without a breakpoint is good
                if (types.length == 0
                        && (type & bp_any_breakpoint_bit.intValue()) != 0)
                {
                    // With bp_any_breakpoint_bit in type, a line with no masks at all satisfies
                    // the wait.
                    return true;
                }

                boolean ret = false;
                for (int i = 0; !ret && i < types.length; ++i)
                {
                    // Otherwise some mask must share no bit with type: for type 0b0010 and masks
                    // 0b0011 and 0b0100, the second one ends the wait; a line with no masks and
                    // without that bit in type never does.
                    ret |= (type & types[i]) == 0;
                }
                return ret;
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.",
                        "Breakpoint ruler has type " + type);
            }
        };
        Waiter.waitUntilConditionOrTimeout(cond);
    }

    /** {@inheritDoc} */
    public void dumpContentToFile(String filename) throws ScriptingException
    {
        UIScripting.log();

        activateParent();
        
        try
        {
            // The text is read through getText on the display thread and then written from the
            // calling thread; an IOException is rethrown as a ScriptingException.
            FileUtils.writeContentsToFile(filename, getText());
        }
        catch (IOException ex)
        {
            UIScripting.throwException(ex);
        }        
    }

    /** {@inheritDoc} */
    public boolean isEnabled() throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        // Read on the UI thread, like the other accessors.
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws ScriptingException
            {
                // Reports the enabled state of the viewer's control.
                result = Boolean.valueOf(fViewer.getControl().isEnabled());
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
        return ((Boolean)r.result).booleanValue();
    }

    /** {@inheritDoc} */
    public void scrollHorizontally(final int numOfLine) throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        // Horizontal scrolling is rejected for this viewer.
        UIScripting.throwException("The calling method is not supported.");        
    }

    /** {@inheritDoc} */
    public void scrollVertically(final int numOfLine) throws ScriptingException
    {
        UIScripting.log();

        activateParent();

        // Zero lines is a no-op and sends no event.
        if (numOfLine == 0)
            return;

        // The arrow detail only tells listeners the direction; the distance comes from the
        // selection set below.
        final int detail = numOfLine < 0 ? SWT.ARROW_UP : SWT.ARROW_DOWN;
        
        SafeRunnable r = new SafeRunnable() {
            
            protected void safeRun() throws ScriptingException
            {
                ScrollBar vScrollBar = fViewer.getTextWidget().getVerticalBar();
                int minimum = vScrollBar.getMinimum();
                int maximum = vScrollBar.getMaximum();
                // The target is the current selection plus numOfLine increments: with increment 1,
                // selection 10 and numOfLine 5 it is 15, while numOfLine -20 gives -10, which is
                // clamped to the minimum.
                int scrollingIncrement = vScrollBar.getIncrement() * numOfLine
                    + vScrollBar.getSelection();
                
                if (scrollingIncrement <= minimum)
                {
                    // scroll to the beginning of the text
                    vScrollBar.setSelection(minimum);
                }
                else if (scrollingIncrement >= maximum)
                {
                    // scroll to the end of the text
                    vScrollBar.setSelection(maximum);
                }
                else
                {
                    vScrollBar.setSelection(scrollingIncrement);
                }

                // Setting an SWT scroll bar's selection in code sends no event by itself, so a
                // selection event with the arrow detail is issued through CommandExecutor for
                // listeners to react to the new position.
                CommandExecutor.executeSelectCommand(fViewer.getTextWidget()
                    .getVerticalBar(), detail);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }        
    }
    
    /**
     * Delegates to fActivatable; a ScriptingException it throws propagates before the caller
     * touches any widget.
     */
    protected void activateParent() throws ScriptingException
    {
        fActivatable.activate();
    }

    /** {@inheritDoc} */    
    public int waitUntilLastNotEmptyLineHasText(String text)
        throws ScriptingException
    {
        // Delegates with the global scripting timeout; the called overload rejects the request.
        return waitUntilLastNotEmptyLineHasText(text, UIScripting
            .getScriptingTimeout());
    }

    /** {@inheritDoc} */    
    public int waitUntilLastNotEmptyLineHasText(final String text, int timeout)
        throws ScriptingException
    {
        UIScripting.log();

        activateParent();
        
        // Unsupported; the return below only keeps the method well formed for the compiler, since
        // a method call does not end control flow.
        UIScripting.throwException("The calling method is not supported.");
        
        return 0;
    }    
    
    /**
     * {@inheritDoc}
     */
    public void waitUntilEnabled(final boolean enabled) throws ScriptingException
    {
        UIScripting.log();

        // Run on the calling thread, not the UI thread, because the waiter polls isEnabled and
        // must not block the display; failures are kept in r and rethrown afterwards.
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception
            {
                ICondition cond = new Waiter.ICondition() {
                    public boolean check() throws Exception
                    {
                        // isEnabled does its own activation and syncExec on each poll.
                        if (isEnabled() == enabled)
                            return true;
                        else
                            return false;
                    }

                    public void fail() throws ScriptingException
                    {
                        UIScripting.throwException(
                            "Wait condition time out.",
                            "View not enabled");
                    }
                };
                Waiter.waitUntilConditionOrTimeout(cond);
            }
        };

        r.run();

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void executeTraverseCommand() throws ScriptingException
    {
        UIScripting.log();

        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception
            {
                // A DefaultSelection event, the kind SWT sends for a default action such as
                // pressing Enter, is dispatched to the viewer's control; unlike most methods this
                // does not activate the part first.
                Event e = new Event();
                e.type = SWT.DefaultSelection;
                e.doit = true;
                
                CommandExecutor.executeEventCommand(fViewer.getControl(), e);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }        
    }

    /**
     * {@inheritDoc}
     */
    public void sendKeyDownEvent(int keyCode, char ch)
        throws ScriptingException
    {
        UIScripting.log();

        // Key events are rejected for this viewer.
        UIScripting.throwException("The calling method is not supported.");
    }

    /**
     * {@inheritDoc}
     */
    public IComposite getParent() throws ScriptingException
    {
        // No parent composite is exposed; callers always get null.
        return null;
    }
    
    public void replaceText(final int line, final int offset, final int length,
        final String text) throws ScriptingException
    {
        // Arguments are checked before any UI work; line is 1-based in the runnable below.
        if (line < 0 || offset < 0 || length < 0 || text == null)
        {
            UIScripting.throwException("Invalid arguments.");
        }
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception
            {
                IDocument doc = fViewer.getDocument();
                // IDocument gives a null delimiter for the last line, so a delimiterLength of 0
                // rejects that line.
                String lineDelimiter = doc.getLineDelimiter(line - 1);
                int delimiterLength = lineDelimiter == null ? 0 : lineDelimiter
                    .length();
                int lineOffset = doc.getLineOffset(line - 1);
                // lineLength excludes the delimiter, so edits stay within the visible text of the
                // line.
                int lineLength = doc.getLineLength(line - 1) - delimiterLength;

                if (delimiterLength == 0)
                    throw new Exception("Invalid line number.");

                if (offset > lineLength)
                    throw new Exception(
                        "The offset is greater than the replacement line length.");

                // For a line "abcdef" of length 6, offset 2 with length 3 and text "XY" gives
                // "abXYf"; offset 4 with length 3 reaches 7 and is rejected.
                if (offset + length > lineLength)
                    throw new Exception(
                        "The offset and the length is greater than the replacement line length.");

                // Editing through the document rather than the widget lets the document's
                // listeners see the change.
                doc.replace(lineOffset + offset, length, text);
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);

        if (r.failure != null)
        {
            UIScripting.throwException(r.failure);
        }
    }
    
    /**
     * Polls for a line count strictly above numOfLine without logging or activating the part
     * first.
     */
    public void waitUntilLineCountGreaterThan(final int numOfLine)
        throws ScriptingException
    {
        ICondition cond = new Waiter.ICondition() {
            public boolean check() throws Exception
            {
                if (getLineCount() > numOfLine)
                    return true;
                else
                    return false;
            }

            public void fail() throws ScriptingException
            {
                UIScripting.throwException("Wait condition time out.",
                    "The number of line is not greater than " + numOfLine);
            }
        };
        Waiter.waitUntilConditionOrTimeout(cond);
    }

    /**
     * Dispatches event to the viewer's control asynchronously and returns once the UI thread has
     * started the runnable or after 5 seconds, whichever comes first; it does not wait for the
     * event to be processed.
     */
    public void sendEvent(final Event event) throws ScriptingException
    {
        UIScripting.log();

        final Object lock = new Object();
        // The caller holds lock before queueing the runnable, and the runnable must take the same
        // lock before notifying, so it can only notify after lock.wait has released the monitor
        // and the notify cannot be missed.
        synchronized (lock)
        {
            SafeRunnable r = new SafeRunnable() {
                protected void safeRun() throws Exception
                {
                    synchronized (lock)
                    {
                        // Notifying before the event is executed lets the caller return while the
                        // UI thread is still handling the event.
                        lock.notify();
                    }
                    
                    CommandExecutor
                        .executeEventCommand(fViewer.getControl(), event);
                }
            };
            PlatformUI.getWorkbench().getDisplay().asyncExec(r);

            // wait until the runnable has started, at most 5 seconds
            try
            {
                // An interrupt ends the wait early and is swallowed.
                lock.wait(5000);
            }
            catch (InterruptedException e)
            {
                // ignored
            }
        }
    }
}
