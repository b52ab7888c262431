package com.ti.ccstudio.project.ui.internal.wizards.importexport.temp;

/**
 * Checked exception for failures while reading a tar archive.
 */
public class TarException extends Exception {
	private static final long serialVersionUID = 2886671254518853528L;

	public TarException() {
		super();
	}

	/**
	 * Constructor for TarException.
	 * 
	 * @param pMessage
	 */
	public TarException(String pMessage) {
		super(pMessage);
	}

    /**
     * Constructor for TarException.
     * 
     * @param pMessage
     * @param cause
     */
    public TarException(String pMessage, Throwable cause) {
        super(pMessage, cause);
    }
}
