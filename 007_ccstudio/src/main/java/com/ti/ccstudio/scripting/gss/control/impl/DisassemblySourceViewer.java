package com.ti.ccstudio.scripting.gss.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.SWTAccessor;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.impl.VirtualSourceViewer;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.AddressRulerColumn;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.FunctionOffsetRulerColumn;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.presentation.DisassemblyIPAnnotation;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional.IDisassemblyPart;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Reaches internal disassembly classes of the debug UI, so those restricted-access warnings are
 * suppressed for the whole type.
 */
@SuppressWarnings( "restriction" )
public class DisassemblySourceViewer extends VirtualSourceViewer 
{
    public DisassemblySourceViewer(IWorkbenchPart part, IActivatable parent)
    {
        super(part, parent);

        // Compares against the class name text so no compile-time type for the view is needed; for
        // any other part the viewer and ruler fields keep whatever the superclass set.
        if (part.getClass().toString().contains("DisassemblyView")) 
        {
            try 
            {
                // getSourceViewer is declared on the part's superclass, not on its runtime class,
                // so the lookup has to name that superclass.
                fViewer = (SourceViewer)SWTAccessor.invokeDeclaredMethod(part, part.getClass().getSuperclass(),"getSourceViewer", new Object[0] );
                fRuler = (IVerticalRuler) SWTAccessor.invokeDeclaredMethod(fViewer, SourceViewer.class, "getVerticalRuler", new Object[0] );
            } 
            catch (Exception e) 
            { 
                // A failed reflective lookup is only printed; construction still succeeds.
                e.printStackTrace(); 
            }
        }
    }
 
    /**
     * Get the text at the specified line in the viewer.
     * The line number is 1-based.  
     * Returns a string corresponding to the address, 
     * function offset, and the full line.  If any of these three parts do not have a value it 
     * is left out.  They are separated by spaces.
     * E.g. 00000001 (HALT + 1) short 0xe0 ; break "process_hld_irq(cuid, dir )" on process.c:1816
     *      00002002
     *      (HALT + 0) short 0xe0 ; break "process_hld_irq(cuid, dir )" on process.c:1816
     *      0000005d process_hld_irq(cuid, dir );
     *      (HALT + 1) short 0xe0 ; break "process_hld_irq(cuid, dir )" on process.c:1816
     *      00000004
     *
     * @param line the line number (1 based)
     */
    @Override
    public String getLineText(int line) throws ScriptingException
	{
        // The three pieces are fetched first and joined below in the order address, function
        // offset, full line, each separated by one space.
        UIScripting.log();
        activateParent();
        String disassemblyFullLine = super.getLineText(line);
        String address = getAddressAtLine(line);
        String functionOffset = getFunctionOffsetAtLine(line);
        
        String result = disassemblyFullLine;

        // an address starting with "." is a placeholder, so let pending UI updates finish
        if (address != null && address.startsWith(".")) {
            Waiter.waitUntilUIUpdates();
            address = getAddressAtLine(line);
        }
        
        // A blank or null line is returned unchanged, without address or offset.
        if (disassemblyFullLine != null &&
            disassemblyFullLine.trim().length() > 0)
        {
            // An address beginning with "..." is left out, but the offset and line can still be
            // shown.
            if (address != null && address.trim().length() != 0 && !address.startsWith("...")) {
                result = address;
            }
            if (functionOffset != null && 
                functionOffset.trim().length() > 0) 
            {	                
                // Still equal to the full line means no address was taken, so the offset starts
                // the result.
                if (result.equals(disassemblyFullLine)) {
                    result = functionOffset;
                }
                else   {
                    result += " " + functionOffset;
                }
            }
            // The full line is appended only when something was put in front of it; otherwise the
            // result is the bare line, as in the examples above.
            if (!result.equals(disassemblyFullLine)) {
                result += " " + disassemblyFullLine;
            }
        }

        return result;
    }

    /**
     * Get the disassembly text line at the specified line in the viewer,
     * without address or function offset.
     * The line number is 1-based.    
     *
     * @see getLineText
     * @param line the line number (1 based)
     */
    public String getDisassemblyText(int line) throws ScriptingException
    {
        UIScripting.log();
        activateParent();

        // return only the disassembly full line in this case (no address or offset)
        return super.getLineText(line);
    }
    
