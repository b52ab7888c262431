package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import org.w3c.dom.Node;

/**
 * An option argument read from XML; use create so that range and enumerated types get their
 * subclasses.
 */
public class Arg {

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The arg type.
   */
  public final String type;

  /**
   * The arg status.
   */
  public final String status;

  /**
   * The arg description.
   */
  public final String description;

  /**
   * The arg default value, if any.
   */
  public final String defaultValue;

  // ====================================================================================================
  // CONSTRUCTION
  // ====================================================================================================

  /**
   * Factory method.
   */
  public static Arg create(final Node node) {
    final String type = extractType(node);

    // Type matching is case sensitive: "RANGE" and "SLIDER" build a RangeArg, "ONEOF" and
    // "ONEOFLIST" build an EnumArg, anything else, null included, builds a plain Arg.
    if ("RANGE".equals(type) || "SLIDER".equals(type)) {
      return new RangeArg(node);
    } else if ("ONEOF".equals(type) || "ONEOFLIST".equals(type)) {
      return new EnumArg(node);
    } else {
      return new Arg(node);
    }
  }

  /**
   * Constructs XML instances.
   */
  protected Arg(final Node node) {
    this.type = extractType(node);
    this.status = extractStatus(node);
    this.description = extractDescription(node);
    this.defaultValue = extractDefaultValue(node);
  }

  // ====================================================================================================
  // API
  // ====================================================================================================

  /**
   * Returns true if this arg is optional.
   */
  public boolean isOptional() {
    return "optional".equals(this.status);
  }

  /**
   * Returns true if this arg is a file or a file list.
   */
  public boolean isFile() {
    // File and directory kinds are taken from the description text, not the type; for example the
    // description "filelist" counts as a file.
    return "file".equals(this.description) || "filename".equals(this.description) || "filelist".equals(this.description);
  }

  /**
   * Returns true if this arg is a single directory.
   */
  public boolean isDirectory() {
    return "dir".equals(this.description) || "directory".equals(this.description);
  }

  // ====================================================================================================
  // HELPERS
  // ====================================================================================================

  /**
   * Extracts the type.
   */
  private static String extractType(final Node node) {
    assert null != XMLUtils.findChildNode(node, "TYPE");
    return XMLUtils.getText(XMLUtils.findChildNode(node, "TYPE"));
  }

  /**
   * Extracts the status.
   */
  private static String extractStatus(final Node node) {
    assert null != XMLUtils.findChildNode(node, "STATUS");
    return XMLUtils.getText(XMLUtils.findChildNode(node, "STATUS"));
  }

  /**
   * Extracts the description.
   */
  private static String extractDescription(final Node node) {
    assert null != XMLUtils.findChildNode(node, "DESCRIPTION");
    return XMLUtils.getText(XMLUtils.findChildNode(node, "DESCRIPTION"));
  }

  /**
   * Extracts the default value.
   */
  private static String extractDefaultValue(final Node node) {
    // DEFAULT is the only child here that may be missing; the absence gives a null default value.
    final Node defaultNode = XMLUtils.findChildNode(node, "DEFAULT");

    if (null == defaultNode) {
      return null;
    }

    return XMLUtils.getText(defaultNode);
  }
}
