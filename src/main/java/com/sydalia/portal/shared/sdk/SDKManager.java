package com.sydalia.portal.shared.sdk;

import org.jdom.input.SAXBuilder;

/**
 * Reads the init XML sdk/&lt;adapter&gt;/&lt;portlet&gt;.xml from the class path.
 */
public class SDKManager {

	/**
	 * Parses the file afresh on every call, as callers change the element they get.
	 */
	public static SDKObject getSDKObject(String portletName, String contextName, String wsName) {
		String path = "/sdk/" + wsName + "/" + portletName + ".xml";
		try {
			return new SDKObject(new SAXBuilder().build(SDKManager.class.getResource(path)).getRootElement());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read " + path, e);
		}
	}
}
