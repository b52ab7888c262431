/*
 * Base for objects identified by a Version alone. Equality and hash use only the version. The
 * natural order reverses Version's own order, which the code labels newest to oldest. sort returns
 * a set that keeps that order.
 */
package com.ti.common.project.core.tools;

import com.ti.common.project.core.Version;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class AVersionedObject implements Comparable<AVersionedObject> {
	/**
	 * Copies into a list because Collections.sort needs one, then into a LinkedHashSet so
	 * iteration keeps the sorted order; an empty set yields an empty set.
	 */
	public static <T extends AVersionedObject> Set<T> sort(Set<T> versionedObjects) {
		List<T> list = new LinkedList<T>(versionedObjects);
		Collections.sort(list);
		return new LinkedHashSet<T>(list);
	}
	
	protected final Version version;

	protected AVersionedObject(Version version) {
		this.version = version;
	}

	public final Version getVersion() {
		return version;
	}
	
	public int hashCode() {
		return version.hashCode();
	}

	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AVersionedObject))
			return false;
		AVersionedObject other = (AVersionedObject)obj;
		return version.equals(other.version);
	}

	public int compareTo(AVersionedObject other) {
		// The operands are swapped so the result is the reverse of Version's compareTo: if
		// a.version sorts before b.version, then a.compareTo(b) is positive and b comes first.
		return other.version.compareTo(version); // newest... oldest
	}

}
