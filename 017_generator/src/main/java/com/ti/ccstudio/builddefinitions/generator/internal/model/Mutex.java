/*
 * Models a mutually exclusive group of a tool's options, read from a node whose MEMBER children
 * name option tags. Each named option the tool knows is claimed for this group through the tool's
 * owner registry. An option that already has an owner is reported and left out. Members come back
 * in document order as copies.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.AGenerator;
import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;

public class Mutex extends AOption {

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The mutex status.
   */
  public final String status;

  /**
   * The list of options that this mutex represents.
   */
  private Set<Option> options = new LinkedHashSet<Option>();

  // ====================================================================================================
  // CONSTRUCTION
  // ====================================================================================================

  /**
   * Constructs XML instances.
   */
  public Mutex(final Node node, final Tool tool) {
    super(node, tool);
    // STATUS is optional here; without it status is null and isOptional returns false.
    this.status = extractStatus(node);
    extractOptions(node);
  }

  // ====================================================================================================
  // API
  // ====================================================================================================

  /**
   * Returns true if this mutex is optional.
   */
  public boolean isOptional() {
    return "optional".equals(this.status);
  }

  /**
   * Returns the list of options that this mutex represents.
   */
  public List<Option> getOptions() {
    // A copy in member order, so callers cannot change the group.
    return new ArrayList<Option>(this.options);
  }

  // ====================================================================================================
  // HELPERS
  // ====================================================================================================

  /**
   * Extracts the status.
   */
  private String extractStatus(final Node node) {
    final Node statusNode = XMLUtils.findChildNode(node, "STATUS");
    if (null == statusNode) {
      return null;
    }

    return XMLUtils.getText(statusNode);
  }

  /**
   * Extracts the options.
   */
  private void extractOptions(final Node categoryNode) {
    for (Node child = categoryNode.getFirstChild(); null != child; child = child.getNextSibling()) {
      if ("MEMBER".equals(child.getNodeName())) {
        final String optionTag = XMLUtils.getText(child);

        // Tags the tool does not know are skipped without any message.
        final AOption option = this.tool.findOption(optionTag);
        if (null != option) {
          final AObject owner = this.tool.getOptionOwner(option);
          // Any existing owner counts as a conflict, a basic category included, which category
          // extraction tolerates; the error is printed and the option stays out of this group.
          if (null != owner) {
            AGenerator.printError(new StringBuilder("MUTEX-OPTION OWNER CONFLICT: '").append(optionTag).append("' owned by '").append(owner.tag).append("'!").toString());
          } else {
            // Registering before adding keeps the registry and the member set in step, so a later
            // category or group naming the same tag finds this mutex as owner.
            this.tool.registerOptionOwner(option, this);
            this.options.add((Option) option);
          }
        }
      }
    }
  }

}
