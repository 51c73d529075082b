/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.myexception;

/** A configuration file that a DPI job needs is missing. */
public class DPIConfigNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public DPIConfigNotFoundException(String message) {
		super(message);
	}
}
