// Stand-in for Eclipse CDT UI's org.eclipse.cdt.internal.ui.text.CWordFinder: finds the C identifier
// at a position of a document.
package org.eclipse.cdt.internal.ui.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public class CWordFinder {

	/**
	 * @return the region of the identifier at or just before the offset, an empty region at the
	 *         offset when there is none, or null when the offset is outside the document
	 */
	public static IRegion findWord(IDocument document, int offset) {
		try {
			int start = offset;
			while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1))) {
				start--;
			}
			int end = offset;
			int length = document.getLength();
			while (end < length && Character.isJavaIdentifierPart(document.getChar(end))) {
				end++;
			}
			return new Region(start, end - start);
		} catch (BadLocationException e) {
			return null;
		}
	}
}
