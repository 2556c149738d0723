package bv.precise.portal.uiObjects.renderers;

import com.sydalia.portal.uiObjects.renderers.BaseRenderer;

import java.util.HashMap;

import javax.portlet.RenderRequest;

	public class BussinessView extends BaseRenderer {
		/**
		 * object for stacked chart with Baseline or other chart with piramid look. 
		 */
		private SeriesChartsGroup	_scgBaselineStack;
		/**
		 * composite all the parameters to the correct HTML & create it 
		 */
		private FrameTable _frameTable;
		private String _strBVHTML;
		
		public BussinessView(HashMap hmParams) throws Exception {
			super(hmParams);
			// The frame needs the render request for the context path used in image URLs.
			_frameTable = new FrameTable((RenderRequest)hmParams.get("renderRequest"));
			/* clone map for modified size map */
			HashMap hmParamsForChart = _createChartMap(hmParams);
			_scgBaselineStack = new SeriesChartsGroup(hmParamsForChart);
			/* composite all the parameters to the correct HTML & create it */
			createHTML();
		}

		/**
		 * alter the size values of chart,
		 * and createss a new Map to send to the chart.
		 * This is because the view size is bigger than real chart size
		 */
		private HashMap _createChartMap(HashMap hmParams)
		{
			HashMap hmParamsChart = (HashMap)hmParams.clone();
			_alterChartSize(hmParamsChart);
			return hmParamsChart;
		}
		
		/**
		 * alter the size values of chart, because the view size is bigger than chart size
		 */
		private void _alterChartSize(HashMap hmParamsChart)
		{
			// Width is read from _objectWidth and height from _portletHeight. Both reduced values
			// are written to the _object keys.
			int intObjWidth = Integer.parseInt(hmParamsChart.get("_objectWidth").toString());
			int intObjHeight = Integer.parseInt(hmParamsChart.get("_portletHeight").toString());
			// Subtracts the frame border, e.g. 800 by 300 gives a 646 by 264 chart. Values below
			// the border size go negative.
			intObjWidth = intObjWidth - 154;
			intObjHeight = intObjHeight - 36;
			hmParamsChart.put("_objectWidth" , new Integer(intObjWidth).toString());
			hmParamsChart.put("_objectHeight", new Integer(intObjHeight).toString());
		}

		/* composite all the parameters to the correct HTML & create it */
		private void createHTML() {
			String strBusinessName	= (String)_hmParams.get("BusinessName");
			String strAlert = (String)_hmParams.get("_strAlert");
			String strSLA = (String)_hmParams.get("_strSLA");
			String slaFieldName = (String)_hmParams.get("_slaFieldName");
			// Push order must match the seven fill zones of FrameTable: title tooltip, visible
			// name, alert image suffix, SLA caption, alert colour, SLA value, chart HTML.
			_frameTable.resetPush();
			_frameTable.push(strBusinessName);
			_frameTable.push(strBusinessName);
			_frameTable.push(strAlert);
			_frameTable.push(_resWebApp.get(slaFieldName));
			// strAlert must be 0, 1 or 2, or the color lookup throws.
			_frameTable.push(FrameTable.getHTMLColorForAlert(strAlert));
			_frameTable.push(strSLA);
			_frameTable.push(_scgBaselineStack.toString());
			_strBVHTML = _frameTable.toString();
		}
		
		public String toString() {
			return _strBVHTML;
		}		
		
	}
