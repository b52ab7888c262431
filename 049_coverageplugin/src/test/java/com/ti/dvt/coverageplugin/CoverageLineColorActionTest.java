package com.ti.dvt.coverageplugin;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Show Coverage marks the lines of the open source file that the coverage buffer lists: covered
 * lines green, uncovered lines red, each marker spanning its line's characters.
 */
public class CoverageLineColorActionTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		InPlatform.start();
	}

	@Test
	public void coveredLinesAreMarkedGreenAndUncoveredRed() throws Throwable {
		// Markers are character ranges of the scenario's own source text: green for covered lines,
		// red for uncovered ones.
		assertEquals("LineCoverageMarkerGreen 0-12; LineCoverageMarkerRed 13-23; ",
				InPlatform.call("com.ti.dvt.coverageplugin.tests.ColoringScenario", "colour"));
	}

	@Test
	public void aLastLineWithoutNewlineIsMarkedToo() throws Throwable {
		// The end offsets are exclusive: "int x;" is 6 characters, so 0-6; the last line starts at
		// 7 and its 24 characters end the text at 31.
		assertEquals("LineCoverageMarkerGreen 0-6; LineCoverageMarkerRed 7-31; ",
				InPlatform.call("com.ti.dvt.coverageplugin.tests.ColoringScenario", "colour", "int x;\nint main() { return x; }"));
	}
}
