package com.ti.dvt.scripting.feature;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IViewFactory;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.view.IView;
import com.ti.dvt.profileanalysismanager.ProfileAnalysisManager;
import com.ti.dvt.profileanalysismanager.ProfileServerPlugin;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;
import com.ti.dvt.scripting.ViewCreationHandler;
import com.ti.dvt.scripting.views.ProfileSetupView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Feature service that opens profile views on behalf of scripts; it handles the view ids that
 * some registered profile analysis provider reports as its menu id, and the profile
 * configurations view. As a view factory of the UI scripting it hands scripts that view as a
 * ProfileSetupView.
 */
public class ProfilingService extends FeatureService implements
                                                     ViewCreationHandler, IViewFactory {

    public ProfilingService() {
        // Make sure the profile server plugin instance is started.
        ProfileServerPlugin
            .getDefault();
    }

    public SERVICE_TYPE getServiceType() {
        return SERVICE_TYPE.PROFILE_SERVICE;
    }

    /**
     * True only when a provider's getMenu() equals the id exactly; with no providers registered,
     * every id is rejected.
     */
    private boolean isProfileView(String viewId) {
        for (final IProfileAnalysisProvider analysisProvider : ProfileAnalysisManager
                                                                   .get()
                                                                   .getProfileProviders()) {
            if (viewId.equals(analysisProvider.getMenu())) {
                return true;
            }
        }

        return false;
    }

    public IViewPart[] createViewParts(final IWorkbenchPage wbp,
                                       final String viewId,
                                       final String secondaryId, final int mode)
                                                                          throws ScriptingException {
        // A null or empty id, or one that is neither the configurations view nor claimed by a
        // provider, returns null so that other view creation handlers can handle it.
        if (viewId != null && viewId.length() != 0 && (ProfileSetupView.ID.equals(viewId) || isProfileView(viewId))) {
            UIScripting.log();
            SafeRunnable r = new SafeRunnable() {
                @Override
                protected void safeRun() throws Exception {
                    if (ProfileSetupView.ID.equals(viewId)) {
                        // A script that gives no page gets the view in the active window's page.
                        IWorkbenchPage page = wbp != null ? wbp
                                : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                        result = new IViewPart[] { page.showView(viewId, secondaryId, mode) };
                    } else {
                        result = ProfileServerPlugin.getDefault().openProfileView(viewId);
                    }
                }
            };

            // The view has to be opened on the UI thread, so the script thread blocks in syncExec
            // until safeRun finishes and then reads failure and result.
            PlatformUI.getWorkbench().getDisplay().syncExec(r);
            if (r.failure != null) {
                try {
                    // Any failure raised inside the runnable, rethrown or not, reaches the caller
                    // wrapped in a ScriptingException with code 9000.
                    UIScripting.throwException(r.failure);
                } catch (Throwable e) {
                    throw new ScriptingException(9000,
                                                 e);
                }
            }

            // The cast assumes openProfileView yields an IViewPart array; a different type would
            // throw ClassCastException here.
            return (IViewPart[]) r.result;
        }
        return null;
    }

    /**
     * The profile configurations view reaches scripts as a ProfileSetupView; other parts are left
     * to the other view factories.
     */
    public IView createView(IViewPart part, String id, String secondaryId, IWorkbenchWindow window) {
        if (ProfileSetupView.ID.equals(part.getViewSite().getId())) {
            return new ProfileSetupView(part);
        }
        return null;
    }

    /**
     * The dvt object's view factory opens the profile views through this service, so this factory
     * opens none itself.
     */
    public IViewPart createPlatformViewPart(IWorkbenchPage page, String viewId, String secondaryId, int mode) {
        return null;
    }
}
