package com.sydalia.portal.edit.dynamicObjects;

import bv.precise.portal.edit.BaseList;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

/**
 * A list that shows the translated texts of its values.
 */
public class DecodeList extends BaseList {
	public DecodeList(Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam) {
		super(xmlElement, resWebapp, res, value, hashParam);
	}

	public String getStrHTML() {
		return super.getStrHTML("true");
	}
}
