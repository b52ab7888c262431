package com.ti.common.project.core.internal.build;

import com.ti.common.project.core.internal.CommonProjectCoreMessages;
import com.ti.common.project.core.internal.CommonProjectCorePreferences;

/**
 * Maps a verbosity level to console echo decisions and a tool flag. Levels run from most output
 * (VERBOSE) to least (SUPER_QUIET).
 */
public class BuildConsoleVerbosityPolicy {
	public static final BuildConsoleVerbosityPolicy INSTANCE = 
		new BuildConsoleVerbosityPolicy(null);
	
	public enum Level {
		VERBOSE,
		NORMAL,
		QUIET,
		SUPER_QUIET;
		
		/**
		 * Returns the localized display label. The fallback to the constant name is reached only
		 * by a constant that has no message here.
		 */
		@Override
		public String toString() {
			String message = null;
			if(this == VERBOSE) {
				message = CommonProjectCoreMessages.buildConsoleVerbosityPolicy_verbose;
			} else if(this == NORMAL) {
				message = CommonProjectCoreMessages.buildConsoleVerbosityPolicy_normal;
			} else if(this == QUIET) {
				message = CommonProjectCoreMessages.buildConsoleVerbosityPolicy_quiet;
			} else if(this == SUPER_QUIET) {
				message = CommonProjectCoreMessages.buildConsoleVerbosityPolicy_superQuiet;
			} else {
				message = super.toString();
			}
			
			return message;
		}
	}
	
	private final Level verbosityLevel;
	
	/**
	 * Gets a policy for the specified build console output verbosity level.
	 */
	public static BuildConsoleVerbosityPolicy getPolicyForLevel(Level verbosityLevel) {
		return new BuildConsoleVerbosityPolicy(verbosityLevel);
	}
	
	// Private - the singleton INSTANCE constructs with a null verbosityLevel, which indicates that
	//           the user's preferred level should be fetched dynamically from the common project
	//           core preferences as needed.  The getPolicyForLevel() factory method uses this
	//           private constructor to create a policy for a specific output verbosity level.
	private BuildConsoleVerbosityPolicy(Level verbosityLevel) {
		this.verbosityLevel = verbosityLevel;
	}
	
	/**
	 * Determines whether tool launch and tool completion are announced on the build console, by
	 * printing something like:
	 * 
	 *     Building target: ...
	 *     Finished building target: ...
	 * 
	 * Only applies to verbose and normal build output verbosity levels.
	 */
	public boolean announceToolLaunchAndCompletion() {
		boolean echoToolCommand = false;
		
		Level level = getVerbosityLevel();
		if(level == Level.VERBOSE || level == Level.NORMAL) {
			echoToolCommand = true;
		}
		
		return echoToolCommand;
	}
	
	/**
	 * Determines whether the tool command is echoed on the build console using the standard CDT
	 * GenericBuilder mechanism, of printing:
	 * 
	 *     Invoking: ...
	 * 
	 * followed by the actual invocation command.
	 * 
	 * Only applies to verbose, normal, and quiet build output verbosity levels.
	 */
	public boolean echoToolCommand() {
		boolean echoToolCommand = false;
		
		Level level = getVerbosityLevel();
		if(level == Level.VERBOSE || level == Level.NORMAL || level == Level.QUIET) {
			echoToolCommand = true;
		}
		
		return echoToolCommand;
	}
	
	/**
	 * Determines whether any compiler-specific command-line flags for controlling the
	 * verbosity of the tool's own build messages to stdout/stderr are appended to the
	 * command line.
	 */
	public String appendCompilerFlag() {
		String toolFlag = null;
		
		Level level = getVerbosityLevel();
		// NORMAL has no case, so it yields null, meaning no verbosity flag for the tool.
		switch(level) {
			case VERBOSE: {
				toolFlag = "--verbose";
				break;
			}
			case QUIET: {
				toolFlag = "--quiet";
				break;
			}
			case SUPER_QUIET: {
				toolFlag = "--super_quiet";
				break;
			}
		}
		
		return toolFlag;
	}
	
	
	/**
	 * A fixed level wins. Otherwise the preference is read on every call, so INSTANCE follows
	 * preference changes without being rebuilt. getPolicyForLevel(null) behaves like INSTANCE.
	 */
	private Level getVerbosityLevel() {
		Level level;
		
		if(verbosityLevel != null) {
			level = verbosityLevel;
		} 
		else {
			level = CommonProjectCorePreferences.getBuildConsoleVerbosity();
		}
		
		return level;
	}
	
	
}
