/*
 * Meta information for a binary range. It adds start and end item indices to the full expression
 * and name, and ExprBinData reads these to pick array items.
 */
package com.ti.ccstudio.lerm.model;

import org.eclipse.cdt.dsf.concurrent.Immutable;

/**
 * Base expression meta information for binary types
 */
@Immutable
class ExprBinMeta extends ExprMeta {

    private final int start;
    private final int end;

    ExprBinMeta(String fullexpression, String name, int startindex, int endindex) {
        super(fullexpression, name);
        start = startindex;
        end = endindex;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }



}