    /**
     * Check if the line at the indicated line number is a source line 
     * or a disassembly line.
     * A line counts as source if it ends with a semicolon, is a brace,
     * or starts with while/if.
     *
     * @param line the number of the line to check (the first line is 1)
     * @return true if the line is a source line, false if a disassembly line
     */
    public boolean isSourceLine(int line) throws ScriptingException
    {
        UIScripting.log();
        activateParent();
        return isSourceLine(getDisassemblyText(line));
    }
    
    /**
     * Check if the line at the indicated line number is a label.
     *
     * @param line the number of the line to check (the first line is 1)
     * @return true if the line is a label line, false otherwise
     */
    public boolean isLabel(int line) throws ScriptingException
    {
        UIScripting.log();
        activateParent();
        // check the disassembly text to see if it is a label
        return isLabel(getDisassemblyText(line));
    }
   
    /**
     * Pure text test, so a C statement such as "x = 1;" and any disassembly text ending in ";" are
     * both reported as source. Null or empty input gives false.
     */
    private boolean isSourceLine(String line)
	    throws ScriptingException
    {
	    if (line == null || line.length() == 0)
	    {
		    return false;
	    }

	    String text = line.trim();
	    if (text.endsWith(";") || 
            text.equals("{") || text.equals("}") || 
            text.startsWith("while") || text.startsWith("if")) 
	    {
		    return true;
	    }
	    return false;
    }
   
    /**
     * Any trimmed text ending in ":" counts, which can include source lines ending in a colon.
     * Null or empty input gives false.
     */
    private boolean isLabel(String line)
	    throws ScriptingException
    {
	    if (line == null || line.length() == 0)
	    {
		    return false;
	    }

	    String text = line.trim();
	    if (text.endsWith(":")) 
	    {
		    return true;
	    }
	    return false;
    }

		 
    /**
     * Get the address at the specified line in the disassembly viewer,
     * or null if it is not available.
     *
     * @param line the line number (1 based)
     */
    public String getAddressAtLine(int line) throws ScriptingException 
    {
		// Returns null for any part that is not a disassembly part, when no address column is
		// present, or when the reflective call fails.
		if (fPart instanceof IDisassemblyPart) 
		{
			try 
			{  
				SourceViewer sourceViewer = (SourceViewer)((IDisassemblyPart)fPart).getTextViewer();
				// This local fRuler hides the field set in the constructor and is looked up fresh
				// on every call, so ruler changes after construction are picked up.
				IVerticalRuler fRuler = (IVerticalRuler)SWTAccessor.invokeDeclaredMethod(sourceViewer, sourceViewer.getClass().getSuperclass(), "getVerticalRuler", new Object[0] );
				if (fRuler instanceof CompositeRuler) 
				{
					CompositeRuler compRuler = (CompositeRuler)fRuler;
					Iterator iter = compRuler.getDecoratorIterator();
					while (iter.hasNext()) 
					{
						IVerticalRulerColumn column = (IVerticalRulerColumn)iter.next();
						if (column instanceof AddressRulerColumn) 
						{
			    			AddressRulerColumn myColumn = (AddressRulerColumn) column;
							// createDisplayString is not public on the ruler column, so it is
							// found by name and made accessible.
							Method m = myColumn.getClass().getDeclaredMethod( "createDisplayString", new Class[] {Integer.TYPE} );
							m.setAccessible(true);
							
							// convert the viewer-local line to a document line
							return (String)m.invoke(myColumn, new Object[] {new Integer(line + super.getTopIndex() - 2)});
						}
					}
				}
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace(); 
			}
		}
		return null;
    }
 
    /**
     * Get the function offset at the specified line in the viewer,
     * or null if it is not available.
     *
     * @param line the line number (1 based)
     */
    public String getFunctionOffsetAtLine(int line) throws ScriptingException
    {
		// Same lookup as getAddressAtLine, but it reads the function offset column; null means not
		// available.
		if (fPart instanceof IDisassemblyPart) 
		{
			try 
			{  
				SourceViewer sourceViewer = (SourceViewer)((IDisassemblyPart)fPart).getTextViewer();
				IVerticalRuler fRuler = (IVerticalRuler)SWTAccessor.invokeDeclaredMethod(sourceViewer, sourceViewer.getClass().getSuperclass(), "getVerticalRuler", new Object[0] );
				if (fRuler instanceof CompositeRuler) 
				{
					CompositeRuler compRuler = (CompositeRuler)fRuler;
					Iterator iter = compRuler.getDecoratorIterator();
					while (iter.hasNext()) 
					{
						IVerticalRulerColumn column = (IVerticalRulerColumn)iter.next();
						if (column instanceof FunctionOffsetRulerColumn) 
						{
			    			FunctionOffsetRulerColumn myColumn = (FunctionOffsetRulerColumn) column;
							Method m = myColumn.getClass().getDeclaredMethod( "createDisplayString", new Class[] {Integer.TYPE} );
							m.setAccessible(true);
							
							// convert the viewer-local line to a document line
							return (String)m.invoke(myColumn, new Object[] {new Integer(line + super.getTopIndex() - 2)});
						}
					}
				}
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace(); 
			}
		}
		return null;
    }

