package com.ti.ccstudio.debug.internal.ui.breakpoint.utils;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.service.contexts.modules.FunctionElement;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IDeclaration;
import org.eclipse.cdt.core.model.IFunction;
import org.eclipse.cdt.core.model.IMethod;
import org.eclipse.cdt.core.model.ISourceRange;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides utility methods related to a method object.
 *
 */
public final class MethodObjectUtils 
{
		
	/**
	 * This method returns the selected function expression in the workbench
	 * part. If no text is selected, the currently selected function will be
	 * returned. For TI DSF function, the full expression will be returned. For
	 * example, the full expression for a TI DSF function "int Sum(int, int)"
	 * will be returned without the parameters.
	 *
	 * @return The selected function expression in the workbench part
	 */
	public static String getActivePartSelectedExpression()
	{
		String expression = null;
		// When the selection resolves to a C model function, the result is "name:::path, line N".
		// setBpLocationProperty splits that on ":::".
		IDeclaration declaration = getActivePartSelectedDeclaration();

		// for code composer language, we return the function name with the file path
		if (declaration != null)
		{
			expression = declaration.getElementName();
			// This resolves the active part's selection again, rather than reusing declaration.
			String sourceHandle = getActivePartSelectedFullpath();
			// The line comes from getDeclarationLine and is 0 on error.
			int line = getDeclarationLine(declaration);
			expression += "" + ":::" + sourceHandle + ", line " + line;//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$				
			return expression;
		}
		// for TI DSF language, we want to parse the context for declaration.
		return getActivePartSelectedTIFunctionExpression();
	}

	/**
	 * This method returns the TI DSF function expression. For TI DSF function,
	 * the full expression will be returned. For example, the full expression
	 * for a TI DSF function "int Sum(int, int)" will be returned without the
	 * parameters.
	 *
	 * @return The function expression
	 */
	private static String getActivePartSelectedTIFunctionExpression()
	{
		ISelection selection = WorkbenchPartUtils.getActivePartSelection();
		if (selection instanceof IStructuredSelection)
		{
			Object element = ((IStructuredSelection)selection).getFirstElement();
			if (element instanceof IDMVMContext)
			{
				IDMContext dmContext = ((IDMVMContext)element).getDMContext();
				if (dmContext instanceof FunctionElement)
				{
					// A DSF function name such as "int Sum(int, int)" is cut at the first "(",
					// giving "int Sum". An index of 0 or -1 leaves the name whole.
					String name = ((FunctionElement)dmContext).getName();
					int index = name.indexOf("("); //$NON-NLS-1$
					if (index > 0)
					{
						name = name.substring(0, index);
					}
					return name;						
				}
			}
		}
		return null;
	}
	
	/**
	 * This method returns the file name for the selected function of the
	 * active workbench part.
	 *
	 * @return The file name for the selected function of the active
	 *         workbench part
	 */
	public static String getActivePartSelectedFilename()
	{
		IDeclaration declaration = getActivePartSelectedDeclaration();

		// retrieve the file containing the function declaration
		ITranslationUnit tu = declaration.getTranslationUnit();
		if (tu != null)
		{
			IResource resource = tu.getResource();
			if (resource != null)
			{
				// A resource without a local location would make getLocation null here.
				return resource.getLocation().lastSegment();
			}
			return tu.getPath().lastSegment();
		}							
		return null;
	}
	
	/**
	 * This method returns the full path for the selected function of the
	 * active workbench part.
	 *
	 * @return The full path for the selected function of the active
	 *         workbench part.
	 */
	public static String getActivePartSelectedFullpath()
	{
		IDeclaration declaration = getActivePartSelectedDeclaration();

		// retrieve the file containing the function declaration
		ITranslationUnit tu = declaration.getTranslationUnit();
		if (tu != null)
		{
			IResource resource = tu.getResource();
			if (resource != null)
			{
				return resource.getLocation().toOSString();
			}
			return tu.getPath().toOSString();
		}		
		return null;
	}
	
	/**
	 * This method provide the code composer function or method declaration
	 * for the selected function in the active workbench part.
	 *
	 * @return The declaration of the selected function in the active workbench
	 *         part
	 */
	private static IDeclaration getActivePartSelectedDeclaration()
	{
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPart activePart = activeWorkbenchWindow.getActivePage().getActivePart();
		ISelection selection = WorkbenchPartUtils.getActivePartSelection();
		return WorkbenchPartUtils.getSelectionDeclaration(activePart, selection);
	}
	
	/**
	 * This method provides the code composer translation unit for the given
	 * CCS file.
	 * <p>
	 * A translation unit is a compilation unit that can contain C source
	 * elements where other files such as headers cannot.
	 *
	 * @param file The CCS file to get the translation unit for
	 * @return Returns the translation unit or null if not found
	 */
	private static ITranslationUnit getTranslationUnit(IFile file)
	{
		// CoreModel.create returns a non-translation-unit or null for files that are not C
		// sources; both give null.
		ICElement element = CoreModel.getDefault().create(file);
		if (element instanceof ITranslationUnit)
		{
			return (ITranslationUnit)element;
		}		
		return null;
	}
	
	/**
	 * This method returns the code composer function or method declaration for
	 * the given selection in the workbench part. Possible workbench parts may
	 * include a CCS editor or C/C++ view. If the selection is not a valid
	 * code composer function selection, null is returned.
	 *
	 * @param part The active workbench part
	 * @param selection The selected function in the workbench part
	 * @return Returns the declaration of the selected function in the workbench
	 *         part or null if not a valid code composer function
	 */
	public static IDeclaration getSelectionDeclaration(IWorkbenchPart part, ISelection selection)
	{
		ICElement element = null;
		if (selection instanceof ITextSelection)
		{
			String text = ((ITextSelection)selection).getText();
			if (text != null)
			{
				IResource resource = WorkbenchPartUtils.getResource(part);
				if ((resource instanceof IFile))
				{
					ITranslationUnit tu = getTranslationUnit((IFile)resource);
					if (tu != null)
					{
						try
						{
							// Looks up a child element by the trimmed selected text. Exceptions
							// are swallowed so that text which is not a function just gives null.
							element = tu.getElement(text.trim());
							if (element instanceof IFunction || element instanceof IMethod)
							{
								return (IDeclaration)element;
							}
						}
						catch (Exception e)
						{
							// do nothing since the function might not be a valid code composer function
						}
					}
				}
			}
		}
		else if (selection instanceof IStructuredSelection)
		{
			IStructuredSelection ss = (IStructuredSelection)selection;

			// Only single-element structured selections are accepted.
			if (ss.size() == 1)
			{
				if (ss.getFirstElement() instanceof IFunction || ss.getFirstElement() instanceof IMethod)
				{
					return (IDeclaration)ss.getFirstElement();
				}
			}
		}
		return null;
	}
	
	/**
	 * This method returns the line number in the code composer file for the
	 * given workbench part declaration. If an error occurs such as IO
	 * exception or unavailable code composer module, the line number will be
	 * 0.
	 *
	 * @param declaration The code composer function declaration
	 * @return Returns the line number in the code composer file for the
	 *         workbench part declaration or 0 if an error occurred
	 */
	public static int getDeclarationLine(IDeclaration declaration)
	{
		int lineNumber = 0;
		try
		{
			ISourceRange sourceRange = declaration.getSourceRange();
			if (sourceRange != null)
			{
				// Which line base getStartLine uses comes from the C model; this value is used as
				// it stands.
				lineNumber = sourceRange.getStartLine();
			}
		}
		catch (CModelException e)
		{
			CCSDebugPlugin.log(e);
		}
		return lineNumber;
	}
	
}
