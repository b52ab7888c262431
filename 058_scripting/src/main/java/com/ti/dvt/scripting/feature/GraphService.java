package com.ti.dvt.scripting.feature;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.dvt.graph.visualization.actions.ComplexFFTGraphAction;
import com.ti.dvt.graph.visualization.actions.DualTimeGraphAction;
import com.ti.dvt.graph.visualization.actions.FFTMagnitudeGraphAction;
import com.ti.dvt.graph.visualization.actions.FFTMagnitudePhaseGraphAction;
import com.ti.dvt.graph.visualization.actions.FFTWaterfallGraphAction;
import com.ti.dvt.graph.visualization.actions.GraphAction;
import com.ti.dvt.graph.visualization.actions.SingleTimeFrequencyGraphAction;
import com.ti.dvt.scripting.views.DVTView;
import com.ti.dvt.scripting.views.GraphView;
import com.ti.dvt.ui.views.core.DVTGraphPane;
import com.ti.dvt.ui.views.core.LineBasePane;
import com.ti.dvt.ui.views.core.PaneView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This is the <code>GraphService</code> class which handle the graph service requests.<br><br>
 * 
 * Some of the important responsibilities of this class are...<br>
 * - Opening graphs of the supported types.<br>
 * - Creating <code>DVTView</code>.<br>
 */
public class GraphService extends FeatureService {

	// Holds all the different kind of available graph names...
	public static String COMPLEX_FFT_GRAPH = "Complex FFT";

	public static String DUAL_TIME_GRAPH = "Dual Time";

	public static String FFT_MAGNITUDE_GRAPH = "FFT Magnitude";

	public static String FFT_MAGNITUDE_PHASE_GRAPH = "FFT Magnitude Phase";

	public static String FFT_WATERFALL_GRAPH = "FFT Waterfall";

	public static String SINGLE_TIME_GRAPH = "Single Time";

	//Holds all the available graphs...
	public static String[] GRAPH_VIEW_NAMES = { COMPLEX_FFT_GRAPH, DUAL_TIME_GRAPH, FFT_MAGNITUDE_GRAPH,
			FFT_MAGNITUDE_PHASE_GRAPH, FFT_WATERFALL_GRAPH, SINGLE_TIME_GRAPH };

	/**
	 * Returns the scripting service type
	 * @return SERVICE_TYPE
	 */
	public SERVICE_TYPE getServiceType() {
		// Scripting code uses this value to route graph requests to this service.
		return SERVICE_TYPE.GRAPH_SERVICE;
	}

