package com.ti.ccstudio.debug.internal.ui;

import org.eclipse.cdt.dsf.debug.service.IStack.IFrameDMContext;
import org.eclipse.cdt.dsf.debug.ui.sourcelookup.IInstructionPointerPresentation;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;

/**
 * Shows the program counter of the top stack frame as the current instruction pointer and the
 * return addresses of the frames below it as secondary ones, with the platform's annotations.
 */
class CCSInstructionPointerPresentation implements IInstructionPointerPresentation {

    /**
     * The null returns in this class leave the annotation, its image and its text to whichever of
     * the two types below is returned.
     */
    public Annotation getInstructionPointerAnnotation(IEditorPart editorPart, IFrameDMContext frame) {
        // the platform's annotation of the type below is used
        return null;
    }

    public String getInstructionPointerAnnotationType(IEditorPart editorPart, IFrameDMContext frame) {
        // Level 0 is the top frame, whose program counter is the current location. Every lower
        // frame shows a return address as secondary.
        return frame.getLevel() == 0 ? IDebugUIConstants.ANNOTATION_TYPE_INSTRUCTION_POINTER_CURRENT
                : IDebugUIConstants.ANNOTATION_TYPE_INSTRUCTION_POINTER_SECONDARY;
    }

    public Image getInstructionPointerImage(IEditorPart editorPart, IFrameDMContext frame) {
        // the annotation type's image
        return null;
    }

    public String getInstructionPointerText(IEditorPart editorPart, IFrameDMContext frame) {
        // the annotation type's text
        return null;
    }
}
