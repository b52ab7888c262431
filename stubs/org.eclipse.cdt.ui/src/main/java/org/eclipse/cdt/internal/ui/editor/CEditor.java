/*
 * Stand-in for CDT UI's C/C++ editor (org.eclipse.cdt.internal.ui.editor.CEditor): a plain text
 * editor, so that subclasses of the C editor open files and go to markers.
 */
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.ui.editors.text.TextEditor;

public class CEditor extends TextEditor {
}
