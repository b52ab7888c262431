package com.ti.ccstudio.builddefinitions.generator.internal.model;

/**
 * Provides context to an options belonging to an option category.
 */
public class OptionReference {

  // ====================================================================================================
  // FIELDS
  // ====================================================================================================

  /**
   * The option.
   */
  public final AOption option;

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
  public OptionReference(final AOption option, final OptionCategory parentCategory) {
    // Both values are stored as given and are fixed after construction.
    this.option = option;
    this.parentCategory = parentCategory;
  }

}
