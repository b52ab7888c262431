package com.ti.binding.stream.internal;

import com.ti.backplane.bind.IBind;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A value bind that also provides child binds by name; a child is made on its first request and
 * kept until this bind is disposed.
 */
abstract class StreamBaseValueBindAndBindProvider extends StreamBaseValueBind {

	/**
	 * Children in insertion order, keyed by name.
	 */
	protected Map<String, IBind> fBinds = new LinkedHashMap<String, IBind>();

	StreamBaseValueBindAndBindProvider(StreamModel model) {
		super(model);
	}

	StreamBaseValueBindAndBindProvider(StreamModel model, Object value) {
		super(model, value);
	}

	StreamBaseValueBindAndBindProvider(StreamModel model, Object value, Class<?> dataType) {
		super(model, value, dataType);
	}

	/**
	 * Makes the child bind with the given name, or returns null.
	 */
	abstract IBind createNewBind(String name);

	/**
	 * Returns the child bind with the given name, or null when there is none.
	 */
	public IBind getBinding(String uri) {
		IBind bind = fBinds.get(uri);
		if (bind == null) {
			// A null from createNewBind is not cached, so the next request tries again.
			bind = createNewBind(uri);
			if (bind != null)
				fBinds.put(uri, bind);
		}
		return bind;
	}

	@Override
	public void dispose() {
		// Children are disposed before the map is cleared and before this bind itself.
		for (IBind bind : fBinds.values())
			bind.dispose();
		fBinds.clear();
		super.dispose();
	}
}
