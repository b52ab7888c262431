package com.ti.backplane.bind;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of binds on a backplane. Binds are made on first request and kept by URI.
 */
public abstract class AbstractBindFactory {

	private final String fName;
	private final IBackplane fBackplane;
	/**
	 * Keys are the URIs inside this factory, without the factory name.
	 */
	protected final Map<String, IBind> fBinds = new HashMap<String, IBind>();

	protected AbstractBindFactory(String name, IBackplane backplane) {
		fName = name;
		fBackplane = backplane;
	}

	public String getName() {
		return fName;
	}

	public IBackplane getBackplane() {
		return fBackplane;
	}

	/**
	 * Returns the bind for a URI inside this factory, making it on the first request; null when
	 * the factory has no such bind.
	 */
	public IBind getBinding(String uri) {
		IBind bind = fBinds.get(uri);
		if (bind == null) {
			// A null result is not cached, so createBind is asked again on every request for an
			// unknown URI.
			bind = createBind(uri);
			if (bind != null)
				fBinds.put(uri, bind);
		}
		return bind;
	}

	/**
	 * Makes the bind for a URI, or returns null.
	 */
	protected abstract IBind createBind(String uri);

	/**
	 * Disposes every bind made so far.
	 */
	public void dispose() {
		for (IBind bind : fBinds.values())
			bind.dispose();
		// Clearing the map means binds requested after dispose are made anew.
		fBinds.clear();
	}
}
