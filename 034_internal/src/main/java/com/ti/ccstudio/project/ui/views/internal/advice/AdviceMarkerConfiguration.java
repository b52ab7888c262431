package com.ti.ccstudio.project.ui.views.internal.advice;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.views.markers.FiltersContributionParameters;

/**
 * Specifies the special settings we want to apply to the framework provided marker view.
 */
public class AdviceMarkerConfiguration extends FiltersContributionParameters {

    private static final int SEVERITY_INFO = 1;

    /**
     * One shared map backs every instance and is returned as-is, so a caller that modifies it
     * changes the severity filter for all later uses.
     */
    private static Map<String, Integer> parametersMap = new HashMap<String, Integer>();
    static {
        parametersMap.put("severity", SEVERITY_INFO);
    }

    @Override
    public Map<String, Integer> getParameterValues() {
        // We force the "severity" filter of the Advice view to be set to "Show Infos".
        return parametersMap;
    }

}
