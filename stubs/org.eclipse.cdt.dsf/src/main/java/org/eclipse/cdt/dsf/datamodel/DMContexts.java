// Stand-in for CDT DSF's DMContexts: searches through a context's ancestors.
package org.eclipse.cdt.dsf.datamodel;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class DMContexts {

	public static final IDMContext[] EMPTY_CONTEXTS_ARRAY = new IDMContext[0];

	/** The context itself or its nearest ancestor (breadth first) that is of the given type, or null. */
	@SuppressWarnings("unchecked")
	public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> ancestorType) {
		if (ctx == null) {
			return null;
		}
		for (IDMContext c : toList(ctx)) {
			if (ancestorType.isInstance(c)) {
				return (V) c;
			}
		}
		return null;
	}

	/** Every context of the given type among the context and its ancestors, nearest first, or null if none. */
	@SuppressWarnings("unchecked")
	public static <V extends IDMContext> V[] getAllAncestorsOfType(IDMContext ctx, Class<V> ancestorType) {
		if (ctx == null) {
			return null;
		}
		List<V> found = new ArrayList<V>();
		for (IDMContext c : toList(ctx)) {
			if (ancestorType.isInstance(c)) {
				found.add((V) c);
			}
		}
		if (found.isEmpty()) {
			return null;
		}
		return found.toArray((V[]) Array.newInstance(ancestorType, found.size()));
	}

	/** The nearest proper ancestor of the given type, or null. */
	@SuppressWarnings("unchecked")
	public static <V extends IDMContext> V getParentOfType(IDMContext ctx, Class<V> ancestorType) {
		if (ctx == null) {
			return null;
		}
		List<IDMContext> all = toList(ctx);
		for (int i = 1; i < all.size(); i++) {
			if (ancestorType.isInstance(all.get(i))) {
				return (V) all.get(i);
			}
		}
		return null;
	}

	/** Whether potentialAncestor is the context itself or one of its ancestors. */
	public static boolean isAncestorOf(IDMContext ctx, IDMContext potentialAncestor) {
		if (ctx == null || potentialAncestor == null) {
			return false;
		}
		return toList(ctx).contains(potentialAncestor);
	}

	/** The context followed by its ancestors, breadth first, each once. */
	public static List<IDMContext> toList(IDMContext ctx) {
		// contexts are told apart by identity: a context's hashCode or equals may itself search its
		// ancestors (a stack frame's hash is made from its frame data, found through its thread)
		Set<IDMContext> seen = Collections.newSetFromMap(new IdentityHashMap<IDMContext, Boolean>());
		List<IDMContext> list = new ArrayList<IDMContext>();
		List<IDMContext> queue = new ArrayList<IDMContext>();
		queue.add(ctx);
		for (int i = 0; i < queue.size(); i++) {
			IDMContext c = queue.get(i);
			if (c != null && seen.add(c)) {
				list.add(c);
				for (IDMContext p : c.getParents()) {
					queue.add(p);
				}
			}
		}
		return list;
	}
}
