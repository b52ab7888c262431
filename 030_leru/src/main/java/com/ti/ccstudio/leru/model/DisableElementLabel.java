/*
 * Builds the labels for an element shown as disabled. For each label update, a name column gets
 * the stored expression text and image, every other column gets the disabled-value message, and
 * each column uses the debug variable text font. An update with no column ids gets the expression
 * and the disabled message joined into column 0, with the image.
 */
package com.ti.ccstudio.leru.model;

import org.eclipse.cdt.dsf.debug.ui.viewmodel.expression.MessagesForExpressionVM;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementLabelProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;

class DisableElementLabel implements IElementLabelProvider {
    final String expression;
    final ImageDescriptor imagedesc;
    DisableElementLabel(String expr, ImageDescriptor img) {
        expression = expr;
        imagedesc = img;
    }

    @Override
    public void update(ILabelUpdate[] updates) {
        for (ILabelUpdate update:updates) {
            if (update.getColumnIds() != null) {
                String[] columnIds = update.getColumnIds();
                for( int col = 0; col < update.getColumnIds().length; col++ ) {
                    if ("org.eclipse.debug.ui.VARIALBE_COLUMN_PRESENTATION.COL_VAR_NAME".equals(columnIds[col]) ||
                        "org.eclipse.cdt.dsf.ui.COLUMN_ID__NAME".equals(columnIds[col]))
                    {
                        update.setLabel(expression, col);
                        update.setImageDescriptor(imagedesc, col);
                    } else {
                        update.setLabel(MessagesForExpressionVM.DisabledExpressionVMNode_disabled_value, col);
                    }
                    // Only the first entry of the font descriptor's font data array is used.
                    update.setFontData(JFaceResources.getFontDescriptor("org.eclipse.debug.ui.VariableTextFont").getFontData()[0], col);
                }
            } else {
                update.setLabel(expression + MessagesForExpressionVM.DisabledExpressionVMNode_disabled_value, 0);
                update.setImageDescriptor(imagedesc, 0);
            }
            // done() is called for every update, with or without columns, so the viewer learns
            // that each one is finished.
            update.done();
        }
    }
}
