/*
 * Checks that MacroContainingPath keeps a .. segment that follows a macro reference while still
 * cancelling one after a plain segment, and that separators and a colon inside a reference stay in
 * one segment.
 */
package com.ti.common.project.core.internal.legacy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MacroContainingPathTest {

	@Test
	public void keepsParentSegmentsThatClimbOutOfAMacro() {
		assertEquals("${PROJECT_ROOT}/../common/x.c",
				MacroContainingPath.fromOSString("${PROJECT_ROOT}/../common/x.c").toString());
		// src holds no macro, so src/.. cancels out as in a plain path.
		assertEquals("${PROJECT_ROOT}/common/x.c",
				MacroContainingPath.fromOSString("${PROJECT_ROOT}/src/../common").append("x.c").toString());
	}

	@Test
	public void keepsParentSegmentsAppendedAfterAMacro() {
		assertEquals("${PROJECT_LOC}/../common",
				MacroContainingPath.fromOSString("${PROJECT_LOC}").append("../common").toString());
	}

	@Test
	public void keepsSeparatorsInsideAMacroReference() {
		MacroContainingPath path = MacroContainingPath.fromOSString("${workspace_loc:/proj/dir}/main.c");
		// Two segments: the reference with its slashes, and main.c; the colon inside the reference
		// is not taken as a device, so getDevice is null.
		assertEquals(2, path.segmentCount());
		assertEquals("${workspace_loc:/proj/dir}", path.segment(0));
		assertEquals(null, path.getDevice());
	}
}
