package bv.precise.portal.uiObjects.renderers;

import com.sydalia.portal.uiObjects.renderers.Stack;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.HashMap;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

	public class BaselineStack extends Stack {

		/**
		 * Adds a baseline line on dataset and renderer index 1 above the stacked bars that the
		 * parent builds on index 0.
		 */
		public BaselineStack(HashMap hmParams) throws Exception {
			super(hmParams);
			CategoryDataset dsBaseline = _createLineDataset();
			/* If cannot create line data set, don't create line & line renderer */
			if( dsBaseline == null)
				return;
			CategoryPlot plot = _chart.getCategoryPlot();
			
			LineAndShapeRenderer rdrBaseline = _createLineRenderer(); 
			plot.setDataset(1, dsBaseline);
			plot.setRenderer(1, rdrBaseline);
			// FORWARD draws index 0 first, so the line at index 1 paints over the bars.
			plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
		}

		private LineAndShapeRenderer _createLineRenderer() {
			LineAndShapeRenderer lineAndShapeRenderer = new LineAndShapeRenderer();
			lineAndShapeRenderer.setShapesVisible(false);
			/* line width */
			BasicStroke bs = new BasicStroke(2f); 
			lineAndShapeRenderer.setStroke(bs); 
			// Green for the single baseline series.
			lineAndShapeRenderer.setSeriesPaint(0, new Color(130, 200, 13));
			return lineAndShapeRenderer;
		}

		/**
		 * Appends _BL to the first field's id, e.g. cpu becomes cpu_BL, so row values are read
		 * from the baseline element. The element is changed in place, so each call appends another
		 * _BL.
		 */
		private void _alterFieldNameForBaseline() {
			
			Element xeField = (Element)_lxeFields.get(0);
			Attribute atrFieldID = xeField.getAttribute("id");
			atrFieldID.setValue(atrFieldID.getValue() + "_BL");
		}

		private CategoryDataset _createLineDataset() throws Exception {
			DefaultCategoryDataset catSet = new DefaultCategoryDataset();  
			// Must run before the loop, which looks fields up by their id.
			_alterFieldNameForBaseline();
			/* get caption of the baseline series */
			String strFieldCaption =  _resWebApp.get("BASELINE");
			for(int iR=0; iR<_lxeRows.size(); iR++)
			{
				Element elxRow = (Element)_lxeRows.get(iR);
				/* get Row sub-category label */
				String strStackLabel = elxRow.getChildText(_strDomainAxisKey);
				strStackLabel = _formatter.format(strStackLabel,_strDomainAxisFormat).m_strValue;
				
				/* only the baseline field: the first field, renamed to <id>_BL */
				{
					Element elxField = (Element)_lxeFields.get(0);
					/* Get Field Name to filter data */
					String strFieldName = elxField.getAttributeValue("id");
					Element xeRowBaseline = elxRow.getChild(strFieldName);
					// If any row lacks a field element, the whole baseline is dropped, including
					// rows already added.
					if(xeRowBaseline == null)
						return null;
					String strValue = xeRowBaseline.getText();
					double dblFieldValue; 
					try {
						dblFieldValue = Double.parseDouble(strValue);
					}
					/* no numeric value for line -> use 0 */
					catch(NumberFormatException nfe) {
						// Non-numeric text becomes 0, so the line keeps a point for every stack.
						dblFieldValue = 0;
					}
					// One baseline value per stack label, under one series caption.
					catSet.addValue(dblFieldValue, strFieldCaption, strStackLabel);
				}
			}
			return catSet;
		}
	}
