package com.ti.ccstudio.errorparser.ui;

import com.ti.ccstudio.app.center.internal.OpenAppCenterLiveAction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.browser.WebBrowserPreference;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * A helper library class to help compose hyperlinks for the given marker.
 */
public class MarkerHyperlinkGenerator implements IMarkerHyperlinkGenerator {

	// The marker attribute houses additional information for hyperlinks attached to the marker
	public static final String MARKER_ATTRIBUTE_NAME = "org.eclipse.ui.ide.marker.hyperlinkgenerator";
	/**
	 * Values starting with LIVEACTION run an action inside the workbench instead of opening a
	 * browser.
	 */
	public static final String MARKER_ATTRIBUTE_VALUE = "href";

	public static final String KEY_LINKS_PREFIX = "org.eclipse.ui.ide.marker.hyperlinkgenerator_";

	// Default browser setting for internal web browser
	public static final String MARKER_BROWSER_ID = "org.eclipse.ui.markersView.browser";
	public static final int broswerStyle = 76;
	public static final String MARKER_BROWSWE_TITLE = "Advice";

	public static final String LIVEACTION = "liveaction:";
	public static final String OPEN_APP_CENTER_ACTION = "OpenAppCenter";
	public static final String LINK_OR_DETAILS = "linkOrDetails";
	public static final String FIELD_SUFFIX = "_hyperlinks";

    /** Contains the information of a single hyperlink */
    protected static class MarkerHyperlink implements IMarkerHyperlinks {
		/** The text after the hyperlinks references are filtered out */
		String displayText;

		/** The list of style ranges that overlay the hyperlinks on the display text. See StyledText */
		ArrayList styleRanges;

		/**
		 * The array of urls found during the translation; the list needs to be parallel
		 * to the style range entities
		 */
		ArrayList urlList;

		protected MarkerHyperlink(String text, ArrayList styleRangeList, ArrayList urls) {
			displayText = text;
			styleRanges = styleRangeList;
			urlList = urls;
		}

		public String getDisplayText() {
			return displayText;
		}

		public ArrayList getStyleRanges() {
			return styleRanges;
		}

