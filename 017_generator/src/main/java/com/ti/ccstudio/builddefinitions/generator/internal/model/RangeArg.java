package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import org.w3c.dom.Node;

/**
 * A numeric range or slider argument whose bounds come from the RANGE child.
 */
public class RangeArg extends Arg {

  // ====================================================================================================
  // CONSTANTS
  // ====================================================================================================

  /**
   * The type for scale-based required parameters.
   */
  public static final String TYPE__SCALE = "slider";

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The minimum scale value.
   */
  public final Integer min;

  /**
   * The maximum scale value.
   */
  public final Integer max;

  /**
   * The minimum scale value description, if any.
   */
  public final String min_description;

  /**
   * The maximum scale value description, if any.
   */
  public final String max_description;

  /**
   * The range type, if any.
   */
  public final String rangeType;

  // ====================================================================================================
  // CONSTRUCTION
  // ====================================================================================================

  /**
   * Constructs XML instances.
   */
  protected RangeArg(final Node node) {
    super(node);
    this.min = extractMin(node);
    this.max = extractMax(node);
    this.min_description = extractMinDesc(node);
    this.max_description = extractMaxDesc(node);
    this.rangeType = extractRangeType(node);
  }

  // ====================================================================================================
  // HELPERS
  // ====================================================================================================

  /**
   * Extracts the range minimum.
   */
  private static Integer extractMin(final Node node) {
    final Node rangeNode = XMLUtils.findChildNode(node, "RANGE");
    assert null != rangeNode;
    final String value = XMLUtils.getAttribute(rangeNode, "low");
    // Integer.decode accepts decimal, hex ("0x10" gives 16) and octal ("010" gives 8); a missing
    // attribute or bad text throws, which aborts construction.
    return Integer.decode(value);
  }

  /**
   * Extracts the range maximum.
   */
  private static Integer extractMax(final Node node) {
    final Node rangeNode = XMLUtils.findChildNode(node, "RANGE");
    assert null != rangeNode;
    final String value = XMLUtils.getAttribute(rangeNode, "high");
    return Integer.decode(value);
  }

  /**
   * Extracts the range minimum description.
   */
  private static String extractMinDesc(final Node node) {
    final Node rangeNode = XMLUtils.findChildNode(node, "RANGE");
    assert null != rangeNode;
    return XMLUtils.getAttribute(rangeNode, "low_description");
  }

  /**
   * Extracts the range maximum description.
   */
  private static String extractMaxDesc(final Node node) {
    final Node rangeNode = XMLUtils.findChildNode(node, "RANGE");
    assert null != rangeNode;
    return XMLUtils.getAttribute(rangeNode, "high_description");
  }

  /**
   * Extracts the range type.
   */
  private static String extractRangeType(final Node node) {
    // The range type is read from an attribute of TYPE, not from RANGE.
    final Node rangeNode = XMLUtils.findChildNode(node, "TYPE");
    assert null != rangeNode;
    return XMLUtils.getAttribute(rangeNode, "range_type");
  }

}
