package com.ti.ccstudio.project.ui.views.internal.advice;

import java.lang.reflect.Method;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.internal.views.markers.ExtendedMarkersView;
import org.eclipse.ui.views.markers.MarkerSupportView;

public class AdviceView extends MarkerSupportView {

    public AdviceView() {
        // ID of the marker content generator that supplies the markers this view displays
        super("com.ti.ccstudio.project.ui.views.adviceMarkerGenerator");
    }

    @Override
    public void createPartControl(Composite parent) {
        // The sort toggle must run after the superclass has built its viewer, otherwise there is
        // nothing to reverse.
        super.createPartControl(parent);

        // Do some "hacking" to reverse the default sort direction.  Since no API exists, we
        // have to call a private method.  If the method signature changed we would start
        // getting exceptions - these exceptions are silently ignored and the default order stays
        try {
            // Looked up on ExtendedMarkersView because the method is declared there, and
            // getDeclaredMethod does not search superclasses or subclasses.
            Method toggleSortDirectionMethod =
                ExtendedMarkersView.class.getDeclaredMethod("toggleSortDirection");
            toggleSortDirectionMethod.setAccessible(true);
            // A toggle, not a setter: each call flips the direction, so calling it twice would
            // restore the default order.
            toggleSortDirectionMethod.invoke(this);
        }
        catch (Exception e) {
            // throw this away
        }
    }

}
