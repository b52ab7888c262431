/*
 * Shows a multi-line tooltip for items of a JFace tree viewer. The constructor attaches one inner
 * listener to the viewer's tree for mouse and mouse-track events. On hover, the listener finds the
 * item under the cursor, asks the data provider for content, and builds an on-top shell of labels
 * in a grid next to the cursor. A mouse press or the pointer leaving the tree disposes that shell.
 * The listener holds the current tip shell and disposes any earlier one before building a new one,
 * so at most one tip is open at a time; dispose() detaches the listener from the tree.
 */
package com.ti.ccstudio.ui.multiline.tooltip;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MultilineTooltip{
    private TreeViewer treeViewer;
    private IMultilineTooltipDataProvider dataProvider;
    /**
     * The same instance is registered for both listener types, and dispose() must remove this same
     * instance.
     */
    private MouseHoverListener fMouseHoverListener = new MouseHoverListener();
    
    public MultilineTooltip(TreeViewer treeViewer, IMultilineTooltipDataProvider dataProvider){
        this.treeViewer = treeViewer;
        this.dataProvider = dataProvider;
        
        assert this.treeViewer != null;
        assert this.dataProvider != null;
        
        Tree tree = treeViewer.getTree();
        // Listeners are attached only to a live tree; otherwise the tooltip never appears.
        if (tree != null && !tree.isDisposed()) {
            tree.addMouseListener(fMouseHoverListener);
            tree.addMouseTrackListener(fMouseHoverListener);
        }

    }
    public void dispose() {
        Tree tree = treeViewer.getTree();
        // Guards against a tree that has already been disposed along with its viewer, since SWT
        // rejects calls on disposed widgets.
        if (tree != null && !tree.isDisposed()) {
            tree.removeMouseListener(fMouseHoverListener);
            tree.removeMouseTrackListener(fMouseHoverListener);
        }
    }

    private class MouseHoverListener implements MouseListener, MouseTrackListener {
        
        /**
         * The currently open tip shell, or null when none is shown; displayToolTip sets it and
         * removeToolTip clears it.
         */
        private Shell fTip = null;
        private Label fNameLabel = null;
        private Label fDescriptionLabel = null;
        
        public void mouseHover(MouseEvent event) {
            if(treeViewer != null && 
               treeViewer.getTree() != null){
                
                Tree tree = treeViewer.getTree();
                // Event coordinates are relative to the tree, which is what getItem expects; a
                // null result means the pointer is over no item.
                TreeItem treeItem = tree.getItem(new Point(event.x, event.y));
                if(treeItem != null){
                    // The item's data is the element the viewer placed on it; a null result from
                    // the provider leaves this item without a tooltip.
                    MultilineTooltipData data = dataProvider.getMultilineTooltipData(treeItem, treeItem.getData());
                    if(data != null){
                        displayToolTip(event, data, tree);
                    }
                }
            }
        } 
    
        private void displayToolTip(MouseEvent event, MultilineTooltipData data, Tree tree) {
            // Each hover replaces the previous tip, so tips never stack.
            if (fTip != null && !fTip.isDisposed()) {
                fTip.dispose();
            }
            
            int childCount = data.getIndentedItemsCount();
            String name = data.getBoldHeadings();
            if(!Util.isStringValid(name)){
                name = ""; //$NON-NLS-1$
            }
            
            // A second column is used if the heading or any indented row has a non-blank
            // description; for example, if only the third row has one, every row still gets two
            // columns.
            boolean hasDescription = false;
            String description = data.getHeadingsDescription();
            if(Util.isStringValid(description)){
                hasDescription = true;
            }
            if(!hasDescription){
                for(int i = 0; i < childCount; i++){
                    String childDescription = data.getIndentedDescription(i);
                    if(Util.isStringValid(childDescription)){
                        hasDescription = true;
                    }
                }
            }      
            
        
            int numberOfColumns = hasDescription ? 2 : 1;

            final Shell treeControlShell = treeViewer.getControl().getShell();
            Display display = treeControlShell.getDisplay();
            
            // Show the Tooltip on the screen
            fTip = new Shell(treeControlShell, SWT.ON_TOP | SWT.TOOL);
            GridLayout gridLayout = new GridLayout(numberOfColumns, false);
            fTip.setLayout(gridLayout);
            fTip.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            
            fNameLabel = new Label(fTip, SWT.WRAP);
            fNameLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
            fNameLabel.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
            GridData data1 = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
            fNameLabel.setLayoutData(data1);
            // The bold variant comes from the JFace font registry, keyed by the label's current
            // font name, so no font is created or disposed here.
            fNameLabel.setFont(JFaceResources.getFontRegistry().getBold(
                    fNameLabel.getFont().getFontData()[0].getName()));
            fNameLabel.setText(name);
            
            // In two-column mode the heading row always gets a description label, even an empty
            // one. GridLayout fills cells left to right, so this keeps each following name in the
            // first column.
            if(hasDescription){
                fDescriptionLabel = new Label(fTip, SWT.WRAP);
                fDescriptionLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                fDescriptionLabel.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                if(!Util.isStringValid(description)){
                    description = ""; //$NON-NLS-1$
                }
                fDescriptionLabel.setText(description);
                GridData data2 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
                fDescriptionLabel.setLayoutData(data2);
            }
            
            for(int i = 0; i < childCount; i++){
                String fullChildName = data.getIndentedText(i);
                if(!Util.isStringValid(fullChildName)){
                    fullChildName = ""; //$NON-NLS-1$
                }
                // Four leading spaces indent child rows under the heading.
                fullChildName = "    " + fullChildName; //$NON-NLS-1$
                Label nameLabel = new Label(fTip, SWT.WRAP);
                nameLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                nameLabel.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                data1 = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
                nameLabel.setLayoutData(data1);
                nameLabel.setText(fullChildName);
                
                if(hasDescription){
                    String childDescription = data.getIndentedDescription(i);
                    if(!Util.isStringValid(childDescription)){
                        childDescription = ""; //$NON-NLS-1$
                    }
                    // Child names are bold only in two-column mode; in one column they keep the
                    // plain font.
                    nameLabel.setFont(JFaceResources.getFontRegistry().getBold(
                            nameLabel.getFont().getFontData()[0].getName()));
                    
                    Label descriptionLabel = new Label(fTip, SWT.WRAP);
                    descriptionLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
                    descriptionLabel.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
                    descriptionLabel.setText(childDescription);
                    
                    GridData data2 = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
                    descriptionLabel.setLayoutData(data2);
                }
            }
            
            final int MAX_WIDTH = 500;
            
            // The natural size is computed first. If it is wider than 500 pixels, the size is
            // recomputed with a 500-pixel width hint so the wrapping labels wrap and the height
            // grows; for example, a natural width of 620 becomes 500 with a taller box.
            Point size = fTip.computeSize(-1, -1);
            if (size.x > MAX_WIDTH) {
                size = fTip.computeSize(MAX_WIDTH, -1);
            }
            Rectangle tableClientArea = tree.getClientArea();

            // ToolTip location based on cursor location
            Point pt = tree.toDisplay(event.x + 15, event.y + 15);
            Point treeLeft = tree.toDisplay(0, 0);
            Point treeRight = tree.toDisplay(tableClientArea.width, 0);
            
            // Keep tooltip on the screen and shifts the box to display all its
            // content if at the end of the screen to the right
            int tooltip_xRight = pt.x + size.x;

            // If the tip would pass the tree's right edge, it moves left by the overflow when that
            // keeps it at or right of the tree's left edge. For example, a tree spanning display x
            // 200 to 600 with the cursor at tree x 100 gives pt.x 315; a 350-wide tip would end at
            // 665, so x becomes 315 - 65 = 250, which is at least 200 and is used.
            if (tooltip_xRight > treeRight.x) {
                // Too far to the right
                int x = pt.x - (tooltip_xRight - treeRight.x);
                if (x >= treeLeft.x) {
                    // Still on the screen if we get that position
                    pt.x = x;
                } else {
                    // Not on the screen if we get that position
                    x = treeLeft.x;
                }
            }
            // Only the horizontal position is adjusted; the tip stays 15 pixels below the cursor.
            fTip.setBounds(pt.x, pt.y, size.x, size.y);
            fTip.setVisible(true);
        }
        /**
         * Remove the ToolTip
         * 
         * @param e
         */
        public void mouseDown(MouseEvent e) {
            removeToolTip();
        }

        /**
         * Remove the ToolTip
         * 
         * @param e
         */
        public void mouseExit(MouseEvent e) {
            removeToolTip();
        }
        /**
         * Removing ToolTip suppress it from the screen and free its associated
         * resources.
         */
        private void removeToolTip() {
            // Returns early when no tip exists, so a press followed by an exit does nothing the
            // second time.
            if (fTip == null) {
                return;
            }

            if (!fTip.isDisposed()) {
                fTip.dispose();
            }
            
            // reset values
            fTip = null;
            fNameLabel = null;
            fDescriptionLabel = null;
        }

        /**
         * The listener interfaces require these handlers; these events need no action, and the tip
         * is created only on hover.
         */
        public void mouseDoubleClick(MouseEvent e) {
        }

        public void mouseUp(MouseEvent e) {
        }

        public void mouseEnter(MouseEvent e) {
        }
    }
}
