/*
 * LocalElement is a childless leaf naming one local variable under a function.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

public class LocalElement extends Element {
    
    LocalElement(String name, Element parent) {
        super(name, parent);
        imageId = 77;
    }

}
