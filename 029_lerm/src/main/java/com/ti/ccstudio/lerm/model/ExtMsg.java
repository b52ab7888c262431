/*
 * Loads localized message strings through Eclipse NLS: the static initializer binds each public
 * static String field to the bundle entry whose key matches the field's name. Other classes, such
 * as ExprData and NumericParser, read these fields directly as display or exception text.
 */
package com.ti.ccstudio.lerm.model;

import org.eclipse.osgi.util.NLS;

class ExtMsg 
{
	/**
	 * Base name of the properties resource that NLS looks up.
	 */
	private static final String BUNDLE_NAME = "com.ti.ccstudio.lerm.model.ExtMsg"; //$NON-NLS-1$
	public static String AbstractModelService_ContextError;
	public static String AbstractModelService_ThreadError;
	public static String AbstractModelService_TaskError;
	public static String ExprData_Unknown;
	public static String ExprService_InvalidExpr;
	public static String ExprService_InvalidExprContext;
	public static String ExprService_InvalidFmtContext;
	public static String ExprService_NoSubexpressions;
	public static String ExprService_NoCallstack;
	public static String ExprService_NoStackframe;
	public static String NumericParser_UnknownFormat;
	public static String PendingRequest_Aborted;
	public static String RegContext_CoreReg;
	public static String RegContext_MemReg;
	public static String RegData_UnableToRead;
	public static String RegService_InvalidReg;
	public static String RegService_InvalidRegBitField;
	public static String RegService_InvalidRegGrpContext;
	public static String RegService_InvalidRegContext;
	public static String RegService_InvalidRegBitFieldContext;
	public static String RegService_InvalidFmtContext;
	public static String RegService_NotFound;

	static 
	{
		// Runs once, on first use of the class, so every field is filled before any caller can
		// read it.
		NLS.initializeMessages(BUNDLE_NAME, ExtMsg.class);
	}

}
