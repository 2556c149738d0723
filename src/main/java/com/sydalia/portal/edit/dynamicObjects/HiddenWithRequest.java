/*
 * Renders a hidden HTML input whose id and name come from the adapter-params-def attribute and
 * whose value is read from the first row under the element's rows child. The same value is also
 * put into the parameter map under that name as a one-element array.
 */
package com.sydalia.portal.edit.dynamicObjects;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

   public class HiddenWithRequest extends BaseObject
   {
	  /**
	   * Field initializers run after the super constructor returns, so _xmlElement is already set
	   * here; the value is expected as "name:column", e.g. "id:CUST_ID" reads column CUST_ID into
	   * parameter id, and a value with no colon fails at split and yields "".
	   */
	  protected String _adapterParams = _xmlElement.getAttributeValue("adapter-params-def");

	  public HiddenWithRequest(Element xmlElement,Resource resWebapp, Resource res, String value, HashMap hashParam)
	  {
		 super(xmlElement,resWebapp,res,value,hashParam);
	  }
	  public String getStrHTML()
	  {
		 try
		 {
			if (_defaultVal==null) _defaultVal = "";
			String paramName = null;
			String paramColumnName = null;
			if(_adapterParams != null && _adapterParams.equals("")== false){
				paramName =   _adapterParams.split(":")[0];
				paramColumnName = _adapterParams.split(":")[1];			}
			else return "";

            // Only the first row is used; a row without the column gives the default value.
            Element row = (Element) (_xmlElement.getChild("rows").getChildren("row").get(0));
			String value = row.getChildText(paramColumnName);
			if (value == null) value = _defaultVal;
			_hashParam.put(paramName, new String[]{value});
			return "<input type=\"hidden\" id=\"" + paramName + "\" name=\"" + paramName + "\"" + " value=\"" + _escapeAttribute(value) + "\">";

		 }catch(Exception e)
		  {
			 // Any failure, such as missing rows or adapter params, yields no hidden input at all.
			 return "";
		  }

	  }

	  /**
	   * Replaces the five HTML-special characters with entities so a column value cannot close the
	   * value attribute early; null is returned unchanged.
	   */
	  private static String _escapeAttribute(String value)
	  {
		 if (value == null) return null;
		 StringBuffer sb = new StringBuffer(value.length());
		 for (int i = 0; i < value.length(); i++)
		 {
			char c = value.charAt(i);
			switch (c)
			{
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
