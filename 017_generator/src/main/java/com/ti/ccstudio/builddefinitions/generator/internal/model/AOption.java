/*
 * Adds to the tag-and-name base the tool an option is defined on, fixed at construction.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import org.w3c.dom.Node;

public abstract class AOption extends AObject {

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The tool that this option is defined upon.
   */
  public final Tool tool;

  // ====================================================================================================
  // CONSTRUCTION
  // ====================================================================================================

  /**
   * Constructs XML instances.
   */
  protected AOption(final Node node, final Tool tool) {
    // The tool is assigned only after super(node) returns, so tag and name extraction cannot use
    // it.
    super(node);
    this.tool = tool;
  }
}
