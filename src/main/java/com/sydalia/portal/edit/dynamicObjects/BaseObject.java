package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

/**
 * An object of the edit page, defined by an element of the init XML.
 */
public abstract class BaseObject {

	protected Element _xmlElement;
	protected Resource _resWebapp;
	protected Resource _res;
	protected String _selectedValue;
	protected HashMap _hashParam;
	protected String _id;
	protected String _width;
	protected String _height;
	protected String _defaultVal;

	public BaseObject(Element xmlElement, Resource resWebapp, Resource res, String selectedValue, HashMap hashParam) {
		_xmlElement = xmlElement;
		_resWebapp = resWebapp;
		_res = res;
		_selectedValue = selectedValue;
		_hashParam = hashParam;
		_id = xmlElement.getAttributeValue("id");
		_width = xmlElement.getAttributeValue("width");
		_height = xmlElement.getAttributeValue("height");
		_defaultVal = xmlElement.getAttributeValue("default-value");
	}

	/**
	 * @return the HTML of the object
	 */
	public abstract String getStrHTML();
}
