package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.AGenerator;
import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * A category of options; when MISRA options sit outside a MISRA category it may hold virtual
 * subcategories for them.
 */
public class OptionCategory extends AObject {

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The owner tool.
   */
  public final Tool tool;

  /**
   * The is basic flag.
   */
  private boolean isBasic;

  /**
   * The is virtual flag.
   */
  private boolean isVirtual;

  /**
   * The options (options) that this category represents.
   */
  private final Set<OptionReference> options = new LinkedHashSet<OptionReference>();

  /**
   * The sub categories (category nodes) that this category represents.
   */
  private final Set<OptionCategoryReference> subCategories = new LinkedHashSet<OptionCategoryReference>();

  /**
   * The virtual sub categories that this category contains.
   */
  private final Map<String, OptionCategory> virtualSubCategories = new LinkedHashMap<String, OptionCategory>();

  // ====================================================================================================
  // CONSTRUCTION
  // ====================================================================================================

  /**
   * Constructs XML instances.
   */
  public OptionCategory(final Node node, final Tool tool) {
    super(node);
    this.tool = tool;
    // Options are claimed during construction, so the tool must already know its options before
    // any category is built.
    extractOptions();
  }

  /**
   * Constructs virtual instances.
   */
  private OptionCategory(final OptionCategory parent, final String subTag, final String subName) {
    // Virtual tags and names derive from the parent; for example parent "C1" named "Opt" gives
    // "C1__MISRA" and "Opt: MISRA Rules".
    super(generateVirtualSubCategoryTag(parent, subTag), generateVirtualSubCategoryName(parent, subName));
    this.tool = parent.tool;
    this.isVirtual = true;
  }

  // ====================================================================================================
  // API
  // ====================================================================================================

  /**
   * Returns true if this category is the basis of basic options.
   */
  public boolean isBasic() {
    return this.isBasic;
  }

  /**
   * Returns the list of directly referenced options (i.e. it's 'option references').
   */
  public List<OptionReference> getOptionReferences() {
    return new ArrayList<OptionReference>(this.options);
  }

  /**
   * Returns the list of directly referenced sub categories (i.e. it's 'category references').<br>
   * Note that it is necessary to have resolved/populated sub categories prior to accessing them.
   */
  public List<OptionCategoryReference> getSubCategoryReferences() {
    return new ArrayList<OptionCategoryReference>(this.subCategories);
  }

  // ====================================================================================================
  // HELPERS
  // ====================================================================================================

  /**
   * Extracts the tag.
   */
  @Override
  protected String extractTag(final Node node) {
    // The BASIC element has no tag attribute, so its tag is fixed and it is flagged as basic.
    if ("BASIC".equals(node.getNodeName())) {
      this.isBasic = true;
      return "BASIC";
    } else {
      return super.extractTag(node);
    }
  }

  /**
   * Extracts the name.
   */
  @Override
  protected String extractName(final Node node) {
    if ("BASIC".equals(node.getNodeName())) {
      return "Basic Options";
    }

    // remove trailing ':' if present in name
    String name = super.extractName(node);
    // Throws NullPointerException if NAME has no text.
    if (name.endsWith(":")) {
      name = name.substring(0, name.length() - 1);
    }
    return name;
  }

  /**
   * Extracts the options.
   */
  private void extractOptions() {
    for (Node child = this.node.getFirstChild(); null != child; child = child.getNextSibling()) {
      if ("MEMBER".equals(child.getNodeName())) {
        final String optionTag = XMLUtils.getText(child);
        final AOption option = this.tool.findOption(optionTag);
        if (null != option) {
          final AObject owner = this.tool.getOptionOwner(option);
          if (null != owner) {

            // Options owned by the basic category may also appear in a regular category without a
            // conflict; they are still not added here.
            if ((owner instanceof OptionCategory) && ((OptionCategory) owner).isBasic()) {
              // ignore basic category as owner because options can be in basic category and also in regular categories
            } else {
              AGenerator.printError(new StringBuilder("OPTION OWNER CONFLICT: '").append(optionTag).append("' owned by '").append(owner.tag).append("'!").toString());
            }
          } else {
            OptionCategory ownerCategory = this;
            
            // MISRA options outside a MISRA category go into a virtual MISRA sub category
            if (option.tag.contains("MISRA") && !this.tag.contains("MISRA")) {
              ownerCategory = this.virtualSubCategories.get("MISRA");
              if (null == ownerCategory) {

                // create sub category
                this.virtualSubCategories.put("MISRA", ownerCategory = new OptionCategory(this, "MISRA", "MISRA Rules"));
              }
            }

            // Ownership goes to the virtual subcategory, not this category, when the option is
            // redirected.
            ownerCategory.tool.registerOptionOwner(option, ownerCategory);
            ownerCategory.options.add(new OptionReference(option, ownerCategory));
          }
        }
      }
    }
  }

  /**
   * Extracts the sub categories.
   */
  protected List<OptionCategoryReference> extractSubCategories() {
    // Virtual categories have no node and no MEMBERCAT children.
    if (this.isVirtual) {
      return Collections.emptyList();
    }

    for (Node child = this.node.getFirstChild(); null != child; child = child.getNextSibling()) {
      if ("MEMBERCAT".equals(child.getNodeName())) {
        final String subCategoryTag = XMLUtils.getText(child);

        final OptionCategory subCategory = this.tool.findCategory(subCategoryTag);
        if (null != subCategory) {
          final AObject owner = this.tool.getCategoryOwner(subCategory);
          if (null != owner) {
            // A subcategory already claimed by another category is reported and skipped, so the
            // first claimant keeps it.
            AGenerator.printError(new StringBuilder("CATEGORY OWNER CONFLICT: '").append(subCategoryTag).append("' owned by '").append(owner.tag).append("'!").toString());
          } else {
            this.tool.registerCategoryOwner(subCategory, this);
            this.subCategories.add(new OptionCategoryReference(subCategory, this));
          }
        }
      }
    }

    // Calling this twice would report every subcategory as an owner conflict with itself, because
    // ownership is registered on the first call.
    return new ArrayList<OptionCategoryReference>(this.subCategories);
  }

  /**
   * Returns the virtual sub categories.
   */
  public Collection<OptionCategory> getVirtualSubCategories() {
    // A live view of the map, not a copy.
    return this.virtualSubCategories.values();
  }

  private static String generateVirtualSubCategoryTag(final OptionCategory parent, final String subTag) {
    // String.valueOf turns a null parent tag into "null" instead of failing.
    return new StringBuilder(String.valueOf(parent.tag)).append("__").append(subTag).toString();
  }

  private static String generateVirtualSubCategoryName(final OptionCategory parent, final String subName) {
    return new StringBuilder(String.valueOf(parent.name)).append(": ").append(subName).toString();
  }

}
