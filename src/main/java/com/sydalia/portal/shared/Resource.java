package com.sydalia.portal.shared;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.portlet.PortletConfig;
import javax.portlet.PortletRequest;

/**
 * Texts of a resource bundle in the request's locale.
 */
public class Resource {

	private ResourceBundle bundle;

	/**
	 * The portlet's own bundle.
	 */
	public Resource(PortletRequest request, PortletConfig config) {
		bundle = config.getResourceBundle(request.getLocale());
	}

	/**
	 * The bundle of texts shared by all portlets.
	 */
	public Resource(PortletRequest request) {
		bundle = ResourceBundle.getBundle("com.sydalia.portal.shared.General", request.getLocale());
	}

	/**
	 * @return the text of key, or the key itself when the bundle lacks it
	 */
	public String get(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
