/*
 * Measures how long each plug-in activator takes to start, not counting time spent starting
 * activators nested inside it. Entering records the start time and pushes a zero delay counter;
 * exiting pops that counter, subtracts it from the elapsed time, and adds its own whole elapsed
 * time to the enclosing activator's counter. Enter and exit calls must pair in nested order.
 * Results are printed only when the pluginStartup debug option is true.
 */
package com.ti.common.core.internal;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * Common tracing and auditing utilities.
 * 
 */
public abstract class CommonCoreTracing extends BaseTITracing {

	private static final String OPT_PREFIX = CommonCorePlugin.PLUGIN_ID;
	
	/**
	 * Debug flag for emitting Plug-in overall startup time to system tracing output.
	 */
	private static final String OPT__PLUGIN_STARTUP = OPT_PREFIX + "/pluginStartup";
	public static final boolean TRACE__PLUGIN_STARTUP = Boolean.parseBoolean(Platform.getDebugOption(OPT__PLUGIN_STARTUP));

	private static Set<String> instantiatedActivatorClassNames = new HashSet<String>();
	private static Map<String, Long> pluginCreationTimeRegistry = new HashMap<String, Long>();	
	private static Stack<Long> pluginInheritedDelayStack = new Stack<Long>(); 

	public static synchronized void enterPluginStartup(Plugin activator) {
		String activatorClassName = activator.getClass().getName();
		// A repeated class name is logged and pushes no counter.
		if (!instantiatedActivatorClassNames.add(activatorClassName)) {
			CommonCorePlugin.log(MessageFormat.format("Plugin activator ''{0}'' is instantiated more than once!", 
					activatorClassName), null);
			return;
		}

		pluginCreationTimeRegistry.put(activatorClassName, System.currentTimeMillis());
		
		// Accumulates the startup time of dependency plug-in
		// activators, which is later discounted
		pluginInheritedDelayStack.push(0L);
		
	}

	public static synchronized void exitPluginStartup(Plugin activator) {
		String activatorClassName = activator.getClass().getName();
		// No startup is being tracked
		if (pluginInheritedDelayStack.isEmpty()) return;
		
		long creationTime = pluginCreationTimeRegistry.get(activatorClassName);
		long inheritedDelay = pluginInheritedDelayStack.pop();
		// Example: A enters at 0 and B at 10, then B exits at 40, so B's time is 30 and A's
		// counter becomes 30; A exits at 100, so A's time is 100 - 0 - 30 = 70.
		long startupTime = System.currentTimeMillis() - creationTime - inheritedDelay;
		
		if (!pluginInheritedDelayStack.isEmpty()) {
			Long producedDelay = pluginInheritedDelayStack.pop();
			// The parent's counter gets this activator's own time plus its nested delay, which is
			// its full elapsed time.
			producedDelay += startupTime + inheritedDelay;
			pluginInheritedDelayStack.push(producedDelay);
		}
		
		// Output plug-in startup time
		if (TRACE__PLUGIN_STARTUP)
			trace("Plugin started ({0}.java:1): {1}", 
					activatorClassName, startupTime);		 
	}

}
