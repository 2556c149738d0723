package com.sydalia.portal.uiObjects.renderers;

import java.util.HashMap;

import org.jdom.Element;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * A vertical stacked bar chart: one series per field, one stack per row.
 */
public class Stack extends Chart {

	public Stack(HashMap hmParams) throws Exception {
		super(hmParams);
		DefaultCategoryDataset catSet = new DefaultCategoryDataset();
		for (int iR = 0; iR < _lxeRows.size(); iR++) {
			Element elxRow = (Element) _lxeRows.get(iR);
			String strStackLabel = _formatter.format(elxRow.getChildText(_strDomainAxisKey), _strDomainAxisFormat).m_strValue;
			for (int iF = 0; iF < _lxeFields.size(); iF++) {
				Element elxField = (Element) _lxeFields.get(iF);
				double dblFieldValue;
				try {
					dblFieldValue = Double.parseDouble(elxRow.getChildText(elxField.getAttributeValue("id")));
				} catch (Exception e) {
					dblFieldValue = 0;
				}
				catSet.addValue(dblFieldValue, _resWebApp.get(elxField.getAttributeValue("caption")), strStackLabel);
			}
		}
		_chart = ChartFactory.createStackedBarChart(null, null, null, catSet, PlotOrientation.VERTICAL, true, false,
				false);
	}
}
