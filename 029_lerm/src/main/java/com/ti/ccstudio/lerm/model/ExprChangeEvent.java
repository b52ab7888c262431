/*
 * Event announcing that an expression changed; it carries the affected expression context.
 */
package com.ti.ccstudio.lerm.model;

import org.eclipse.cdt.dsf.debug.service.IExpressions;

/**
 * Expression has changed.
 */
public class ExprChangeEvent implements IExpressions.IExpressionChangedDMEvent {

    private final IExpressions.IExpressionDMContext context;

    ExprChangeEvent(IExpressions.IExpressionDMContext ctx) {
        context = ctx;
    }

    @Override
    public IExpressions.IExpressionDMContext getDMContext() {
        return context;
    }

}
