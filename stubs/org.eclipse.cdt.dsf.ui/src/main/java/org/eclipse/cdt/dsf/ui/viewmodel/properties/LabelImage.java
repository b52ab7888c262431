// Stand-in for CDT DSF's LabelImage: the image of an element's label.
package org.eclipse.cdt.dsf.ui.viewmodel.properties;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;
import org.eclipse.jface.resource.ImageDescriptor;

public class LabelImage extends LabelAttribute {

	private ImageDescriptor fImageDescriptor;

	public LabelImage() {
	}

	public LabelImage(ImageDescriptor image) {
		fImageDescriptor = image;
	}

	public ImageDescriptor getImageDescriptor() {
		return fImageDescriptor;
	}

	public void setImageDescriptor(ImageDescriptor image) {
		fImageDescriptor = image;
	}

	@Override
	public void updateAttribute(ILabelUpdate update, int columnIndex, IStatus status, Map<String, Object> properties) {
		update.setImageDescriptor(fImageDescriptor, columnIndex);
	}
}
