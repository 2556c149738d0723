/*
 * A dynamic list object that Edit.getObject loads by name from this package; it renders through
 * BaseList, passing the flag "false".
 */
package bv.precise.portal.edit;

import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

public class EditableList extends BaseList {
	public EditableList(Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam){
		super(xmlElement, resWebapp, res, value, hashParam);
	}
	
	public String getStrHTML(){
		return super.getStrHTML("false");
	}
}
