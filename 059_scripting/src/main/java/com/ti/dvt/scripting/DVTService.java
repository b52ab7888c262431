package com.ti.dvt.scripting;

import com.ti.ccstudio.scripting.console.IScriptableObject;
import com.ti.ccstudio.scripting.ui.service.IService;
import com.ti.dvt.scripting.feature.FeatureService;
import com.ti.dvt.scripting.feature.SolutionService;
import com.ti.dvt.scripting.ui.Activator;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * DVTService class - wraps up all features
 *
 */
public class DVTService implements IService, IScriptableObject {
    
    /** Single instance of dvt service. */
    private static DVTService singleton = new DVTService();
    
    /* Services (access via getters) */
	private FeatureService m_graphService;
	/**
	 * Each field holds the last provider of its type found by the constructor; with no such
	 * provider it stays null, so callers of the getters must check for null.
	 */
	private FeatureService m_imageService;
	private FeatureService m_profileService;
	private FeatureService m_traceService;
	private FeatureService m_rtaService;
	private FeatureService m_rovService;

	/* getDefault */
	/**
	 * DVTService is a singlton and this is how you get an instance. 
	 * @return Instance of DVTService
	 */
	 public static DVTService getDefault() {
        // The instance is built during class initialization, so the Activator must already hold
        // its service providers the first time this class is touched.
        return singleton;
    }	
	
	 /*  c'tor */
	 /**
	  * Constructor for the DVTService will enumerate all the ServiceProviders
	  * known to the Activator and fill in the corresponding fields in the
	  * DVTService object.
	  */
	 private DVTService () {
		// Runs once. Providers registered with the Activator after this point never show up in any
		// field.
		ArrayList<FeatureService> serviceProviders = Activator.getDefault().getServiceProviders();
	        
		for (Iterator iterator = serviceProviders.iterator(); iterator.hasNext();) {
			FeatureService serviceProvider = (FeatureService) iterator.next();
			// A provider whose getServiceType() returns null, which is the FeatureService default,
			// throws NullPointerException in this switch and stops construction.
			switch (serviceProvider.getServiceType()) {
			case GRAPH_SERVICE:
				m_graphService = serviceProvider;
				break;
			case IMAGE_SERVICE:
				m_imageService = serviceProvider;
				break;
			case PROFILE_SERVICE:
				m_profileService = serviceProvider;
				break;
			case ROV_SERVICE:
				m_rovService = serviceProvider;
				break;
			case RTA_SERVICE:
				m_rtaService = serviceProvider;
				break;								
			case TRACE_SERVICE:
				m_traceService = serviceProvider;
				break;				
			}
		}
	}
	 
	public void dispose() {
	}

	public String getName() {
		// Scripts reach this object under this name.
		return "dvt";
	}

	public Object getScriptObject(IWorkbenchWindow workbenchWindow) {
		// Every workbench window gets the same singleton.
		return this;
	}

	public FeatureService getGraphService() {
		return m_graphService;
	}
	
	public FeatureService getImageAnalyzerService() {
		return m_imageService;
	}
		
	public FeatureService getProfilingService() {
		return m_profileService;
	}
	
	
	public FeatureService getRovService() {
		return m_rovService;
	}
		
	public FeatureService getRtaService() {
		return m_rtaService;
	}
	
	public SolutionService getSolutionService() {
		return SolutionService.getDefault();
	}	
	
	public FeatureService getTraceAnalyzerService() {
		return m_traceService;
	}	
}
