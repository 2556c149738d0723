/*
 * Renders a hidden form input that carries an instance filter as an XML predicate string, built
 * from the filter_instance_id, apptierId and tech entries of the shared parameter map.
 * Edit.getObject creates it by reflection from this package, and the built filter is also written
 * back into that map under the object's id.
 */
package bv.precise.portal.edit;

import com.sydalia.portal.edit.dynamicObjects.BaseObject;
import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class HiddenInstanceFilter extends BaseObject{
	protected static final Logger m_loggerHiddenInstanceFilter = Logger.getLogger(HiddenInstanceFilter.class.getName());
	
	public HiddenInstanceFilter(Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam) { 
		super(xmlElement, resWebapp, res, value, hashParam);
	}

		public String getStrHTML(){
			try{
				// A missing key makes the array access throw, and the catch then returns an empty
				// string.
				String strInstance = ((String[])_hashParam.get("filter_instance_id"))[0];
				StringBuffer strFilter = new StringBuffer("");
				if(strInstance!=null && !strInstance.equals("")){ //in case the selected instance is All
					String  strAppTierId= ((String[])_hashParam.get("apptierId"))[0];
					String strTech = ((String[])_hashParam.get("tech"))[0];
					strFilter.append("<predicates op=\"and\">");	
					strFilter.append("<predicate key=\"instance_id\" op=\"lk\" ");
					strFilter.append("apptierId=\"");
					strFilter.append(strAppTierId);
					strFilter.append("\" apptierTech=\"");
					strFilter.append(strTech);
					strFilter.append("\">");
					strFilter.append("<value>");
					strFilter.append(strInstance);
					strFilter.append("</value>");
					strFilter.append("</predicate>");
					strFilter.append("</predicates>");
				}
				_hashParam.put(_id, new String[]{strFilter.toString()});
				// Double quotes become single quotes so the XML fits inside the double-quoted
				// value attribute; an empty instance gives an empty value.
				String strHTML = strFilter.toString().replace("\"","'");
				return "<input type=\"hidden\" id=\"" + _id + "\" name=\"" + _id + "\" value=\"" + strHTML + "\">";
			}catch(Exception e){
				m_loggerHiddenInstanceFilter.debug(e);
				return "";
			}
			
		}
}
