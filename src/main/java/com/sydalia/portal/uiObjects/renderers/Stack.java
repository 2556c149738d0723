/*
 * Builds the stacked bar chart in the constructor, one stack per response row and one series per
 * kept field, using the formatted domain value as the stack label. It then thins the axis labels
 * so long time ranges stay readable.
 */
package com.sydalia.portal.uiObjects.renderers;

import java.awt.Color;
import java.util.HashMap;

import org.jdom.Element;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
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
					// A missing or non-numeric cell is plotted as 0, so every stack has every
					// series.
					dblFieldValue = Double.parseDouble(elxRow.getChildText(elxField.getAttributeValue("id")));
				} catch (Exception e) {
					dblFieldValue = 0;
				}
				// The caption is used as a bundle key and shown as is when the bundle lacks it.
				// Rows with the same formatted label share one stack, and the later value replaces
				// the earlier one.
				catSet.addValue(dblFieldValue, _resWebApp.get(elxField.getAttributeValue("caption")), strStackLabel);
			}
		}
		_chart = ChartFactory.createStackedBarChart(null, null, null, catSet, PlotOrientation.VERTICAL, true, false,
				false);
		// Time labels stand upright in full; only every step-th stack is labelled, about 25 in all.
		CategoryAxis axis = _chart.getCategoryPlot().getDomainAxis();
		axis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		axis.setMaximumCategoryLabelWidthRatio(0.5f);
		// For example, 60 stacks give a step of 60 / 25 + 1 = 3, so stacks 0, 3, 6 and so on are
		// labelled, 20 in all. With fewer than 25 stacks the step is 1, and the transparent paint
		// below hides the others.
		int step = catSet.getColumnCount() / 25 + 1;
		for (int iC = 0; iC < catSet.getColumnCount(); iC++)
			if (iC % step != 0)
				axis.setTickLabelPaint(catSet.getColumnKey(iC), new Color(0, 0, 0, 0));
	}
}
