/*
 * Renders the base list's HTML and, when a valid attribute is configured, adds it to the select
 * tag as a valid attribute.
 */
package com.sydalia.portal.edit.dynamicObjects;

import bv.precise.portal.edit.BaseList;
import com.sydalia.portal.shared.Resource;

import java.util.HashMap;

import org.jdom.Element;

public class ListWithValidation extends BaseList {

     protected String _valid = _xmlElement.getAttributeValue("valid");

     public ListWithValidation(Element xmlElement, Resource resWebapp, Resource res, String value, HashMap hashParam) {
            super(xmlElement,resWebapp,res,value,hashParam);
     }
     public String getStrHTML()
     {

            String strHTML = super.getStrHTML("false");
            if (_valid != null)
            {
                   // Cutting at "<select" and joining the first two pieces back together places
                   // valid="..." at the start of that tag's attribute list.
                   String arrStr[] = strHTML.split("<select");
                   strHTML =arrStr[0] + "<select valid=\""+ _valid + " \"" + arrStr[1];
            }
              return strHTML;
     }
}
