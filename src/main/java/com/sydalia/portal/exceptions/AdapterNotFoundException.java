package com.sydalia.portal.exceptions;

/**
 * Thrown when adapters.xml names no adapter of the given name.
 */
public class AdapterNotFoundException extends Exception {

	public AdapterNotFoundException(String adapter) {
		super("Adapter not found: " + adapter);
	}
}