	/**
	 * The specified view Pane is of graph type or not
	 * @param viewPartPane
	 * 			View part pane
	 * @return true if the specified view pane is of graph type, false otherwise.
	 */
	public boolean checkViewPartPaneType(Object viewPartPane) {
		// A pane counts as a graph if it is a LineBasePane or a DVTGraphPane. A null argument
		// fails both instanceof tests, so it yields false.
		if (viewPartPane instanceof LineBasePane || viewPartPane instanceof DVTGraphPane) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the type of the view handled by this service
	 * 
	 * @return the type of the view handled by this service.
	 */
	public Class<?> getViewType() {
		return GraphView.class;
	}

	/**
	 * Opens a new graph whose type and properties are defined in the specified property file.
	 * @param graphName
	 * 			Name of the graph
	 * @param propertyFile
	 * 			Name of the property file from which all the property settings of the new graph should be taken
	 * @return PaneView, or null if the graph name or property file is missing or the graph name is unknown
	 */
	@Override
	public PaneView[] createViewParts(IWorkbenchPage wbp, String graphName, String propertyFile, int mode)
			throws ScriptingException {
		// A null or empty graph name returns null instead of throwing, so callers must handle a
		// null result.
		if (graphName == null || graphName.length() == 0) {
			return null;
		}
		// The property file is checked before the name is matched. An unknown name with a missing
		// file therefore also returns null.
		if (propertyFile == null || propertyFile.length() == 0) {
			return null;
		}
		// Names are matched with equals, which is exact and case-sensitive, against the constants
		// also listed in GRAPH_VIEW_NAMES. wbp and mode are not used in this selection.
		if (graphName.equals(COMPLEX_FFT_GRAPH)) {
			return openComplexFFTGraph(propertyFile);
		} else if (graphName.equals(DUAL_TIME_GRAPH)) {
			return openDualTimeGraph(propertyFile);
		} else if (graphName.equals(FFT_MAGNITUDE_GRAPH)) {
			return openFFTMagnitudeGraph(propertyFile);
		} else if (graphName.equals(FFT_MAGNITUDE_PHASE_GRAPH)) {
			return openFFTMagnitudePhaseGraph(propertyFile);
		} else if (graphName.equals(FFT_WATERFALL_GRAPH)) {
			return openFFTWaterfallGraph(propertyFile);
		} else if (graphName.equals(SINGLE_TIME_GRAPH)) {
			// The Single Time name is served by SingleTimeFrequencyGraphAction.
			return openSingleTimeGraph(propertyFile);
		}
		// Any name outside the six constants falls through to null.
		return null;
	}

	/**
	 * Opens a new Complex FFT graph whose type and properties are defined in the specified property file.
	 * @param propertyFile
	 * 			Name of the property file from which all the property settings of the new graph should be taken
	 * @return PaneView
	 * 			The paneView corresponding to the new opened graph
	 */
	public static PaneView[] openComplexFFTGraph(String propertyFile) throws ScriptingException {
		System.out.println("-----------openComplexFFTGraph called");
		// Each call builds a new action instance, so no action state is shared between graphs.
		GraphAction action = new ComplexFFTGraphAction();
		PaneView paneViews[] = null;
		// null is passed as the starting value; it is returned only if the action itself returns
		// null or the failure path does not throw.
		paneViews = createGraph(propertyFile, action, paneViews);
		return paneViews;
	}

	/**
	 * Opens a new Dual Time graph whose type and properties are defined in the specified property file
	 * @param propertyFile
	 * 			Name of the property file from which all the property settings of the new graph should be taken
	 * @return PaneView
	 * 			The paneView corresponding to the new opened graph
	 */
	public static PaneView[] openDualTimeGraph(String propertyFile) throws ScriptingException {
		System.out.println("-----------openDualTimeGraph called");
		GraphAction action = new DualTimeGraphAction();
		PaneView paneViews[] = null;
		paneViews = createGraph(propertyFile, action, paneViews);
		return paneViews;
	}

	/**
	 * Opens a new FFT magnitude graph whose type and properties are defined in the specified property file
	 * @param propertyFile
	 * 			Name of the property file from which all the property settings of the new graph should be taken
	 * @return PaneView
	 * 			The paneView corresponding to the new opened graph
	 */
	public static PaneView[] openFFTMagnitudeGraph(String propertyFile) throws ScriptingException {
		System.out.println("-----------openFFTMagnitudeGraph called");
		GraphAction action = new FFTMagnitudeGraphAction();
		PaneView paneViews[] = null;
		paneViews = createGraph(propertyFile, action, paneViews);
		return paneViews;
	}

	/**
	 * Opens a new FFT magnitude phase graph whose type and properties are defined in the specified property file
	 * @param propertyFile
	 * 			Name of the property file from which all the property settings of the new graph should be taken
	 * @return PaneView
	 * 			The paneView corresponding to the new opened graph
	 */
	public static PaneView[] openFFTMagnitudePhaseGraph(String propertyFile) throws ScriptingException {
		System.out.println("-----------openFFTMagnitudePhaseGraph called");
		GraphAction action = new FFTMagnitudePhaseGraphAction();
		PaneView paneViews[] = null;
		paneViews = createGraph(propertyFile, action, paneViews);
		return paneViews;
	}

	/**
	 * Opens a new FFT waterfall graph whose type and properties are defined in the specified property file
	 * @param propertyFile
	 * 			Name of the property file from which all the property settings of the new graph should be taken
	 * @return PaneView
	 * 			The paneView corresponding to the new opened graph
	 */
	public static PaneView[] openFFTWaterfallGraph(String propertyFile) throws ScriptingException {
		System.out.println("-----------openFFTWaterfallGraph called");
		GraphAction action = new FFTWaterfallGraphAction();
		PaneView paneViews[] = null;
		paneViews = createGraph(propertyFile, action, paneViews);
		return paneViews;
	}

	/**
	 * Opens a new Single Time graph whose type and properties are defined in the specified property file
	 * @param propertyFile
	 * 			Name of the property file from which all the property settings of the new graph should be taken
	 * @return PaneView
	 * 			The paneView corresponding to the new opened graph
	 */
	public static PaneView[] openSingleTimeGraph(String propertyFile) throws ScriptingException {
		System.out.println("-----------openSingleTimeGraph called");
		GraphAction action = new SingleTimeFrequencyGraphAction();
		PaneView paneViews[] = null;
		paneViews = createGraph(propertyFile, action, paneViews);
		return paneViews;
	}

	/**
	 * paneViews is only the fallback result. It is overwritten by a successful action and returned
	 * unchanged if the failure path completes without throwing.
	 */
	private static PaneView[] createGraph(String propertyFile, GraphAction action, PaneView[] paneViews)
			throws ScriptingException {
		try {
			paneViews = action.createGraph(propertyFile);
		} catch (Exception e) {
			// The message is logged before rethrowing, so it is recorded even when the exception
			// is wrapped below.
			UIScripting.log(e.getMessage());
			try {
				// Whatever throwException raises is caught here. It is wrapped as
				// ScriptingException with code 9000, so callers only see the declared checked
				// exception.
				UIScripting.throwException(e);
			} catch (Throwable e1) {
				throw new ScriptingException(9000, e1);
			}
		}
		return paneViews;
	}

	/**
	 * Performs the actual creation of the view and returns the created view
	 * @param viewPart
	 *            View part whose view should be created
	 * @return create <code>DVTView</code> object
	 */
	public DVTView getView(IViewPart viewPart, String strPaneViewID) {
		// This form builds its own WorkbenchWindow from the view part and reads the secondary id
		// from the view site.
		return new GraphView(viewPart, strPaneViewID);
	}

	/**
	 * Creates a <code>GraphView</code> for the given view part, view id, secondary id and workbench window.
	 */
	public DVTView getView(IViewPart viewPart, String strPaneViewID, String strPaneSet,
			IWorkbenchWindow workbenchWindow) {
		// This form takes the pane set and window from the caller rather than deriving them from
		// the view part.
		return new GraphView(viewPart, strPaneViewID, strPaneSet, workbenchWindow);
	}
}
