/*
 * Holds the identity shared by model elements: a tag and a display name. Both are read from a DOM
 * node, or given directly for elements built in code. Subclasses change how they are read by
 * overriding the two extract methods. equals and hashCode rest on the tag alone, so a set of these
 * objects keeps one element per tag.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import org.w3c.dom.Node;

public abstract class AObject {

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The XML representation, if any.
   */
  public final Node node;

  /**
   * The tag.
   */
  public final String tag;

  /**
   * The name, if any.
   */
  public String name;

  // ====================================================================================================
  // CONSTRUCTION
  // ====================================================================================================

  /**
   * Constructs XML instances.
   */
  protected AObject(final Node node) {
    this.node = node;
    // extractTag and extractName are virtual calls made during construction, so an override runs
    // before its subclass's own fields are assigned and may rely only on the node.
    this.tag = extractTag(node);
    this.name = extractName(node);
  }

  /**
   * Constructs created instances.
   */
  protected AObject(final String tag, final String name) {
    // A created instance has no backing node, so code reading node must allow null.
    this.node = null;
    this.tag = tag;
    this.name = name;
  }

  // ====================================================================================================
  // API
  // ====================================================================================================

  /**
   * Extracts the tag.
   */
  protected String extractTag(final Node node) {
    return XMLUtils.getAttribute(node, "tag");
  }

  /**
   * Extracts the name.
   */
  protected String extractName(final Node node) {
    assert null != XMLUtils.findChildNode(node, "NAME");
    return XMLUtils.getText(XMLUtils.findChildNode(node, "NAME"));
  }

  @Override
  public int hashCode() {
    return this.tag.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }

    if (null == obj) {
      return false;
    }

    if (!(obj instanceof AObject)) {
      return false;
    }

    final AObject other = (AObject) obj;

    // Only the tag is compared, not the class, so an Option and a category with the same tag count
    // as equal; a null tag equals only another null tag.
    return null == this.tag ? null == other.tag : this.tag.equals(other.tag);
  }

}
