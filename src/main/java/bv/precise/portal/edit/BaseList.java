/*
 * Renders a list definition held in an XML element as an HTML select tag, built up in a string.
 * getStrHTML fills in default sizes, reads the rows under "rows", asks getSelectedIndex which row
 * to mark, then has addOption append one option per row in document order. Rows are matched on the
 * text of their child named by key-visible. The selected row's adapter parameter values are also
 * copied into the shared parameter map.
 */
package bv.precise.portal.edit;

import com.sydalia.portal.edit.dynamicObjects.BaseObject;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;

import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class BaseList extends BaseObject {

	/**
	 * These initializers run after the superclass constructor returns, so they read whatever
	 * _xmlElement it has set.
	 */
	protected String _influence = _xmlElement.getAttributeValue("influence");
	protected String _keyVisible = _xmlElement.getAttributeValue("key-visible");
	/**
	 * A comma-separated list of name:child pairs, e.g. "code:id,label:desc" adds attributes code
	 * and label taken from each row's id and desc children.
	 */
	protected String _adapterParams = _xmlElement
			.getAttributeValue("adapter-params-def");
	protected String _isAddEmpty = _xmlElement.getAttributeValue("is-add-empty");
	protected String _editableListMenuWidth = _xmlElement.getAttributeValue("editableListMenuWidth");
	protected String _valid = _xmlElement.getAttributeValue("valid");

	protected static final Logger m_loggerBaseList = Logger
			.getLogger(BaseList.class.getName());

	public BaseList(Element xmlElement, Resource resWebapp, Resource res,
			String selectedValue, HashMap hashParam) {

		super(xmlElement, resWebapp, res, selectedValue, hashParam);
	}

	protected String getStrHTML(
	// blnTranslate - if "true" is passed then the displayed values are translated
			String blnTranslate) {
		try {
			// Defaults are written back into the fields, so later calls keep 200 by 18 pixels.
			if (_width == null || _width.equals(""))
				_width = "200";
			if (_height == null || _height.equals(""))
				_height = "18";

			StringBuffer strOptions = new StringBuffer(50);

			String keyValue = "";
			String attributeValue = "";

			String[] arrParamDef = null;
			Element row;
			Element elem;
			String onchange = "";

			if (_adapterParams != null && !_adapterParams.equals("")) {
				arrParamDef = _adapterParams.split(",");
			}

			List listRows = _xmlElement.getChild("rows").getChildren("row");
			int selectedIndex = getSelectedIndex(listRows);

			// A non-empty influence value makes any change call internalSubmit with this list's
			// id.
			if (_influence != null && !_influence.equals("")) {
				onchange = " onchange=internalSubmit(\"" + _id + "\")";
			}

			strOptions.append("<select listType='EditableList' editableListMenuWidth="+_editableListMenuWidth);

			if (selectedIndex == -1) {
				// No row matched, so the current value is still carried, escaped, as displayValue;
				// it is empty when there is none.
				if (_selectedValue != null && !_selectedValue.equals("")) {
					strOptions.append(" displayValue=\"" + escapeHtml(_selectedValue) + "\"");
				} else {
					strOptions.append(" displayValue=''");	
				}
			}
			
			String valid = "";
			// Only a null valid attribute omits it; an empty one still emits valid="".
			if(_valid != null) {
				valid = " valid=\""+_valid+"\"";
			} 
			
			strOptions.append(" id=\"" + _id + "\"  name=\"" + _id + "\"" + onchange
					+ valid + " style=\"width:" + _width + "px" + ";height:" + _height
					+ "\">");

			for (int i = 0; i < listRows.size(); i++) {
				row = (Element) listRows.get(i);

				elem = row.getChild(_keyVisible);

				attributeValue = elem.getText();

				// Only the exact string "true" translates, and only the label changes; the option
				// value stays the raw row text.
				if (blnTranslate.equals("true"))
				{
					// get the translated value
					keyValue = Util.getAnyResource(attributeValue, _res,_resWebapp); 
				}
				else
					keyValue = attributeValue;

				addOption(attributeValue, keyValue, arrParamDef, strOptions,
						row, i == selectedIndex);
			}

			strOptions.append("</select>");

			return strOptions.toString();
		} catch (Exception e) {
			m_loggerBaseList.debug(e.getMessage());
			return "";
		}
	}

	/**
	 * Returns the first matching row index, or -1. A null selected value picks the first row whose
	 * key child has is-default="true"; any other value, even "", needs an exact text match.
	 */
	private int getSelectedIndex(List listRows) {

		int i;
		Element row;
		String rowValue;
		String isDefault;

		// find selected row
		// if no selected value then select default
		if (_selectedValue == null) {
			for (i = 0; i < listRows.size(); i++) {
				row = (Element) listRows.get(i);
				isDefault = row.getChild(_keyVisible).getAttributeValue(
						"is-default");
				if (isDefault != null && isDefault.equals("true")) {
					// is default found!
					return i;
				}
			}
		} else {
			// there is selected value - let's find what exactly selected
			for (i = 0; i < listRows.size(); i++) {
				row = (Element) listRows.get(i);
				// get row's value 
				rowValue = row.getChild(_keyVisible).getText();
				if (_selectedValue.equals(rowValue)) {
					// selected found
					return i;
				}
			}
		}

		// if we are here, then there is no selected item found!
		return -1;
	}

	/**
	 * Appends one option tag; the value and title both hold the escaped raw row text.
	 */
	private void addOption(String attributeValue, String displayedValue,
			String[] arrParamDef, StringBuffer strOptions, Element row,
			boolean blnSelected) {

		String paramName;
		String paramValue;
		String[] paramDef;

		String encodedValue = escapeHtml(attributeValue);
		strOptions.append("<option value=\"" + encodedValue + "\"" + "title=\"" + encodedValue + "\"");

		if (blnSelected)
			strOptions.append(" selected");

		if (arrParamDef != null) {
			strOptions.append(" adapterParams=\"" + _adapterParams + "\"");
			for (int j = 0; j < arrParamDef.length; j++) {
				// Entries without exactly one colon are skipped; for "code:id" the row's id child
				// text becomes attribute code, or "" if that child is absent.
				paramDef = arrParamDef[j].split(":");

				if (paramDef.length == 2) {
					try {
						paramValue = row.getChild(paramDef[1]).getText();
					} catch (Exception e) {
						paramValue = "";
					}
					paramName = paramDef[0];
					strOptions.append(" " + paramName + "=\"" + escapeHtml(paramValue)
							+ "\"");

					// for selected just add them as parameters

					if (blnSelected) {
						try {
							// Values go in as one-element arrays and replace any earlier entry of
							// the same name; a failing put is ignored.
							_hashParam.put(paramName, new String[] { paramValue });
						} catch (Exception e) {
						}
					}
				}
			}
		}
		strOptions.append(">" + escapeHtml(displayedValue) + "</option>");
	}

	/**
	 * Replaces the five HTML special characters with entities, so a<"b" becomes
	 * a&lt;&quot;b&quot;; null stays null.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
