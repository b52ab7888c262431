package com.ti.ccstudio.lerm.base;

/**
 * A register or group seen as an expression; a null expression marks a virtual register that
 * cannot be read from memory.
 */
public interface IRegContextExt {

	/**
	 * @return The expression data is of a register or group this is the
	 *         recursively built full path of the register or group. If
	 *         undefined the register is virtual and the expression field does
	 *         not actually provide a valid expression. A valid expression
	 *         indicates this register can be evaluated from memory.
	 */
	public String getExpression();

	/**
	 * @return The display name of the current register or group.
	 */
	public String getName();

	/**
	 * @return Probably too complicated for the interface, just return true
	 * All registers and groups will be capable of creating watch expressions
	 * In the event a register can not have a watch expression, special handling
	 * will be necessary to actually indicate that to the user
	 */
	public boolean canCreateWatchExpression();

	/**
	 * @return the string containing the contents of the create watch
	 * expression field
	 */
	public String createWatchExpression();

  /**
   * @return true if register is register mapped to memory
   */
  public boolean isMemoryMapped();


}