		/**
		 * Only a double-click selection activates the link; any other activation event is ignored.
		 */
		public void activate(ColumnViewerEditorActivationEvent event, int hyperlinkIndex) {
			if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) {
                activate(hyperlinkIndex);
			}

		}
        public void activate(int hyperlinkIndex) {
            // Out-of-range indexes are ignored, which covers -1 from a missed hit test.
            if (hyperlinkIndex >= 0 && hyperlinkIndex < urlList.size()) {
                try {
                    String urlString = (String) urlList.get(hyperlinkIndex);
                    if (urlString.startsWith(LIVEACTION)) {
                        executeLiveAction(urlString.substring(LIVEACTION.length()));
                    }
                    else {
                        URL url = new URL(urlString);
                        openBrowser(url, false, MARKER_BROWSER_ID, broswerStyle,
                                MARKER_BROWSWE_TITLE, MARKER_BROWSWE_TITLE);
                    }
                } catch (MalformedURLException e) {
                }
            }
        }
    }

	/**
	 * @see IMarkerHyperlinkGenerator#hasHyperlinks(MarkerItem, MarkerField)
	 */
	public boolean hasHyperlinks(MarkerItem item, MarkerField field) {
		// This always returns true; whether a cell really has links is decided by getHyperlinks
		// returning non-empty ranges.
		return true;
	}

	/**
	 * @see IMarkerHyperlinkGenerator#getHyperlinks(MarkerItem, MarkerField, String)
	 */
	public IMarkerHyperlinks getHyperlinks(MarkerItem item, MarkerField field, String text) {
		IMarkerHyperlinks links = null;

		// track the style ranges (for hyper links)
		ArrayList styleRangeList = new ArrayList(1);

		// parallel to the style ranges, the list of actual urls
		ArrayList urlList = new ArrayList(1);

		// A result is always returned, even with zero links; callers check the size of
		// getStyleRanges.
		StringBuilder sb = parseLinks(text, styleRangeList, urlList);
		links = new MarkerHyperlink(sb.toString(), styleRangeList, urlList);
		return links;
	}

	/**
	 * Excises out hyperlinks references from the text string and populate the given array of Style Ranges (and corresponding
	 * array of urls). Returns the string buffer containing the filtered string text.
	 * Note:: This routine uses an ad-hoc method where given a text string, n is the current character position (index) within the
	 * string, and adjust n appropriately.
	 *
	 * @param text
	 *            The text string is the original text which may include references to an
	 *            advice URL
	 * @param styleRangeList
	 *            The ArrayList to track the style ranges (for hyper links)
	 * @param urlList
	 *            The parallel array of actual urls (this would map to the style ranges list)
	 * @return StringBuilder The text excising out the hyperlink references
	 */
	protected static StringBuilder parseLinks(String text, ArrayList styleRangeList, ArrayList urlList) {

		// string buffer used to strip out the hyperlink references from the input string
		StringBuilder sb = new StringBuilder(text.length());

		// clean out the style range list and urls list
		styleRangeList.clear();
		// Both lists are cleared together so that index i of each list refers to the same link.
		urlList.clear();

		int a3 = -1;
		int a2 = -1;
		int a1 = -1;

		int n = 0;
		int styleRangeCounter = 0;

		// Tags are matched case-sensitively and literally, so "<A HREF=" or "<a  href=" stay as
		// plain text.
		a1 = text.indexOf("<a href=", n);
		while (a1 >= n) {
			a2 = text.indexOf(">", a1 + "<a href=".length());
			if (a2 > a1) {
				a3 = text.indexOf("</a>", a2 + ">".length());
				// If a tag is not closed, parsing stops and the rest of the text, from n onwards,
				// is copied unchanged.
				if (a3 > a2) { // including n being zero
					sb.append(text.substring(n, a1));
					// Example: "see <a href='u'>doc</a>." becomes "see doc.", with a range of
					// start 4 and length 3, and the url list holding "u".
					styleRangeCounter = sb.length();
					sb.append(text.substring(a2 + ">".length(), a3));
					String url = text.substring(a1 + "<a href=".length(), a2).trim();
					// Only one leading and one trailing quote is removed, and the two need not
					// match.
					if (url.startsWith("'") || url.startsWith("\"")) {
						url = url.substring(1).trim();
					}

					if (url.endsWith("'") || url.endsWith("\"")) {
						url = url.substring(0, url.length() - 1).trim();
					}

					StyleRange styleRange = new StyleRange(
							styleRangeCounter,
							sb.length() - styleRangeCounter,
							null, null,
							SWT.ITALIC
							);
					styleRange.underline = true;
					styleRange.underlineStyle = SWT.UNDERLINE_LINK;
					styleRangeList.add(styleRange);
					urlList.add(url);
					n = a3 + "</a>".length();
				}
				else {
					break;
				}
			}
			else {
				break;
			}
			a1 = text.indexOf("<a href=", n);
		}

		sb.append(text.substring(n));
		return sb;
	}

	/**
	 * Helper function to create proper browser instance (internal or not)
	 */
	protected static void openBrowser(URL url, boolean external, String internalBrowserId, int browserStyle,
			String name, String tooltip) {
		try {
			IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
			IWebBrowser browser = null;

			if (external) {
				browser = browserSupport.getExternalBrowser();
			}
			else {
				// The browser is created even when it then opens as an external one; the view
				// below is shown only for the internal choice.
				browser = browserSupport.createBrowser(browserStyle,
						internalBrowserId, name, tooltip);
			}

			if (browser != null) {
				browser.openURL(url);

				if (!external && browserSupport.isInternalWebBrowserAvailable()) {
					// With the internal choice, the browser is also brought up as an activated
					// view in the active page.
					if (WebBrowserPreference.getBrowserChoice() == WebBrowserPreference.INTERNAL) {
						// open internal browser as embedded view
						IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench()
								.getActiveWorkbenchWindow();
						IWorkbenchPage page = workbenchWindow.getActivePage();

						try {
							page.showView("org.eclipse.ui.browser.view",
									browser.getId(), IWorkbenchPage.VIEW_ACTIVATE);
						} catch (Exception e) {
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	protected static void executeLiveAction(String action) {
		if (action == null) {
			return;
		}

		// Any other action name is ignored.
		if (action.equals(OPEN_APP_CENTER_ACTION)) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			OpenAppCenterLiveAction.openAppCenter(window);
		}
	}
}
