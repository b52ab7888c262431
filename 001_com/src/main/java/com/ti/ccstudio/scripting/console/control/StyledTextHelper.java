/*
 * Writes single characters into an SWT StyledText at the caret. Each printable character
 * overwrites the one under the caret, or is appended when the caret is at the end. After each edit
 * the caret is moved and the widget's private showCaret method is called through reflection so the
 * caret is redrawn. Calls must come from the SWT UI thread, because the widget calls and
 * Display.getCurrent need it.
 */
package com.ti.ccstudio.scripting.console.control;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;

public class StyledTextHelper {

	/**
	 * Only methods declared on realClass itself are searched, not inherited ones, which is why the
	 * class is passed apart from the target object. With an empty params array the inner loop
	 * never runs, so the first declared method named methodName is invoked.
	 */
	protected static Object invokePrivateMethod(Class realClass, Object o,
			String methodName, Object[] params) {
		Assert.isNotNull(o);
		Assert.isNotNull(methodName);
		Assert.isNotNull(params);

		Method[] methods = realClass.getDeclaredMethods();

		for (int i = 0; i < methods.length; i++) {
			if (methodName.equals(methods[i].getName())) {
				boolean matched = true;
				Class[] parameterTypes = methods[i].getParameterTypes();

				for (int j = 0; j < parameterTypes.length
						&& j < params.length; j++) {
					if (parameterTypes[j] != params.getClass()) {
						matched = false;
						break;
					}
				}

				if (matched) {
					try {
						// Needed so that a private method can be called from outside its class.
						methods[i].setAccessible(true);
						return methods[i].invoke(o, params);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		return null;
	}

	public static void putChar(StyledText ctrl, char ch) {
		if (ctrl.isDisposed()) {
			return;
		}
		
		switch (ch) {
		// Backspace only moves the caret one place left; no text is removed.
		case '\b':
			int offset = ctrl.getCaretOffset();
			offset--;
			ctrl.setCaretOffset(offset);
			StyledTextHelper.invokePrivateMethod(StyledText.class, ctrl,
					"showCaret", new Object[] {}); //$NON-NLS-1$
			break;

		case ' ':
			offset = ctrl.getCaretOffset();
			int lastChar = ctrl.getCharCount();

			// Typing over existing text: with "abcde" and the caret at 3, the 'd' is replaced and
			// the caret moves to 4.
			if (offset < lastChar) {
				ctrl.replaceTextRange(offset, 1, " ");
				offset++;
				ctrl.setCaretOffset(offset);
			} else {
				ctrl.append(" ");
				offset++;
				ctrl.setCaretOffset(offset);
			}

			StyledTextHelper.invokePrivateMethod(StyledText.class, ctrl,
					"showCaret", new Object[] {}); //$NON-NLS-1$
			break;

		// The bell character beeps instead of being inserted.
		case '\007':
			Display.getCurrent().beep();
			break;

		// A carriage return is dropped, so no character is written for it.
		case '\r':
			break;

		default:
			offset = ctrl.getCaretOffset();
			lastChar = ctrl.getCharCount();

			if (offset < lastChar) {
				ctrl.replaceTextRange(offset, 1, Character.toString(ch));
				offset++;
				ctrl.setCaretOffset(offset);
			} else {
				ctrl.append(Character.toString(ch));
				offset++;
				ctrl.setCaretOffset(offset);
			}

			StyledTextHelper.invokePrivateMethod(StyledText.class, ctrl,
					"showCaret", new Object[] {}); //$NON-NLS-1$
			break;
		}
	}
}
