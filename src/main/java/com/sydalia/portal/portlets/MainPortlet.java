/*
 * Serves a portlet's three phases. doDispatch resets the per-request bundle, user and formatter
 * before each render, and processAction does the same before each action. doView resolves the data
 * source, posts the preferences to the adapter web service, and passes the answer to the renderer
 * class named by the _view preference. doEdit builds the settings form, and its script submits it
 * as an action. processAction keeps the edited values in the portlet session across submits and
 * writes them to the preferences only when the action is save.
 */
package com.sydalia.portal.portlets;

import bv.precise.portal.edit.Edit;

import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.Util;
import com.sydalia.portal.shared.communication.AdaptersUtil;
import com.sydalia.portal.shared.communication.I3DataSource;
import com.sydalia.portal.shared.format.Formatter;
import com.sydalia.portal.shared.general.User;
import com.sydalia.portal.shared.sdk.SDKManager;
import com.sydalia.portal.wsinterface.WSResponse;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ValidatorException;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Base of the business-view portlets: VIEW renders the adapter's data with the configured
 * renderer, EDIT shows the edit page and its action stores the settings.
 */
public abstract class MainPortlet extends GenericPortlet {

	/**
	 * Shared by every instance; logs the renderer failures that doView catches.
	 */
	static final protected Logger m_loggerPortlet = Logger.getLogger(MainPortlet.class.getName());

	/**
	 * The portlet's bundle, the portal user and the formatter of the current request.
	 */
	protected Resource _res;
	/**
	 * Replaced by _initRequest at the start of every render and action, so these hold the values
	 * of the request being served; subclasses read them in their hooks.
	 */
	protected User _user;
	protected Formatter _formatter;

	/**
	 * Called by processAction after the request parameters are merged into the edit map and before
	 * the save check, so any entries it adds are stored on save.
	 */
	protected abstract void _updateTimeFrameEditMap(PortletRequest req, Map map) throws PortletException;

	/**
	 * Called only on save, after the preferences are stored, with true.
	 */
	protected abstract void _updateTimeFramePrefs(PortletRequest req, boolean blnTimeZone)
			throws PortletException, IOException;

	/**
	 * Called first in doView, before the preferences are read for the data source and renderer.
	 */
	protected abstract void setFlashRendererSWFName(PortletPreferences pf)
			throws ReadOnlyException, ValidatorException, IOException;

	/**
	 * Called before the renderer is built, so anything it sets on _formatter is in place when the
	 * renderer formats values.
	 */
	protected abstract void _setFormatterTimeZone(RenderRequest renderRequest, String minSummaryLevel);

	/**
	 * The portlet's bundle follows the request locale, so the texts change per request.
	 */
	private void _initRequest(PortletRequest request) {
		_res = new Resource(request, getPortletConfig());
		_user = new User(request);
		_formatter = new Formatter();
	}

	/**
	 * Runs before GenericPortlet picks doView or doEdit, so both see fresh _res, _user and
	 * _formatter.
	 */
	protected void doDispatch(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		_initRequest(request);
		super.doDispatch(request, response);
	}

	/**
	 * Falls back to minute, the finest summary level, when the preference is unset.
	 */
	protected String getMinSummaryLevel(PortletPreferences prefs) {
		return prefs.getValue("minSummaryLevel", "minute");
	}

	/**
	 * An unset or empty _portletName preference falls back to the title GenericPortlet gives.
	 */
	protected String getTitle(RenderRequest request) {
		String title = request.getPreferences().getValue("_portletName", null);
		return title == null || title.equals("") ? super.getTitle(request) : title;
	}

	protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		PortletPreferences prefs = request.getPreferences();
		setFlashRendererSWFName(prefs);
		// Runs before the renderer is built.
		_setFormatterTimeZone(request, getMinSummaryLevel(prefs));
		String html;
		try {
			// A null or unknown dataSource preference falls back to the first data source.
			I3DataSource dataSource = _getDataSource(prefs.getValue("dataSource", null));
			// The init XML is read from the adapter's folder; its adapter-param text is sent with
			// the request.
			Element init = SDKManager.getSDKObject(getPortletName(), getPortletContext().getPortletContextName(),
					dataSource.getWsName()).getInitXML();
			HashMap params = new HashMap();
			// Preference values are String arrays; only the first is sent, and an empty array
			// becomes "".
			for (Iterator it = prefs.getMap().entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String[] values = (String[]) entry.getValue();
				params.put(entry.getKey(), values.length == 0 ? "" : values[0]);
			}
			// The renderer reads requestId to pick its rows from the response data.
			params.put("requestId", "view");
			// Null means the service could not be reached or its root was not a response element.
			WSResponse res = Util.getDataFromWS(dataSource.getWsName(), dataSource.getPath(), params,
					init.getChildText("adapter-param"));
			if (res == null)
				throw new ResponseException(Util.getLoggerMessages("response.error.noResponse"));
			// Error code "0" is success; any other code is looked up as a key, first in the
			// portlet's bundle, then in the shared bundle, and the code itself is shown when
			// neither has it.
			if (!"0".equals(res.getErrorCode()))
				throw new ResponseException(Util.getAnyResource(res.getErrorCode(), _res, new Resource(request)));
			// An empty response data string gives null here, so the attribute loop throws and the
			// catch below shows the error text.
			Element root = Util.getElementFromString(res.getResponse());
			// Attributes of the data root override preferences of the same name.
			for (Iterator it = root.getAttributes().iterator(); it.hasNext();) {
				Attribute attribute = (Attribute) it.next();
				params.put(attribute.getName(), attribute.getValue());
			}
			params.put("strData", res.getResponse());
			params.put("renderRequest", request);
			params.put("resWebApp", _res);
			params.put("formatter", _formatter);
			// The class must have a public constructor taking a HashMap; its toString is the HTML.
			// For example, _view set to the Stack class yields an inline PNG image tag.
			html = Class.forName(prefs.getValue("_view", null)).getConstructor(HashMap.class).newInstance(params)
					.toString();
		} catch (Exception e) {
			// Reflection wraps constructor failures in InvocationTargetException; unwrapping makes
			// the log and the page show the renderer's own exception.
			Throwable reason = e instanceof InvocationTargetException ? e.getCause() : e;
			m_loggerPortlet.error(Util.getLoggerMessages("errorDoView", new Object[] { getPortletName() }), reason);
			// Uses toString when the exception has no message, so the page never shows just
			// "null".
			html = _res.get("error.view.cannotDisplay") + "<br><br>"
					+ (reason.getMessage() == null ? reason.toString() : reason.getMessage());
		}
		response.getWriter().write(html);
	}

	/**
	 * @return the data source named among all adapters' data sources, else the first
	 */
	private I3DataSource _getDataSource(String name) {
		// "all" selects the data sources of every adapter.
		List<I3DataSource> dataSources = AdaptersUtil.getDataSourcesForAllAdapters(new String[] { "all" });
		for (I3DataSource dataSource : dataSources) {
			if (dataSource.getName().equals(name))
				return dataSource;
		}
		// With no data sources at all, get(0) throws, which doView's catch turns into the error
		// text.
		return dataSources.get(0);
	}

	protected void doEdit(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		response.setContentType("text/html; charset=UTF-8");
		Edit edit = new Edit(request, getPortletConfig());
		Resource resGeneral = edit.getGeneralResource();
		// Picks the data source, and so the adapter whose init XML the rest reads.
		String dataSources = edit.getAllDataSources();
		StringBuffer html = new StringBuffer();
		html.append("<form id=\"bvEditForm\" method=\"post\" action=\"" + response.createActionURL() + "\">");
		html.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"4\">");
		// Ampersands are escaped first so the entities added after them are not escaped twice.
		html.append(_row(resGeneral.get("edit.title"), "<input type=\"text\" name=\"_portletName\" value=\""
				+ edit.getTitle().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;") + "\">"));
		html.append(_row(resGeneral.get("edit.dataSource"), dataSources));
		html.append(_row(resGeneral.get("edit.fields"), edit.getFields()));
		html.append(_row(resGeneral.get("edit.renderer"), edit.getRenderers()));
		html.append(_row(resGeneral.get("edit.settings"), edit.getDynamicObjects()));
		html.append(_row(resGeneral.get("edit.comment"), edit.getComment()));
		html.append("</table>");
		html.append("<div class=\"portlet-msg-error\">" + edit.getGeneralError() + " " + edit.getResponseError() + "</div>");
		// Both hidden inputs are filled by bvSubmit just before the form is posted.
		html.append("<input type=\"hidden\" id=\"_action\" name=\"_action\" value=\"\">");
		html.append("<input type=\"hidden\" id=\"fields\" name=\"fields\" value=\"\">");
		html.append("<input type=\"button\" id=\"save\" value=\"" + resGeneral.get("edit.save") + "\" onclick=\"bvSubmit('save')\">");
		html.append("</form>");
		// bvSubmit gives each select its id as a name so it is posted. The selected option's
		// paramsNames or adapterParams attribute lists comma-separated names, each optionally
		// followed by a colon part that is dropped. Every named attribute present on the option is
		// posted as a hidden input. The checked boxes in tblFields have their xmlDefinition joined
		// inside a fields element. internalSubmit posts with action internal, which processAction
		// keeps without saving.
		html.append("<script type=\"text/javascript\">\n"
				+ "function bvSubmit(action) {\n"
				+ "  var form = document.getElementById('bvEditForm');\n"
				+ "  var selects = form.getElementsByTagName('select');\n"
				+ "  for (var i = 0; i < selects.length; i++) {\n"
				+ "    var select = selects[i];\n"
				+ "    select.name = select.id;\n"
				+ "    var option = select.options[select.selectedIndex];\n"
				+ "    if (!option) continue;\n"
				+ "    var names = (option.getAttribute('paramsNames') || option.getAttribute('adapterParams') || '').split(',');\n"
				+ "    for (var j = 0; j < names.length; j++) {\n"
				+ "      var name = names[j].split(':')[0];\n"
				+ "      if (name == '' || option.getAttribute(name) == null) continue;\n"
				+ "      var input = document.createElement('input');\n"
				+ "      input.type = 'hidden'; input.name = name; input.value = option.getAttribute(name);\n"
				+ "      form.appendChild(input);\n"
				+ "    }\n"
				+ "  }\n"
				+ "  var fields = '<fields>';\n"
				+ "  var boxes = document.getElementById('tblFields').getElementsByTagName('input');\n"
				+ "  for (var i = 0; i < boxes.length; i++) {\n"
				+ "    if (boxes[i].checked) fields += boxes[i].getAttribute('xmlDefinition');\n"
				+ "  }\n"
				+ "  document.getElementById('fields').value = fields + '</fields>';\n"
				+ "  document.getElementById('_action').value = action;\n"
				+ "  form.submit();\n"
				+ "}\n"
				+ "function internalSubmit(id) { bvSubmit('internal'); }\n"
				+ "</script>");
		response.getWriter().write(html.toString());
	}

	private String _row(String caption, String content) {
		return "<tr><td nowrap valign=\"top\">" + caption + "</td><td>" + content + "</td></tr>";
	}

	/**
	 * Without save, for example on an internal submit, the merged values stay in the session and
	 * the portlet stays in EDIT mode.
	 */
	public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
		_initRequest(request);
		PortletPreferences prefs = request.getPreferences();
		PortletSession session = request.getPortletSession();
		HashMap editMap = (HashMap) session.getAttribute("editMap", PortletSession.PORTLET_SCOPE);
		if (editMap == null)
			editMap = new HashMap(prefs.getMap());
		// Request parameters replace earlier values of the same name; names absent from this
		// request keep their earlier values.
		editMap.putAll(request.getParameterMap());
		session.setAttribute("editMap", editMap, PortletSession.PORTLET_SCOPE);
		_updateTimeFrameEditMap(request, editMap);
		if ("save".equals(request.getParameter("_action"))) {
			for (Iterator it = editMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Every entry is written, including _action and fields.
				prefs.setValues((String) entry.getKey(), (String[]) entry.getValue());
			}
			prefs.store();
			// Cleared so the next edit starts again from the stored preferences.
			session.removeAttribute("editMap", PortletSession.PORTLET_SCOPE);
			_updateTimeFramePrefs(request, true);
			response.setPortletMode(PortletMode.VIEW);
		}
	}
}
