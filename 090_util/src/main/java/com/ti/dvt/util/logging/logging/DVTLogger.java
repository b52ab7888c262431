/*
 * Each wrapper holds a java.util.logging Logger fetched by name and maps every call to one fixed
 * level: logThrowable and logSevere to SEVERE, logInfo to INFO, trace to CONFIG, traceFine to FINE
 * and traceFinest to FINEST. Each call goes through logp with the class and method names the
 * caller passes, so records show those names and not this wrapper.
 */
package com.ti.dvt.util.logging.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracing and error logging of the data-visualization tools over java.util.logging, one logger
 * a class name. Trace output shows when the logger's level lets it through.
 */
public class DVTLogger
{
	private final Logger logger;

	/**
	 * Logger.getLogger returns the same Logger for the same name, so wrappers made for one name
	 * share one level and one set of handlers.
	 */
	private DVTLogger(String name)
	{
		logger = Logger.getLogger(name);
	}

	public static DVTLogger getLogger(String name)
	{
		return new DVTLogger(name);
	}

	public static DVTLogger getLogger(Object owner)
	{
		// Uses the owner's run-time class, so a subclass logs under its own name; a null owner
		// throws NullPointerException.
		return new DVTLogger(owner.getClass().getName());
	}

	public void logThrowable(String className, String methodName, Object instance, String message, Throwable throwable)
	{
		// A null message falls back to the throwable's string form, so the record still has text.
		logger.logp(Level.SEVERE, className, methodName, message != null ? message : String.valueOf(throwable), throwable);
	}

	public void logSevere(String className, String methodName, Object instance, String message)
	{
		logger.logp(Level.SEVERE, className, methodName, message);
	}

	public void logInfo(String className, String methodName, Object instance, String message)
	{
		logger.logp(Level.INFO, className, methodName, message);
	}

	public void trace(String className, String methodName, Object instance, String message)
	{
		// CONFIG lies between INFO and FINE, so trace output shows at level CONFIG, while
		// traceFine and traceFinest need FINE or FINEST.
		logger.logp(Level.CONFIG, className, methodName, message);
	}

	public void traceFine(String className, String methodName, Object instance, String message)
	{
		logger.logp(Level.FINE, className, methodName, message);
	}

	public void traceFinest(String className, String methodName, Object instance, String message)
	{
		logger.logp(Level.FINEST, className, methodName, message);
	}
}
