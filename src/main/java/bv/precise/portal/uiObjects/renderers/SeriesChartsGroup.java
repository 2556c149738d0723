package bv.precise.portal.uiObjects.renderers;

import com.sydalia.portal.uiObjects.renderers.BaseRenderer;
import com.sydalia.portal.uiObjects.renderers.Chart;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import org.jdom.Element;

public class SeriesChartsGroup extends BaseRenderer
{
	/**
		Keys of _hmCharts, in the order the charts are defined
		Contained charts are rendered in the order their keys appear in this stack
	 */
	protected  Stack _stkCharts;
	
	/**
		Hash of chart renderers
		Full field format (or tag name for raw xml data) is used as a key
	 */
	protected  HashMap _hmCharts;
	 
	/**
		Create one chart renderer per chart format (or per tag for raw xml data)
		and store it in _hmCharts, keyed by the entries of _stkCharts
		
		Arguments:
			hmParams: Parameters for renderer. The domain axis field is added as "xeDomainAxis"
	 */
	public SeriesChartsGroup(HashMap hmParams) throws Exception
	{
		super(hmParams);
		
		// The domain field is removed from _lxeFields before the chart keys are built, so it never
		// gets a chart of its own.
		Element xeDomainAxis = _getXAxisField();
		hmParams.put("xeDomainAxis",xeDomainAxis);
		
		//Create chart key for each chart format of the fields,
		//in the same order the fields appear
		if (_blnDataIsRawXml)	_createRawXmlChartsHashMap();
		else                    _createChartsHashMap();

		//Collect config & data info into chart objects
		_xmlToChartsByFormat();
	}
	 
	/**
		Remove the domain field item from _lxeFields
		and return it as xml Element
		
		RETURN:
			the field marked with is-x-axis="true", otherwise the first field
	 */
	private Element _getXAxisField()
	{
		Element elmField = null;
		if (!_blnDataIsRawXml)
		{
			// Raw xml data skips the is-x-axis search, so its first field is always the domain.
			for (int i=0; i<_lxeFields.size(); i++)
			{
				elmField = (Element)_lxeFields.get(i);
				String isXAxis = elmField.getAttributeValue("is-x-axis");
				if (isXAxis != null && isXAxis.equals("true"))
					return (Element)_lxeFields.remove(i);
			}
		}
		// An empty field list makes remove(0) throw, so the constructor fails.
		return (Element)_lxeFields.remove(0);//default X Axis field (first field definition in chart group)
	}
	 
	/**
		Common format ("chart",etc) is mentioned for group and its fields, 
		the group has a special name and chart group properties, if it has several
		charts for each format, so each sub-group has this parameters in "chart-group"
		attribute and general format in "format" attribute, so full format of field is
		"<format>_<chart_group>"
	 */
	public static String getFieldFullFormat(Element xeField)
	{
		String strFormat = xeField.getAttributeValue("format");
		String strSubFormat = xeField.getAttributeValue("chart-group");
		// For format="chart" and chart-group="cpu" the key is "chart_cpu"; without chart-group it
		// is just "chart".
		if (strSubFormat!=null) strFormat+="_"+strSubFormat;
		return strFormat;
	}
	
	/**
		Creates hashmap of charts corresponding to charts defined in configuration
		Also create the keys stack, because the keys are used some times
		(Order of keys in stack is the same as was defined in configuration)
	 */
	private void _createChartsHashMap()
	{
		_hmCharts = new HashMap ();
		_stkCharts = new Stack ();
		String strFormat;
		Element elxField;
		for (int iF=0; iF<_lxeFields.size(); iF++)
		{
			elxField = (Element)_lxeFields.get(iF);
			strFormat = getFieldFullFormat(elxField);
			// Fields with the same full format share one chart, and the first of them fixes its
			// position.
			if(_hmCharts.get(strFormat)==null)
			{
				_hmCharts.put(strFormat,"");//Placeholder, replaced by the chart renderer later
				_stkCharts.push(strFormat);
			}
		}
	}
	 
	/**
		Creates hashmap of charts corresponding to charts defined as xml tag
		Keys are equal to tags names
		Also create the keys stack, because the keys are used some times
		(Order of keys in the stack equals order of tags in xml)
	 */
	private void _createRawXmlChartsHashMap()
	{
		_hmCharts = new HashMap ();
		_stkCharts = new Stack ();
		Element xeField;
		for (int iF=0; iF<_lxeFields.size(); iF++)
		{
			xeField = (Element)_lxeFields.get(iF);
			String strFieldTag = xeField.getName();
			_hmCharts.put(strFieldTag,"");//Placeholder, replaced by the chart renderer later
			_stkCharts.push(strFieldTag);
		}
	}

	 /**
		RETURN:
		- the html of all charts, in the order of _stkCharts, separated by line breaks
	 */
	public String toString()
	{
	 StringBuffer sbCharts = new StringBuffer();
	 Iterator itValues = _stkCharts.iterator();
	 while (itValues.hasNext())
	 {
		 String strChartFKey = (String)itValues.next();
		 Chart chart = (Chart)_hmCharts.get(strChartFKey);
		sbCharts.append(chart.toString());
		sbCharts.append("<br>");
		
		 // Each chart ends with one break and charts are separated by two more, so two charts give
		 // A<br><br><br>B<br>.
		 if (itValues.hasNext()) sbCharts.append("<br><br>");
	 }

	 return sbCharts.toString();
	}
	
	 /*
		Create a BaselineStack renderer for each chart key, with the key
		passed as the range axis format filter, and store it in _hmCharts
	 */
	private void _xmlToChartsByFormat() throws Exception
	{
		Iterator itKeys = _stkCharts.iterator();
		// This is set before any cloning so every chart's parameters carry it; a lone chart never
		// gets it.
		if (_stkCharts.size() > 1) _hmParams.put("blnSeveralObjects", new Boolean(true));
		
		while (itKeys.hasNext())
		{
			Object fieldsFormatFilter = itKeys.next();

			// Each renderer gets its own shallow copy, so setting its filter leaves the other
			// charts' parameters unchanged.
			HashMap hmChartParams = (HashMap)_hmParams.clone();
			hmChartParams.put("fieldsRangeAxisFormatFilter", fieldsFormatFilter);

			// Only the value of an existing key changes, and the loop walks the stack, not the
			// map.
			_hmCharts.put(fieldsFormatFilter,new BaselineStack(hmChartParams));
		}
	}
}