    /**
     * Carries a value out of a Runnable run through Display.syncExec, since run() itself cannot
     * return one.
     */
    abstract class ResultRunnable implements Runnable {
        private Object result = null;
        public Object getResult() { return result; }
        public void setResult(Object result) { this.result = result; }
    }
 
    /**
     * Get the current line of execution in this disassembly viewer or -1 if there isn't one.
     *
     * @return the line number of the line of execution if one in this viewer, -1 otherwise
     */
    int getCurrentLineOfExecution0() throws ScriptingException {
		if (fPart instanceof IDisassemblyPart) 
        {
			try 
			{  
				SourceViewer sourceViewer = (SourceViewer)((IDisassemblyPart)fPart).getTextViewer();
				IVerticalRuler fRuler = (IVerticalRuler)SWTAccessor.invokeDeclaredMethod(sourceViewer, sourceViewer.getClass().getSuperclass(), "getVerticalRuler", new Object[0] );
				if (fRuler instanceof CompositeRuler) 
				{
					CompositeRuler compRuler = (CompositeRuler)fRuler;
					Iterator iter = compRuler.getDecoratorIterator();
					while (iter.hasNext()) {
						IVerticalRulerColumn column = (IVerticalRulerColumn)iter.next();
						if (column instanceof AnnotationRulerColumn) {
			    			AnnotationRulerColumn myColumn = (AnnotationRulerColumn) column;
                            IAnnotationModel annotationModel = myColumn.getModel();
                            Iterator annotationIterator = annotationModel.getAnnotationIterator();
                            Position position = null;
                            while (annotationIterator.hasNext())
                            {
                                Annotation annotation = (Annotation) annotationIterator.next();
                                // Only the first instruction-pointer annotation found is used.
                                if (annotation instanceof DisassemblyIPAnnotation)
                                {
                                    position = annotationModel.getPosition( annotation );
                                    break;
                                }
                            }
                            if (position != null) 
                            {
                                // can't access sourceViewer from a non-UI thread directly
	                            final Position immutablePosition = position;
    	                        final SourceViewer immutableViewer = sourceViewer;

                                ResultRunnable runnable = new ResultRunnable() {
		                            public void run() {
                                        try {
                                            // Document line minus top index gives a 0-based row in
                                            // the viewport. A negative value means the line is
                                            // scrolled above the view.
                                            setResult(new Integer(immutableViewer.getDocument().getLineOfOffset( immutablePosition.offset ) - immutableViewer.getTopIndex()));
                                        }
                                        catch (BadLocationException e) { e.printStackTrace(); }
                                    }
	                            };
                                
                                // syncExec blocks until run() finishes, so the result can be read
                                // right after it.
                                Display.getDefault().syncExec(runnable);
                                Object result = runnable.getResult();
                                if (result instanceof Integer)
                                {
                                    int lineNumber = ((Integer)result).intValue();
                                    // Rows above the viewport give -1. Rows below it are still
                                    // returned, even though they are not visible.
                                    if (lineNumber >= 0) {
                                        // add one since the viewer lines are 0-based, but the scripting API has 1-based lines
                                        return lineNumber + 1;
                                    }
                                }
                            }
						}
					}
				}
			} 
			catch (Exception e) 
			{ 
				e.printStackTrace(); 
			}
		}
        return -1;
        
    }
 
 
    /**
     * Get the current line of execution in this disassembly viewer or -1 if there isn't one.
     *
     * @return the line number of the line of execution if one in this viewer, -1 otherwise
     */
    public int getCurrentLineOfExecution() throws ScriptingException {
        // A one-element array lets the anonymous condition store a value the method can return.
        final int[] line = {-1};
        // Polls until a line is found or the wait times out. The last value read is returned, so
        // this method can return -1.
        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
            public boolean check() throws Exception {
                line[0] = getCurrentLineOfExecution0();
                if (line[0] != -1) {
                    return true;
                }
                return false;
            }
        });
        return line[0];
    }
}
