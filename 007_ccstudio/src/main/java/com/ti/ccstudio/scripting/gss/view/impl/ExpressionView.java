/*
 * The constructor and each method have empty bodies, so every call returns at once, changing
 * nothing and throwing nothing.
 */
package com.ti.ccstudio.scripting.gss.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;

import org.eclipse.ui.IViewPart;

public class ExpressionView {
    
    public ExpressionView(IViewPart viewPart) {
    }

    public void addExpression(String expression) throws ScriptingException {
    }

    public void removeExpression(String expression) throws ScriptingException {
    }

    public void removeAllExpressions() throws ScriptingException {
    }

}
