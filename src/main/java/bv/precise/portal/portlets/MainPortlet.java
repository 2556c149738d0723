package bv.precise.portal.portlets;

import com.sydalia.portal.shared.Util;
import com.sydalia.portal.timeFrame.TimeFrame;
import com.sydalia.portal.timeFrame.TimeFrameParametersASD;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ValidatorException;

import org.apache.log4j.Logger;

	/**
	 * The fully qualified superclass is needed because this class has the same simple name.
	 */
	public class MainPortlet extends com.sydalia.portal.portlets.MainPortlet{
		
		static final protected Logger m_loggerMainPortlet = Logger.getLogger( MainPortlet.class.getName());
		
		/**
		 * Calculates the from-to new dates of the portlet,
		 * based on the request values portlet's view dafault preferences
		 * and sumamrization levels set in the time hierarchy
		 * @param req - contains user selected time frame settings, 
		 * 				or the default page ones if pageDefault is selected
		 * @param map - map to stores portletFrom, portletTo, and portletSummaryLevel
		 * 					for the edit upper tier portlets
		 */
		protected void _updateTimeFrameEditMap(PortletRequest req,Map map) throws PortletException
		{
			PortletPreferences pf = req.getPreferences();
			//Get the selected time frame from request
			String strTimeValue = null;
			// The edit map holds each value as a String array. A missing _timeFrame key means page
			// default, and only the first element is read.
			String[] arrTimeValue = (String[])map.get("_timeFrame");
			if(arrTimeValue == null)
			{
				//pageDefault was selected
				strTimeValue = "pageDefault";
			}
			else
			//User selected a value
			strTimeValue = arrTimeValue[0];
			//Get the min summrization level
			//from portefs
			String minSummaryLevel = getMinSummaryLevel(pf);
			//Set up the variable that will hold the new time
			//frame settings.
			TimeFrame timeFrame = new TimeFrame();
			TimeFrameParametersASD t = null;
			try
			{
				// Page default clears timeParametersString and passes true. Unlike the other
				// branch, nothing here calls store().
				if("pageDefault".equals(strTimeValue))
				{
					//set emp portlet to default
					//clear timeParametersString
					pf.setValue("timeParametersString","");
					t = timeFrame.updateTimeParametersPortlet
									(req,_res,_user,minSummaryLevel,true);
				}
				else
				{
					//set emp portlet values
					pf.setValue("timeParametersString",strTimeValue);
					// Stored before the recalculation call, so the new value is persisted even if
					// that call fails.
					pf.store();
					//Recalc new dates for _fromString and _toString
					t = timeFrame.updateTimeParametersPortlet
											(req,_res,_user,minSummaryLevel,false);
				}
			}
			catch(Exception e)
			{
				// Exceptions from setValue, store or the recalculation reach the caller.
				m_loggerMainPortlet.debug(e);
				throw new PortletException(e);
			}
			//Format the new from and to dates
			SimpleDateFormat sDFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String from = sDFormat.format(t.getFromDate());
			String to = sDFormat.format(t.getToDate());
			//Set the fnew from and string pref values
			map.put("portletFrom",getStringArray(from));
			map.put("portletTo",getStringArray(to));
			map.put("portletSummaryLevel",getStringArray(t.getSummaryLevel()));
		}

		
		/**
		 * Calculates the from-to new dates of the portlet,
		 * based on the request values portlet's view dafault preferences
		 * and sumamrization levels set in the time hierarchy
		 * @param req
		 * @param blnTimeZone
		 */
		protected void _updateTimeFramePrefs(PortletRequest req, 
											boolean blnTimeZone) 
									throws PortletException, IOException
		{
			//For the current portlet, read the time and date settings
			//timeClause, timeParameters, _fromString, and _toString
			PortletPreferences prefs = req.getPreferences();
			// Unlike the edit variant, the selection comes from stored preferences. A null value
			// also means page default.
			String strTimeValue = prefs.getValue("_timeFrame",null);
			if(strTimeValue == null)
			{
				//pageDefault was selected
				strTimeValue = "pageDefault";
			}	
			//Get the min summrization level
			String minSummaryLevel = getMinSummaryLevel(prefs);
			//Set up the variable that will hold the new time
			//frame settings.
			TimeFrame timeFrame = new TimeFrame();
			TimeFrameParametersASD t = null;
			try
			{
				if("pageDefault".equals(strTimeValue))
				{
					//set emp portlet to default
					//clear timeParametersString
					prefs.setValue("timeParametersString","");
					t = timeFrame.updateTimeParametersPortlet
									(req,_res,_user,minSummaryLevel,true);
				}
				else
				{
					//set emp portlet values
					prefs.setValue("timeParametersString",strTimeValue);
					prefs.store();
					//Recalc new dates for _fromString and _toString
					t = timeFrame.updateTimeParametersPortlet
											(req,_res,_user,minSummaryLevel,false);
				}
			}
			catch(Exception e)
			{
				m_loggerMainPortlet.debug(e);
				throw new PortletException(e);
			}
			//Format the new from and to dates
			SimpleDateFormat sDFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String from = sDFormat.format(t.getFromDate());
			String to = sDFormat.format(t.getToDate());
			//Set the fnew from and string pref values
			prefs.setValue("portletFrom",from);
			prefs.setValue("portletTo",to);
			prefs.setValue("portletSummaryLevel",t.getSummaryLevel());
			// The from, to and summary level values are written and stored together in one store()
			// call.
			prefs.store();
			// Only when the caller asks, the shared formatter switches to the user's zone for the
			// summary level just computed.
			if(blnTimeZone)
			{
				//Get user time zone for the summarization level
				TimeZone tzUser = timeFrame.getTimeZone(_user, t.getSummaryLevel());
				//Set the renderer time to the user time zone
				_formatter.setTimeZone(tzUser);
			}
		}
		
		/**
		 * Wraps one value in a one-element array for the edit map.
		 */
		private String[] getStringArray(String strValue){
			return new String[]{strValue};
		}

		protected void setFlashRendererSWFName(PortletPreferences pf) 
														throws ReadOnlyException,
														ValidatorException,
														IOException{
			// Default renderer name. It is stored at once, and subclasses override this method to
			// name a different file.
			pf.setValue("flashRendererSWFName", "businessView.swf");
			pf.store();
		}
		
		protected void doHelp(RenderRequest renderRequest, RenderResponse renderResponse) 
												throws IOException {

			// The content type must be set before getWriter() is called on a portlet render
			// response.
			renderResponse.setContentType("text/html; charset=UTF-8");
			
			//Get url input path and file (String)
			String helpUrl = getInitParameter("helpUrl");

			// An absent helpUrl init parameter shows the localized no-help message instead of an
			// iframe.
			if (helpUrl == null) {
				renderResponse.getWriter().write(_res.get("error.noHelp"));
			} else {  // display the help file at helpUrl
				try {
					// The help page is embedded at full width and a fixed 650px height.
					renderResponse.getWriter().write("<iframe width='100%' height='650px' frameborder='0' src=" + helpUrl + "></iframe>");
				} 
				catch (Exception e) {
					// The log names the portlet title. The user sees the localized text followed
					// by the exception string.
					m_loggerMainPortlet.error(Util.getLoggerMessages( "errorDoHelp",
	        										new Object[] { getTitle( renderRequest)}), e);
					renderResponse.getWriter().write(_res.get("error.help.cannotDisplay")+"<br><br>"+e.toString());
				}
			}
		}
		
		/**
		 * called during doView
		 * @param renderRequest
		 * @param minSummaryLevel
		 */
		protected void _setFormatterTimeZone(RenderRequest renderRequest, 
													String minSummaryLevel){
			// The page-default range (true) is always computed, but it is written only when this
			// portlet follows the page default. A portlet with its own _timeFrame keeps its stored
			// range.
			PortletPreferences pf = renderRequest.getPreferences();
			//Get time zone for the given summarization level
			TimeFrame timeFrame = new TimeFrame();
			TimeFrameParametersASD t = timeFrame.updateTimeParametersPortlet
										(renderRequest,_res,_user,minSummaryLevel,true);
			//set the new value for prefs, based on pageDefaults = true
			SimpleDateFormat sDFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String from = sDFormat.format(t.getFromDate());
			String to = sDFormat.format(t.getToDate());
			//And the summarization level
			try{
				String strTimeValue = pf.getValue("_timeFrame",null);
				//If at this portlet was set to pagedefaults
				//then, update portlet from/to values
				if(strTimeValue == null || "pageDefault".equals(strTimeValue)){
					pf.setValue("portletFrom", from);
					pf.setValue("portletTo", to);
					pf.setValue("portletSummaryLevel", t.getSummaryLevel());
					pf.store();
				}
			}
			catch(Exception e){
				// Preference failures are logged and do not stop the time zone update below.
				m_loggerMainPortlet.error(e);
			}
			//Get user time zone for the summarization level
			TimeZone tzUser = timeFrame.getTimeZone(_user, t.getSummaryLevel());
			//Set the renderer time to the user time zone
			_formatter.setTimeZone(tzUser);
		}
		
	}
