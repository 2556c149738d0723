/*
 * Overrides setFlashRendererSWFName so that this portlet variant stores "view.swf" as the
 * flashRendererSWFName preference, where the parent stores "businessView.swf", and persists it
 * right away with store().
 */
package bv.precise.portal.portlets;

import java.io.IOException;

import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

	public class BVMainPortletDefaultView extends MainPortlet{

		protected void setFlashRendererSWFName(PortletPreferences pf) 
														throws ReadOnlyException,
														ValidatorException,
														IOException{
			pf.setValue("flashRendererSWFName", "view.swf");
			pf.store();
		}
		
	}
