/*
 * A leaf node naming one member of a compound type.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

public class TypeMemberElement extends Element {
    TypeMemberElement(String name, Element parent) {
        super(name, parent);
        imageId = 72;
    }

}
