package com.ti.ccstudio.debug.internal;

/**
 * Special container of this container allows access to symbols and program loading.
 * 
 */
public interface IContainerSymbol
{
    /// <summary>Can any target have a program or symbol loaded.</summary>
    public boolean canAnyLoadProgramOrSymbol();


    /// <summary>Can one of the targets successfully load a program (exclude info only symbol loaders)</summary>
    public boolean canAnyLoadProgram();


    /**
     * Returns a String result whose meaning is defined by implementers; callers should follow the
     * canAnyLoadProgram check first.
     */
    public String loadProgram(String fileName);

    public boolean canAnyReloadProgram();
 
    public String reloadProgram();

    /// <summary>Can anyone of the targets successfully issue this command.</summary>
    public boolean canAnyLoadSymbol();


    /**
     * Offsets are applied to code and data addresses of the loaded symbols.
     */
    public String loadSymbol(String fileName, long codeOffset, long dataOffset);

    /// <summary>Can anyone of the targets successfully reload a symbol file.</summary>
    public boolean canAnyReloadSymbol();


    public String reloadSymbol();

    /// <summary>Can anyone of the targets successfully add a symbol file.</summary>
    public boolean canAnyAddSymbol();


    /**
     * Adds symbols alongside those already loaded, unlike loadSymbol.
     */
    public String addSymbol(String fileName, long codeOffset, long dataOffset);

    
    /// <summary>Return true if there is any target where a symbol file is loaded.</summary>
    public boolean hasAnySymbolLoaded();

    /// <summary>
    ///     Tell a target to run to main. At this this point, the only guaranty of success is if
    ///     only one target is in the group.
    /// </summary>
    public void runToMain();
    
    /// <summary>Can this option be accessed for any of the targets.</summary>
    public boolean canAnyRemoveAllSymbols();


    /**
     * Returns a String result as the other load commands do.
     */
    public String removeAllSymbols();

    /// <summary>
    ///     Verifies whether program can be loaded onto Target. Program is not actually loaded onto target.
    /// </summary>
    public String verifyProgram(String datContent);

    /// <summary>
    ///     Determines whether at least one process supports the verifyProgram method.
    /// </summary>
    public boolean canAnyVerifyProgram();

    
    /**
     * Return the program(s) that need to be reloaded.
     * 
     * @return Return the absolute path name for the program(s) that need to be reloaded.
     */
    public String []getProgramsToReload();

}
