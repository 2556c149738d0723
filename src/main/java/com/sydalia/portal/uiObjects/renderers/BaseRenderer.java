package com.sydalia.portal.uiObjects.renderers;

import bv.precise.portal.uiObjects.renderers.RawXmlHandler;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.format.Formatter;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * A renderer of the rows the adapter answered for the request id.
 */
public class BaseRenderer {

	protected HashMap _hmParams;
	protected Resource _resWebApp;
	protected Formatter _formatter;
	protected List _lxeRows;
	protected List _lxeFields;

	/**
	 * True when no fields are configured, so the fields are the tags of the raw data.
	 */
	protected boolean _blnDataIsRawXml;

	public BaseRenderer(HashMap hmParams) throws Exception {
		_hmParams = hmParams;
		_resWebApp = (Resource) hmParams.get("resWebApp");
		_formatter = (Formatter) hmParams.get("formatter");
		_lxeRows = RawXmlHandler.getRowsList(hmParams, (String) hmParams.get("requestId"));
		Element xeFields = Util.getElementFromString((String) hmParams.get("fields"));
		if (xeFields != null)
			_lxeFields = xeFields.getChildren("field");
		_blnDataIsRawXml = _lxeFields == null || _lxeFields.isEmpty();
		if (_blnDataIsRawXml)
			_lxeFields = RawXmlHandler.getFields(_lxeRows);
	}
}
