package com.sydalia.portal.exceptions;

/**
 * Thrown when the adapter's response cannot be used.
 */
public class ResponseException extends Exception {

	public ResponseException(String message) {
		super(message);
	}
}
