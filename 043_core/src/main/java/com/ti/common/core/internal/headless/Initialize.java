package com.ti.common.core.internal.headless;

import com.ti.common.core.internal.CommonCorePlugin;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * This application's goal is to initialize the IDE so that it is ready to run tasks related to the
 * Eclipse WorkBench. An Eclipse WorkBench consists of such projects that structure the IDE and
 * parts of the Product. So a project will be viewable.
 * 
 * This should not do anything that is tied specifically to the IDE or the UI, but rather handle
 * anything that is loosely tied to the IDE or its pieces to be encapsulated in this application.
 * This is left with the onus of the developer to know which tasks are tied to UI,(or related) and
 * tasks that can run remotely smoothly, as well as have the ability to deliver results in a
 * non-visual manner.
 * 
 */
public class Initialize implements IApplication
{
    public static final String ARG__PROFILE_TAG = "-ccs.profileTag"; //$NON-NLS-1$
    private String profileTag;

    /**
     * Runs the initialization with the application arguments, if there are any.
     */
    @Override
    public Object start(IApplicationContext context) throws Exception
    {
        // Arguments arrive as an untyped map value; anything other than a String array, including
        // a missing entry, ends the application with EXIT_OK and no participant is run.
        Object argsObj = context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        if (!(argsObj instanceof String[]))
        {
            return IApplication.EXIT_OK;
        }
        run((String[]) argsObj);
        return EXIT_OK;
    }

    /**
     * Runs all initialization participants with the given arguments and tags the installation
     * profile if a profile tag was supplied.
     */
    public void run(String[] args)
    {
        // The profile tag must be parsed before the participants run, because the tagging step
        // after them depends on it.
        processArguments(args);

        // run init participants
        for (IIDEInitializationParticipant ip :
            CommonCorePlugin.getDefault().getIDEInitializationParticipants())
        {
            // Each participant runs in its own try block, so one failing participant is logged and
            // the rest still run; exceptions never reach the caller.
            try
            {
                ip.run(args);
            }
            catch (Exception x)
            {
                CommonCorePlugin.log(x);
            }
        }

        // tag the installation
        if (profileTag != null)
        {
            BundleContext ctx = CommonCorePlugin.getDefault().getBundle().getBundleContext();
            ServiceReference<?> srAgent =
                ctx.getServiceReference(IProvisioningAgent.SERVICE_NAME);
            // With no provisioning agent or profile registry available, tagging is skipped
            // silently.
            if (srAgent != null)
            {
                IProvisioningAgent p2Agent = (IProvisioningAgent) ctx.getService(srAgent);
                IProfileRegistry p2ProfileRegistry =
                (IProfileRegistry) p2Agent.getService(IProfileRegistry.SERVICE_NAME);
                if (p2ProfileRegistry != null)
                {
                    // The tag is stored as a state property on the running installation's profile
                    // at its current timestamp, so it marks that particular profile state.
                    IProfile p2Profile = p2ProfileRegistry.getProfile(IProfileRegistry.SELF);
                    p2ProfileRegistry.setProfileStateProperty(p2Profile.getProfileId(),
                        p2Profile.getTimestamp(), "org.eclipse.equinox.p2.state.tag", profileTag); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    @Override
    public void stop()
    {
    }

    private void processArguments(String[] args)
    {
        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            if (ARG__PROFILE_TAG.equals(arg))
            {
                // The value is the next argument. A trailing flag with no value leaves profileTag
                // unchanged, and when the flag repeats, the last value wins.
                i++;
                if (i < args.length)
                {
                    profileTag = args[i];
                }
            }
        }
    }
}
