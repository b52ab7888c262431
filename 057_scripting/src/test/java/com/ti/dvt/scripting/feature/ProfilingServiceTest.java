/*
 * Checks that ProfilingService reports the profile service type and returns null for view ids that
 * no provider claims. A proxy provider answers getMenu with Code Coverage and every other method
 * with null. The proxy is installed as the manager's static provider list before the service is
 * created, so the service sees only this one provider.
 */
package com.ti.dvt.scripting.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

import com.ti.dvt.profileanalysismanager.IProfileAnalysisProviderList;
import com.ti.dvt.profileanalysismanager.ProfileAnalysisManager;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

/**
 * The profiling service as the dvt object's view factory asks it: it opens only the views that a
 * profile analysis provider claims, and leaves every other view to the next service.
 */
public class ProfilingServiceTest {

    @Test
    public void leavesViewsNoProfileProviderClaimsToTheNextService() throws Exception {
        final IProfileAnalysisProvider coverage = (IProfileAnalysisProvider) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { IProfileAnalysisProvider.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return method.getName().equals("getMenu") ? "Code Coverage" : null;
                    }
                });
        ProfileAnalysisManager.setProfileProviderList(new IProfileAnalysisProviderList() {
            public IProfileAnalysisProvider[] getProfileProviderList() { return new IProfileAnalysisProvider[] { coverage }; }
            public void recontextViews(IProfileAnalysisProvider p, String sessionName, boolean sessionExists) { }
        });

        ProfilingService service = new ProfilingService();
        assertEquals(FeatureService.SERVICE_TYPE.PROFILE_SERVICE, service.getServiceType());
        // An unknown view id under the profile package is not claimed by the coverage provider, so
        // the service gives null.
        assertNull(service.createViewParts(null, "com.ti.dvt.profile.views.Unknown", null, 0));
        // An empty id is likewise unclaimed and gets null rather than an exception.
        assertNull(service.createViewParts(null, "", null, 0));
    }
}
