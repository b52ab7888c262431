package com.ti.ccstudio.builddefinitions.generator.internal.model;

/**
 * Provides context to an option category within an option category context.
 */
public class OptionCategoryReference {

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The category.
   */
  public final OptionCategory category;

  /**
   * The parent category.
   */
  public final OptionCategory parentCategory;

  // ====================================================================================================
  // CONSTRUCTION
  // ====================================================================================================

  /**
   * Constructs instances.
   */
  public OptionCategoryReference(final OptionCategory category, final OptionCategory parentCategory) {
    // The category is stored as given and is not checked for null.
    this.category = category;
    this.parentCategory = parentCategory;
  }

}
