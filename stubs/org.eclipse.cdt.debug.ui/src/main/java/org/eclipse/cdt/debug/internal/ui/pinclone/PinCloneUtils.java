// Stand-in for CDT's PinCloneUtils: the secondary id of a cloned view carries a marker so clones can be told
// from other views.
package org.eclipse.cdt.debug.internal.ui.pinclone;

public class PinCloneUtils {

	/** Marker put in front of the secondary id of a cloned view. */
	public static final String CLONED_PART_SECONDARY_ID_PREFIX = "#clone#"; //$NON-NLS-1$

	public static String encodeClonedPartSecondaryId(String secondaryId) {
		return CLONED_PART_SECONDARY_ID_PREFIX + secondaryId;
	}

	/** The secondary id without the clone marker (unchanged if it has none). */
	public static String decodeClonedPartSecondaryId(String secondaryId) {
		if (secondaryId != null && secondaryId.startsWith(CLONED_PART_SECONDARY_ID_PREFIX)) {
			return secondaryId.substring(CLONED_PART_SECONDARY_ID_PREFIX.length());
		}
		return secondaryId;
	}

	public static boolean isClonedPart(String secondaryId) {
		return secondaryId != null && secondaryId.startsWith(CLONED_PART_SECONDARY_ID_PREFIX);
	}
}
