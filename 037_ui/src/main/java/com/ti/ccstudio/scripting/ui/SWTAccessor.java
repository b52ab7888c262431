package com.ti.ccstudio.scripting.ui;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class provides helper functions for accessing SWT internal 
 * API and member variables.  
 * @note Code changes in Eclipse SDK may break these API
 */
public class SWTAccessor {
	/**
	 * This method calls a method defined in a SWT class. 
	 * This is used to access internal methods to the SWT framework 
	 * for instance FilDialog.getFileName().
	 * 
	 * @param instance Instance of the class to extract data from.
	 * @param aClass Class containing the method.
	 * @param method Method to invoke.
	 * @return Value returned by the method.
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static Object invokeDeclaredMethod(Object instance,
			Class<?> aClass, String method, Object... params)
			throws NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// Parameter types come from the runtime class of each argument, so a null argument throws
		// NullPointerException, and a method declared with a supertype or primitive parameter (for
		// example int given an Integer) is not found.
		Class[] paramType = new Class[params.length];
		for (int i = 0; i < params.length; i++) {
			paramType[i] = params[i].getClass();
		}
		// An empty parameter list is passed as null, which getDeclaredMethod treats the same as no
		// parameters.
		Method m = aClass.getDeclaredMethod(method,
				paramType.length == 0 ? null : paramType);
		// Needed to call private or protected methods; without it invoke throws
		// IllegalAccessException.
		m.setAccessible(true);
		return m.invoke(instance, params);
	}
	
	/**
	 * This method calls a method defined in a SWT class. 
	 * This is used to access internal methods to the SWT framework 
	 * for instance FilDialog.getFileName().
	 * 
	 * @param instance Instance of the class to extract data from.
	 * @param aClass Class containing the method.
	 * @param method Method to invoke.
	 * @return Value returned by the method.
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static Object invokeDeclaredMethod(Object instance,
			Class<?> aClass, String method, Object[] params, Class<?>[] paramTypes)
			throws NoSuchMethodException, IllegalArgumentException,
			IllegalAccessException, InvocationTargetException {
		// Explicit types allow matching primitive, supertype or null-argument signatures that the
		// varargs overload cannot resolve.
		Method m = aClass.getDeclaredMethod(method,paramTypes);
		m.setAccessible(true);
		return m.invoke(instance, params);
	}	

	/**
	 * This method is used to access member variables defined in the SWT framework.
	 * 
	 * @param instance Instance of the class to extract data from.
	 * @param aClass Class containing the field.
	 * @param field Name of the field to access.
	 * @return Value returned by field.
	 * @throws NoSuchFieldException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static Object getDeclaredField(Object instance,
			Class<?> aClass, String field)
			throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		// getDeclaredField only sees fields declared directly on aClass, not inherited ones, so
		// aClass must be the declaring class.
		Field f = aClass.getDeclaredField(field);
		f.setAccessible(true);
		// For a static field the instance is ignored and may be null.
		return  f.get(instance);
	}
	/**
	 * This method is used to access member variables defined in the SWT framework.
	 * @param instance Instance of the class to extract data from.
	 * @param aClass Class containing the field.
	 * @param field Name of the field to access.
	 * @param value  Value to be set on the field.
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	public static void setDeclaredField(Object instance,
			Class<?> aClass, String field, Object value)
			throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field f = aClass.getDeclaredField(field);
		f.setAccessible(true);
		// For a static field instance may be null; the value must be assignable to the field's
		// type or IllegalArgumentException is thrown.
		f.set(instance,value);
	}	
}
