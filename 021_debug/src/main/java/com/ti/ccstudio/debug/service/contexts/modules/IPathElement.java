/*
 * This is the contract for nodes that map to a source file location.
 */
package com.ti.ccstudio.debug.service.contexts.modules;

public interface IPathElement {

     public String getFileName();

     public String getDirName();
     
     public String getFullpath();
}
