package com.ti.dvt.datamodel.tests;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import com.ti.dvt.datamodel.solution.SolutionManager.PersistState;

/**
 * Scenarios of the solution manager's state file, which lives in the plugin's state location.
 */
public class SolutionStateScenarios {

	/**
	 * @return whether the state saved by the program loads with its opened solutions
	 */
	public static boolean savedStateLoads() throws Exception {
		System.clearProperty("scripting");
		PersistState state = new PersistState();
		state.setDefaultSolution("/work/a.sol");
		state.getOpenedSolutions().add("/work/a.sol");
		try {
			PersistState loaded = state.save() ? PersistState.load() : null;
			return loaded != null && loaded.getOpenedSolutions().equals(Arrays.asList("/work/a.sol"));
		} finally {
			new File(PersistState.getFileName()).delete();
		}
	}

	/**
	 * @return whether a state file that names a class outside the state is not loaded
	 */
	public static boolean stateNamingAnotherClassIsNotLoaded() throws Exception {
		System.clearProperty("scripting");
		String type = PersistState.class.getName();
		Files.write(new File(PersistState.getFileName()).toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<java version=\"17\" class=\"java.beans.XMLDecoder\">\n <object class=\"" + type + "\" id=\"state\">\n"
				+ "  <void class=\"" + type + "\" method=\"getField\">\n   <string>openedSolutions</string>\n"
				+ "   <void method=\"get\">\n    <object idref=\"state\"/>\n    <void method=\"add\">\n"
				+ "     <object class=\"java.lang.StringBuilder\"/>\n    </void>\n   </void>\n  </void>\n </object>\n</java>\n")
				.getBytes());
		try {
			return PersistState.load() == null;
		} finally {
			new File(PersistState.getFileName()).delete();
		}
	}
}
