/*
 * Boolean child bind tracking whether the parent's file value is open; assigning true or false
 * opens or closes it.
 */
package com.ti.binding.stream.internal;

class InOpenedBind  extends AbstractFileChildBind {

	InOpenedBind( StreamModel model, AbstractFileBind parent) {
		super(model, parent, false);
        onDependantChanged();
	}

	protected void onValueChanged(Object oldValue, Object newValue) {
		if (abstactFileValue != null) {	
			// Values that are not Boolean are ignored, so nothing is opened or closed.
			if (newValue instanceof Boolean) {
		        abstactFileValue.open((Boolean)newValue);
			}
		}
	}
	
	@Override
	void postDependantChanged() {
		 // Reports false when there is no file value to query.
		 Boolean newValue = abstactFileValue != null ? abstactFileValue.isOpened(): false;
		 setValue(newValue,	 null);
	}

	
}
