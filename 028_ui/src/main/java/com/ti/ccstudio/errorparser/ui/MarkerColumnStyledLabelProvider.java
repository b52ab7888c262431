package com.ti.ccstudio.errorparser.ui;

import java.util.ArrayList;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;
import org.eclipse.ui.views.markers.MarkerField;
import org.eclipse.ui.views.markers.MarkerItem;

/**
 * Implements label provider for marker fields that report contents with hyperlink(s).
 * It is installed on the <code>org.eclipse.ui.ide.severityAndDescriptionField</code> and
 * <code>org.eclipse.ui.ide.allSeverityField</code> columns.
 * 
 * This class uses MarkerHyperlinkGenerator as the concrete hyperlink generator.
 */
public class MarkerColumnStyledLabelProvider extends StyledCellLabelProvider
{

	/* The original marker field owned */
	MarkerField field;

    /* The internal marker image manager */
    private ResourceManager imageManager;

	/* Use this internal class as the concrete hyperlink generator */
	protected MarkerHyperlinkGenerator hyperlinkgenerator;

	/**
	 * Creates a label provider that wraps the given marker field.
	 * 
	 * @param mfield the original marker field
	 */
	MarkerColumnStyledLabelProvider(MarkerField mfield)
	{
	    // The registry value is never used; only the getDefault call itself is kept.
	    @SuppressWarnings("unused")
	    FieldDecorationRegistry registry = FieldDecorationRegistry.getDefault();
		this.field = mfield;

		// create an image manager to manage all the images created by this class
		this.imageManager = new LocalResourceManager(IDEWorkbenchPlugin.getDefault().getResourceManager());
		// The field renders its images through this manager, so disposing the manager in dispose
		// releases them together.
		this.field.setImageManager(imageManager);

		// Default to use the internal marker hyperlink class
		hyperlinkgenerator = new MarkerHyperlinkGenerator();
	}

	@Override
	public void dispose()
	{
		super.dispose();
        // Released after the superclass, because the wrapped field keeps using this manager while
        // the cell renders.
        this.imageManager.dispose();
	}

	// Lets the marker field render the cell first, then replaces the text with the
	// hyperlink-filtered text and overlays the hyperlink style ranges.
	public void update(ViewerCell cell)
	{
		// The field renders first so that text, image and colours are set before hyperlinks are
		// overlaid.
		field.update(cell);

        // remove the marks added by hyperlink generator
        clearStyleRangesAndLinks(cell);

		// Continue if the element is a MarkerItem
		Object x = cell.getElement();
		// Cells whose element is not a MarkerItem keep the field's own rendering, with styles and
		// link data already cleared.
		if(x instanceof MarkerItem)
		{
			MarkerItem item = (MarkerItem) x;

			// Get the original marker text from the field
			String text = field.getValue(item);

			IMarkerHyperlinks links = hyperlinkgenerator.getHyperlinks(item, field, text);
			if(links != null)
			{
				ArrayList styles = links.getStyleRanges();
				// When there are no links, the text the field set is left unchanged, so unlinked
				// rows keep their original look.
				if(styles.size() > 0)
				{
					cell.setText(links.getDisplayText());
					// The ranges hold offsets into the display text, not the raw text, so both
					// must be set together.
					StyleRange[] styleRanges = (StyleRange[]) styles.toArray(new StyleRange[styles.size()]);
					cell.setStyleRanges(styleRanges);

					// link the hyperlinks object to the cell's data
					// Please see ProblemsViewDecorator.MyHyperlinkListener.findHyperlink( )
					cell.getItem().setData(getHyperlinksDataKey(cell), links);
				}
			}
		}
	}

    /**
     * Cells are reused between rows, so stale ranges and link data from the previous element must
     * be removed first.
     */
    protected static void clearStyleRangesAndLinks(ViewerCell cell)
    {
        cell.setStyleRanges(null);
        cell.getItem().setData(getHyperlinksDataKey(cell), null);
    }

	/**
	 * There is one key per column, so two hyperlink columns on the same row never overwrite each
	 * other's data.
	 */
	static String getHyperlinksDataKey(ViewerCell cell)
	{
		return new StringBuilder(MarkerHyperlinkGenerator.KEY_LINKS_PREFIX)
			.append(cell.getColumnIndex()).toString();
	}
}
