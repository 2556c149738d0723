package com.sydalia.portal.shared.sdk;

import org.jdom.Element;

/**
 * The init XML of a portlet for one adapter.
 */
public class SDKObject {

	private Element initXML;

	public SDKObject(Element initXML) {
		this.initXML = initXML;
	}

	public Element getInitXML() {
		return initXML;
	}
}
