/*
 * Extends the GDB memory block retrieval so that an address expression is turned into a number by
 * the session's expressions service. The constructor opens an OSGi service tracker filtered on the
 * expressions interface and this session's id. resolveMemoryAddress later fetches that service
 * inside a Query run on the session executor, requests the expression's value in hex format, drops
 * the first two characters and parses the rest as base 16. The calling thread blocks until the
 * executor finishes the query, and any failure reaches the caller as a DebugException.
 */
package com.ti.ccstudio.debug.internal.memory;

import com.ti.ccstudio.debug.CCSDebugPlugin;

import java.math.BigInteger;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.gdb.internal.memory.GdbMemoryBlockRetrieval;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Memory block retrieval for CCS. The expressions service of the session is
 * located through an OSGi service tracker and used directly to evaluate
 * address expressions as hexadecimal BigInteger values.
 */
@SuppressWarnings("restriction")
public class CCSMemoryBlockRetrieval extends GdbMemoryBlockRetrieval
{
    /**
     * Opened in the constructor and read on the executor thread at each address resolution; its
     * getService() returns null while no matching service is registered.
     */
    private ServiceTracker fExpressionServiceTracker;

    public CCSMemoryBlockRetrieval(String modelIdentifier,
            ILaunchConfiguration config, DsfSession dsfSession)
            throws DebugException
    {
        super(modelIdentifier, config, dsfSession);

        BundleContext bundle = CCSDebugPlugin.getBundleContext();
        // Filter that matches only an expressions service registered with this session's id,
        // shaped as (&(OBJECTCLASS=<IExpressions name>)(...session_id=<id>)), so a service from
        // another session is never picked up.
        String expressionServiceFilter = "(&(OBJECTCLASS=" //$NON-NLS-1$
                + IExpressions.class.getName() + ")" + "(" //$NON-NLS-1$ //$NON-NLS-2$
                + "org.eclipse.cdt.dsf.service.IService.session_id" + "=" + dsfSession.getId() + ")" + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        try
        {
            // No customizer is passed, so the tracker returns the registered service objects as
            // they are.
            fExpressionServiceTracker = new ServiceTracker(bundle, bundle
                    .createFilter(expressionServiceFilter), null);
        }
        catch (InvalidSyntaxException e)
        {
            // createFilter fails only if the assembled filter string is malformed; construction
            // then fails with a DebugException instead of leaving the tracker null.
            throw new DebugException(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", 5013, "Error creating service filter.", e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // open() must come before any getService() call; an unopened tracker tracks nothing, and
        // every resolution would report the service as unavailable.
        fExpressionServiceTracker.open();
    }

    /**
     * Resolve the address. Note: Address expression resolution must be done in
     * the dispatch thread in order to access DSF services
     */
    @Override
    protected BigInteger resolveMemoryAddress(final IDMContext dmc,
            final String expression) throws DebugException
    {
        // execute runs on the session executor; every path through it must end with drm done, or
        // query.get() below waits forever.
        Query<BigInteger> query = new Query<BigInteger>()
        {
            @Override
            protected void execute(final DataRequestMonitor<BigInteger> drm)
            {
                IExpressions expressionService = (IExpressions) fExpressionServiceTracker
                        .getService();
                // The service can be absent, for example before it registers or after the session
                // ends; that case goes to the error branch below.
                if (expressionService != null)
                {
                    IExpressions.IExpressionDMContext expressionDMC = expressionService
                            .createExpression(dmc, expression);
                    // Requests hex formatting, which the parsing below expects as a two-character
                    // prefix followed by hex digits.
                    String formatId = "HEX.Format"; //$NON-NLS-1$
                    IFormattedValues.FormattedValueDMContext valueDmc = expressionService
                            .getFormattedValueContext(expressionDMC, formatId);
                    // The request is asynchronous; the child monitor is chained to drm, so a
                    // failed evaluation passes its status to drm through the parent link and
                    // handleSuccess is not run.
                    expressionService
                            .getFormattedExpressionValue(
                                    valueDmc,
                                    new
                                    DataRequestMonitor<IFormattedValues.FormattedValueDMData>(
                                            getExecutor(), drm)
                                    {
                                        @Override
                                        protected void handleSuccess()
                                        {
                                            try
                                            {
                                                // strip the "0x" prefix of the hex value
                                                String value = getData()
                                                        .getEditableValue()
                                                        .substring(2);
                                                // Example: an editable value "0x1f00" becomes "1f00"
                                                // and parses to 7936.
                                                drm.setData(new BigInteger(value, 16));
                                            }
                                            catch (IndexOutOfBoundsException e)
                                            {
                                                // Thrown when the editable value is shorter than two
                                                // characters.
                                                setFormatError(e);
                                            }
                                            catch (NumberFormatException e)
                                            {
                                                // Thrown when the rest is not hex digits, or is
                                                // empty, as "0x" alone leaves "".
                                                setFormatError(e);
                                            }

                                            // Reached on success and after either format error, so
                                            // this path always completes drm.
                                            drm.done();
                                        }

                                        private void setFormatError(Exception e)
                                        {
                                            // The message quotes the formatted value, not the
                                            // editable value that failed to parse.
                                            drm.setStatus(new Status(
                                                    IStatus.ERROR,
                                                    "com.ti.ccstudio.debug", //$NON-NLS-1$
                                                    10005,
                                                    "The result of expression evaluation \"" //$NON-NLS-1$
                                                            + getData()
                                                                    .getFormattedValue()
                                                            + "\" is not formatted correctly.", e)); //$NON-NLS-1$
                                        }
                                    });
                }
                else
                {
                    // No asynchronous request was started here, so drm must be completed directly.
                    drm.setStatus(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", 5013, "Expressions service is not available.", null)); //$NON-NLS-1$ //$NON-NLS-2$
                    drm.done();
                }
            }
        };

        // The caller must not be on the executor thread itself, because query.get() below waits
        // for that executor to run the query.
        getExecutor().execute(query);

        try
        {
            // Blocks until drm is done; an error status set on drm makes get() throw
            // ExecutionException.
            return (BigInteger) query.get();
        }
        catch (InterruptedException e)
        {
            // Both failures use the same plugin id and code 5013 and differ only in message text.
            throw new DebugException(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", 5013, "Error evaluating memory address (InterruptedException).", e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        catch (ExecutionException e)
        {
            throw new DebugException(new Status(IStatus.ERROR, "com.ti.ccstudio.debug", 5013, "Error evaluating memory address (ExecutionException).", e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
