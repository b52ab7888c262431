/*
 * Secondary key for a sub-expression. It pairs a parent context with expression meta, and only the
 * context, the meta UID and the relative name decide equality. Two keys built from different meta
 * objects with the same UID and name therefore match.
 */
package com.ti.ccstudio.lerm.model;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/**
 * Class for secondary key to sub-expression.
 */
class ExprContextKey {
	//
	// Members
	//
	private IDMContext context;
	private ExprMeta meta;

	/**
	 * Constructor.
	 * 
	 * @param ctx
	 * @param exprmeta
	 */
	ExprContextKey(IDMContext ctx, ExprMeta exprmeta) {
		context = ctx;
		meta = exprmeta;
	}

	@Override
	public int hashCode() {
		int contextHashCode = (context == null) ? 0 : context.hashCode();
		int expressionHashCode = meta.getUID() == null ? 0 : meta.getUID().hashCode();
		int nameHashCode = meta.getRelativeName() == null ? 0 : meta.getRelativeName().hashCode();
		// Adds the three part hashes, with null counting as 0. Keys that are equal under equals
		// get the same sum.
		return contextHashCode + expressionHashCode + nameHashCode;

	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (!(object instanceof ExprContextKey))
			return false;

		ExprContextKey other = (ExprContextKey) object;
		// A null context matches only a null context. The UID and name checks below follow the
		// same null rule.
		if (context != null && !context.equals(other.getContext())) {
			return false;
		}
		if (context == null && other.getContext() != null) {
			return false;
		}

		final String expression = meta.getUID();
		final String yexp = other.getMeta().getUID();
		if (expression != null && !expression.equals(yexp)) {
			return false;
		}
		if (expression == null && yexp != null) {
			return false;
		}

		final String relname = meta.getRelativeName();
		final String yname = other.getMeta().getRelativeName();
		if (relname != null && !relname.equals(yname)) {
			return false;
		}
		if (relname == null && yname != null) {
			return false;
		}
		return true;
	}

	public IDMContext getContext() {
		return context;
	}

	ExprMeta getMeta() {
		return meta;
	}

}
