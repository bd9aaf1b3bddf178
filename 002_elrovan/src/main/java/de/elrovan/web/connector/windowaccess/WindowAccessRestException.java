/*
 * Checked exception whose only constructor sets a fixed message saying the window access could not
 * be sent.
 */
package de.elrovan.web.connector.windowaccess;

/**
 * The window access could not be sent.
 */
public class WindowAccessRestException extends Exception {

	private static final long serialVersionUID = 1L;

	public WindowAccessRestException() {
		super("window access could not be sent");
	}
}
