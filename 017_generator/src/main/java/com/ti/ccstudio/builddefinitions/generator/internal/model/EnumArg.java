/*
 * Reads the allowed values of an enumerated argument from the ONEOF children of its node. It keeps
 * each literal and, when one is given, a readable description for it. Both are collected in
 * document order at construction and handed out as fresh list copies.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;

public class EnumArg extends Arg {

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The list of options literals that this arg represents.
   */
  private Set<String> literals = new LinkedHashSet<String>();

  /**
   * The list of options literal definitions that this arg represents.
   */
  private Set<String> definitions = new LinkedHashSet<String>();

  // ====================================================================================================
  // CONSTRUCTION
  // ====================================================================================================

  /**
   * Constructs XML instances.
   */
  protected EnumArg(final Node node) {
    super(node);
    // Runs after super(node), so type, status, description and default are already set; the
    // literal sets are filled only here.
    extractLiterals(node);
  }

  // ====================================================================================================
  // API
  // ====================================================================================================

  /**
   * Returns the list of literals.
   */
  public List<String> getLiterals() {
    // Returns a copy, so callers may change the list without touching the arg.
    return new ArrayList<String>(this.literals);
  }

  /**
   * Returns the list of literal definitions.
   */
  public List<String> getLiteralDefinitions() {
    return new ArrayList<String>(this.definitions);
  }

  // ====================================================================================================
  // HELPERS
  // ====================================================================================================

  /**
   * Extracts the literals and their definitions.
   */
  private void extractLiterals(final Node node) {
    final Set<String> tempDefs = new LinkedHashSet<String>();
    // Becomes true when at least one ONEOF carries a description attribute; with none, definitions
    // stays empty rather than echoing the literals.
    boolean hasDefs = false;

    for (Node child = node.getFirstChild(); null != child; child = child.getNextSibling()) {
      if ("ONEOF".equals(child.getNodeName())) {
        final String def = XMLUtils.getAttribute(child, "description");
        final String enumLiteral = XMLUtils.getText(child);

        // Because both collections are sets, a repeated literal or description is kept once, so
        // the two lists can differ in length.
        this.literals.add(enumLiteral);

        if (null != def) {
          tempDefs.add(def);
          hasDefs = true;
        } else {
          // A literal with no description stands in as its own definition: ONEOF 'a' with
          // description 'Alpha', then ONEOF 'b' with none, gives literals [a, b] and definitions
          // [Alpha, b].
          tempDefs.add(enumLiteral);
        }
      }

    }

    if (hasDefs) {
      this.definitions = tempDefs;
    }
  }
}
