/*
 * Mirrors the value of a FilesBind: whenever the files bind reports a value or status change, this
 * bind re-reads that list and publishes it as its own value.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;

import java.util.ArrayList;

class FileNamesBind extends StreamBaseValueBind {

    /**
     * Watches the single FilesBind at index 0; both listener methods re-read its value, and the
     * value one also completes the callback.
     */
    AbstractBindDependent fParentBinds;    
    FileNamesBind(StreamModel model, FilesBind filesBind) {
        super( model, filesBind.getValue());
        
        fParentBinds = new AbstractBindDependent( new IBindValue[]{filesBind} ) {

			public void onStatusChanged(int index, IStatus status) {
	            FileNamesBind.this.onDependantChanged();
			}

			public void onValueChanged(int index, IFinished callback) {
	            FileNamesBind.this.onDependantChanged();
	            if (callback != null)
	            {
	            	callback.done(null);
	            }
			}};
        // Sets the initial value, since no change notification has arrived yet.
        onDependantChanged();
    }

    void onDependantChanged() {
    	ArrayList<String> value = (ArrayList<String>)((FilesBind)fParentBinds.fBinds[0]).getValue();
    	setValue(value, null);
    }
}
