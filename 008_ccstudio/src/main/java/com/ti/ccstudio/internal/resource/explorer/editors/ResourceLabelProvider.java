/*
 * Supplies text, tooltips and icons for tree elements. BaseItem elements use their own label and
 * description, and anything else falls back to LabelProvider. A ContentItem first tries its own
 * icon file. If that fails, the icon is chosen by the item's action: files by a .pdf suffix, items
 * with no action by whether they have a parent, and the other actions by fixed images.
 */
package com.ti.ccstudio.internal.resource.explorer.editors;

import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.elements.BaseItem;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem;
import com.ti.ccstudio.internal.resource.explorer.elements.ContentItem.Action;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ResourceLabelProvider extends LabelProvider {

	public String getTooltip(Object element) {
		if (element instanceof BaseItem) {
			return ((BaseItem) element).getDesc();
		}
		return getText(element);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof BaseItem) {
			return ((BaseItem) element).getLabel();
		}
		return super.getText(element);
	}
	
	@Override
	public Image getImage(Object element) {
		if (element instanceof ContentItem) {
			ContentItem item = (ContentItem) element;
			
			// A null or empty path, or an image that fails to load, falls through to the icon
			// chosen by action.
			IPath path = item.getIconPath();
			if (path != null && !path.isEmpty()) {
				Image image = ResourceExplorerPlugin.getExternalImage(path);
				if (image != null) {
					return image;
				}
			}
			Action action = item.getAction();
			// getAction must not return null, because switching on a null enum throws
			// NullPointerException.
			switch (action) {
			case file:
				// The suffix check is case-sensitive, so "Guide.PDF" gets the plain file icon.
				if (item.getHref().endsWith(".pdf")) {
					return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_PDF_FILE);
				} else {
					return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_FILE);
				}
			case folder:
				return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_FOLDER);
			case weblink:
				return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_WEBLINK);
			case webfile:
				return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_WEBFILE);
			case webapp:
				return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_WEBAPP);
			// Both project actions share one icon through the fall-through.
			case projectCreate:
			case project:
				return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_PROJECT);
			case projectSpec:
				return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_PROJECT_SPEC);
			case executable:
				return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_EXEC);
			case none:
				// An item with no parent is shown as a package; a nested one is shown as a group.
				if (item.getParent() == null) {
					return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_PACKAGE);
				} else {
					return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_GROUP);
				}
			case genericNote:
				return ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_GROUP);
			// Actions without a case leave the switch and get the inherited image.
			default:
				break;
			}
		}
		return super.getImage(element);
	}
}
