package com.sydalia.portal.wsinterface;

/**
 * The adapter web service's answer: its error code and the XML of its data.
 */
public class WSResponse {

	private String errorCode;
	private String response;

	public WSResponse(String errorCode, String response) {
		this.errorCode = errorCode;
		this.response = response;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getResponse() {
		return response;
	}
}
