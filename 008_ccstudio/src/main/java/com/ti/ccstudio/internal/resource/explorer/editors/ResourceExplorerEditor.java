/*
 * Form editor hosting a single ResourceExplorerPage, with its tab strip hidden and saving turned
 * off. Each editor holds one StatusMonitor reference from construction until dispose, so the
 * status listeners stay registered while any such editor is open. A custom toolkit gives scrolled
 * forms the header font and the title colour.
 */
package com.ti.ccstudio.internal.resource.explorer.editors;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.StatusMonitor;
import com.ti.ccstudio.resource.explorer.IResourceExplorer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

public class ResourceExplorerEditor extends FormEditor {

	/**
	 * Creates a ResourceEditorFormToolKit form toolkit.
	 */
	private class ResourceEditorFormToolKit extends FormToolkit {
		public ResourceEditorFormToolKit(Display display) {
			super(display);
		}

		/**
		 * Expanding in both directions lets the form fill the whole editor area instead of
		 * shrinking to its content.
		 */
		public ScrolledForm createScrolledForm(Composite parent) {
			final ScrolledForm form = new ScrolledForm(parent, getOrientation());
			form.setExpandHorizontal(true);
			form.setExpandVertical(true);
			form.setBackground(getColors().getBackground());
			form.setForeground(getColors().getColor(IFormColors.TITLE));
			form.setFont(JFaceResources.getHeaderFont());
			return form;
		}
	}

	private ResourceExplorerPage fResourceExplorerPage;

	public ResourceExplorerEditor() {
		// Paired with endMonitor in dispose; leaving out either side would leave the listener
		// count unbalanced.
		StatusMonitor.INSTANCE.beginMonitor();
	}

	@Override
	public void dispose() {
		StatusMonitor.INSTANCE.endMonitor();
		super.dispose();
	}

	public IResourceExplorer getResourceExplorer() {
		return fResourceExplorerPage;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.forms.editor.FormEditor#addPages()
	 */
	@Override
	protected void addPages() {
		try {
			fResourceExplorerPage = new ResourceExplorerPage(this);
			addPage(fResourceExplorerPage);
			Composite container = getContainer();
			// A tab height of 0 hides the strip, since there is only one page to pick.
			if (container instanceof CTabFolder) {
				((CTabFolder) container).setTabHeight(0);
			}
		} catch (PartInitException e) {
			ResourceExplorerPlugin.log(e);
		}
	}

	/**
	 * fResourceExplorerPage is null until addPages runs, so this must not be called before then.
	 */
	public void setFocus() {
		fResourceExplorerPage.setFocus();
	}

	/**
	 * Nothing is edited, so save does nothing; isSaveAsAllowed returns false to match.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	protected FormToolkit createToolkit(Display display) {
		return new ResourceEditorFormToolKit(display);
	}

}
