/*
 * Checks that the generator drops anchor tags from a problem message and gives one style range per
 * link over the text left. An anchor with no closing tag stays as plain text, with no ranges.
 */
package com.ti.ccstudio.errorparser.ui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.eclipse.swt.custom.StyleRange;
import org.junit.Test;

/**
 * A build problem's text with an anchor is shown without the tag, and the link text is
 * underlined as a link.
 */
public class MarkerHyperlinkGeneratorTest {

	@Test
	public void anchorBecomesLinkRange() {
		IMarkerHyperlinks links = new MarkerHyperlinkGenerator().getHyperlinks(null, null,
				"#10099-D: see <a href='http://localhost/advice'>advice</a> and <a href=\"liveaction:OpenAppCenter\">App Center</a>.");
		assertEquals("#10099-D: see advice and App Center.", links.getDisplayText());
		ArrayList<?> ranges = links.getStyleRanges();
		assertEquals(2, ranges.size());
		StyleRange first = (StyleRange) ranges.get(0);
		// Offsets count in the display text: "#10099-D: see " is 14 characters, and "advice" is 6.
		assertEquals(14, first.start);
		assertEquals(6, first.length);
		StyleRange second = (StyleRange) ranges.get(1);
		// "advice" ends at 20 and " and " adds 5, so the second link starts at 25; "App Center" is
		// 10 characters.
		assertEquals(25, second.start);
		assertEquals(10, second.length);
	}

	@Test
	public void unclosedAnchorStaysText() {
		IMarkerHyperlinks links = new MarkerHyperlinkGenerator().getHyperlinks(null, null, "see <a href='x'>doc");
		assertEquals("see <a href='x'>doc", links.getDisplayText());
		assertEquals(0, links.getStyleRanges().size());
	}
}
