/*
 * A single entry of the files collection, named "file[index]" and holding a FileValue built from
 * its index; it adds an "$out" child and releases its value when disposed.
 */
package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IDisposable;

class FileBind extends AbstractFileBind {

    FileBind( StreamModel model, FilesBind arrayBind, String index) {
        super(model, arrayBind, index, "file["+ index + "]");
        setValue( new FileValue( getModel(), index ), null);
    }

	@Override
	protected IBind createNewBind(String uri) {
		// Bindings from the superclass take priority; only an unmatched "$out" yields an
		// OutFileBind, and any other unmatched uri yields null.
		IBind ret = super.createNewBind(uri);
		if (ret != null) return ret;
		if (uri.equals("$out")) {
			return new OutFileBind( getModel(), this );
		}
		return null;
	}
	
    @Override
    void onDependantChanged() {
    }

    @Override
    public void dispose() {
        // The value is disposed before the superclass disposes the bind itself.
        if (getValue() instanceof IDisposable) ((IDisposable)getValue()).dispose();
        super.dispose();
    }
}
