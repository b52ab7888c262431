package com.ti.ccstudio.internal.resource.explorer.tree;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Pattern filter of the resource explorer tree. The pattern is turned into an {@link IMatcher} by
 * {@link #getMatcher(boolean, String)}; an element is shown when it matches itself or has a
 * descendant that matches.
 */
public class PatternFilter extends ViewerFilter {

	private IMatcher fMatcher;
	private boolean fIncludeLeadingWildcard;

	public void setIncludeLeadingWildcard(boolean includeLeadingWildcard) {
		fIncludeLeadingWildcard = includeLeadingWildcard;
	}

	/**
	 * Sets the text pattern; null or an empty pattern shows every element.
	 */
	public void setPattern(String patternString) {
		// A null matcher means every element is shown. setIncludeLeadingWildcard affects only the
		// next call here.
		if (patternString == null || patternString.length() == 0)
			fMatcher = null;
		else
			fMatcher = getMatcher(fIncludeLeadingWildcard, patternString);
	}

	/**
	 * Returns the matcher for the given pattern: a case-insensitive regular expression.
	 */
	protected IMatcher getMatcher(boolean includeLeadingWildcard, String match) {
		// The typed text is used as a regular expression, so metacharacters keep their meaning.
		// With the leading wildcard, "led" becomes ".*led", which matches "Blink LED".
		return new RegExpMatcher((includeLeadingWildcard ? ".*" : "") + match);
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (fMatcher == null)
			return true;
		// With a pattern set, each element asks about its whole subtree, so the cost grows with
		// the depth below it.
		return isElementVisible(viewer, element);
	}

	public boolean isElementVisible(Viewer viewer, Object element) {
		return isLeafMatch(viewer, element) || isParentMatch(viewer, element);
	}

	/**
	 * True when any child of the element is visible.
	 */
	protected boolean isParentMatch(Viewer viewer, Object element) {
		// Outside a structured viewer with a tree content provider there are no children to match.
		if (!(viewer instanceof StructuredViewer))
			return false;
		Object provider = ((StructuredViewer) viewer).getContentProvider();
		if (!(provider instanceof ITreeContentProvider))
			return false;
		Object[] children = ((ITreeContentProvider) provider).getChildren(element);
		if (children == null)
			return false;
		for (Object child : children) {
			// Recursive: an element stays visible when any descendant, at any depth, matches.
			if (isElementVisible(viewer, child))
				return true;
		}
		return false;
	}

	/**
	 * True when the element's label matches the pattern.
	 */
	protected boolean isLeafMatch(Viewer viewer, Object element) {
		// Stays null without an ILabelProvider, and then the element never matches.
		String labelText = null;
		if (viewer instanceof StructuredViewer
				&& ((StructuredViewer) viewer).getLabelProvider() instanceof ILabelProvider)
			labelText = ((ILabelProvider) ((StructuredViewer) viewer).getLabelProvider()).getText(element);
		return wordMatches(labelText);
	}

	/**
	 * True when the text matches the pattern, or when no pattern is set.
	 */
	protected boolean wordMatches(String text) {
		if (text == null)
			return false;
		if (fMatcher == null)
			return true;
		return fMatcher.match(text);
	}
}
