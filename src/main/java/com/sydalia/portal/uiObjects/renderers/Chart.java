/*
 * Keeps only the range fields to be plotted. BaseRenderer has already loaded the rows and the
 * fields. Subclasses must build _chart from _lxeRows and the filtered _lxeFields before toString
 * turns it into an image.
 */
package com.sydalia.portal.uiObjects.renderers;

import bv.precise.portal.uiObjects.renderers.RawXmlHandler;
import bv.precise.portal.uiObjects.renderers.SeriesChartsGroup;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

/**
 * A chart of the fields whose format is the param fieldsRangeAxisFormatFilter, over the domain
 * field xeDomainAxis.
 */
public class Chart extends BaseRenderer {

	protected String _strDomainAxisKey;
	protected String _strDomainAxisFormat;
	protected int _objectWidth;
	protected int _objectHeight;
	protected JFreeChart _chart;

	public Chart(HashMap hmParams) throws Exception {
		super(hmParams);
		Element xeDomainAxis = (Element) hmParams.get("xeDomainAxis");
		// Without configured fields, fields are raw data tags, so the domain key is the tag name;
		// otherwise it is the field's id.
		_strDomainAxisKey = _blnDataIsRawXml ? xeDomainAxis.getName() : xeDomainAxis.getAttributeValue("id");
		_strDomainAxisFormat = xeDomainAxis.getAttributeValue("format");
		// Missing or non-numeric sizes throw here, and doView shows the failure as error text.
		_objectWidth = Integer.parseInt(hmParams.get("_objectWidth").toString());
		_objectHeight = Integer.parseInt(hmParams.get("_objectHeight").toString());
		Object filter = hmParams.get("fieldsRangeAxisFormatFilter");
		if (_blnDataIsRawXml)
			RawXmlHandler.removeNonNumericFields(_lxeFields);
		List lxeOwnFields = new ArrayList();
		for (Iterator it = _lxeFields.iterator(); it.hasNext();) {
			Element xeField = (Element) it.next();
			if (_blnDataIsRawXml) {
				// A raw tag is kept only when its name equals the filter value; a configured field
				// is kept when its full format equals it. The domain field itself is never kept.
				if (!xeField.getName().equals(_strDomainAxisKey) && xeField.getName().equals(filter))
					lxeOwnFields.add(new Element("field").setAttribute("id", xeField.getName())
							.setAttribute("caption", xeField.getName()));
			} else if (!_strDomainAxisKey.equals(xeField.getAttributeValue("id"))
					&& SeriesChartsGroup.getFieldFullFormat(xeField).equals(filter)) {
				// Configured fields are kept as they are, captions included.
				lxeOwnFields.add(xeField);
			}
		}
		_lxeFields = lxeOwnFields;
	}

	/**
	 * @return the chart as an inline PNG image
	 */
	public String toString() {
		try {
			// Fails if no subclass has set _chart; doView's catch then shows the error text.
			byte[] png = ChartUtilities.encodeAsPNG(_chart.createBufferedImage(_objectWidth, _objectHeight));
			return "<img src=\"data:image/png;base64," + Base64.getEncoder().encodeToString(png) + "\" width=\""
					+ _objectWidth + "\" height=\"" + _objectHeight + "\">";
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
