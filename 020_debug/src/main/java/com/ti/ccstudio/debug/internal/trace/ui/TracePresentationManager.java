/*
 * Loads presentation factory contributions from the plug-in's presentationFactories extension
 * point when constructed, and answers which factory applies to a given trace manager. Each
 * contribution's class is instantiated at load time and paired with its optional enablement
 * expression. getFactory evaluates these against a context whose default variable is the manager
 * and returns the first match in registration order. Contributions whose class fails to load are
 * logged and left out, and dispose empties the list.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.ui.ITracePresentationFactory;

import java.util.LinkedList;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

class TracePresentationManager {

    TracePresentationManager() {
        // Building the point's id goes through TraceUI.getPluginId, so the plug-in must already be
        // started when this runs.
        IExtensionPoint extensionPoint =
            Platform.getExtensionRegistry().getExtensionPoint(TraceUI.getPluginId() + ".presentationFactories");

        IConfigurationElement[] elements = extensionPoint.getConfigurationElements();

        for (IConfigurationElement element : elements) {
            addContributedProvider(element);
        }
    }

    public synchronized ITracePresentationFactory getFactory(ITraceManager mgr) {
        // The manager becomes the default variable, so enablement expressions test against it. The
        // parent context is null.
        IEvaluationContext ctx = new EvaluationContext(null, mgr);

        // The first applicable contribution wins. If the first has an enablement that evaluates
        // false and the second has none, the second is returned.
        for (FactoryContribution provider : providers) {
            try {
                if (provider.isApplicable(ctx) == false) {
                    continue;
                }

                return provider.getFactory();
            } catch (CoreException e) {
                TraceUI.getDefault().getLog().log(e.getStatus());
            }
        }

        // Reached when nothing applies, which includes every call after dispose.
        return null;
    }

    public void dispose() {
        providers.clear();
    }

    private FactoryContribution addContributedProvider(IConfigurationElement element) {
        ITracePresentationFactory factory;
        try {
            // Creates the factory from the element's class attribute right away, not on first use.
            factory = (ITracePresentationFactory) element.createExecutableExtension("class");
        } catch (CoreException e) {
            TraceUI.getDefault().getLog().log(e.getStatus());
            return null;
        }

        // Check for enablement expression and handle appropriately
        Expression enablement = null;
        IConfigurationElement[] enablements = element.getChildren("enablement");
        // Only the first enablement child is read. If converting it fails, the error is logged and
        // enablement stays null, so the contribution then applies to every manager.
        if (enablements.length > 0) {
            try {
                enablement = ExpressionConverter.getDefault().perform(enablements[0]);
            } catch (CoreException e) {
                TraceUI.getDefault().getLog().log(e.getStatus());
            }
        }

        FactoryContribution contributedProvider = new FactoryContribution(factory, enablement);
        providers.add(contributedProvider);
        return contributedProvider;
    }

    private static class FactoryContribution {

        FactoryContribution(ITracePresentationFactory factory, Expression expression) {
            provider = factory;
            enablement = expression;
        }

        boolean isApplicable(IEvaluationContext ctx) throws CoreException {
            if (enablement != null) {
                // Only TRUE enables the contribution; FALSE and NOT_LOADED both exclude it.
                if (enablement.evaluate(ctx) != EvaluationResult.TRUE) {
                    return false;
                }
            }

            return true;
        }

        ITracePresentationFactory getFactory() {
            return provider;
        }

        private final ITracePresentationFactory provider;
        private final Expression enablement;
    }

    /**
     * Kept in extension registry order, which decides precedence in getFactory.
     */
    private final LinkedList<FactoryContribution> providers = new LinkedList<FactoryContribution>();
}
