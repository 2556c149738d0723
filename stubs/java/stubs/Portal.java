/*
 * Stand-in for the portal (Liferay 6.2): it reads the WAR's portlet.xml, gives a portlet its config,
 * preferences, session and portal user, renders its modes and posts its actions. Test code only,
 * never packed into the WAR; the tests drive the portlets through it too.
 */
package stubs;

import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.portal.model.User;
import com.liferay.portal.model.UserGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.portlet.GenericPortlet;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.springframework.mock.web.portlet.MockActionRequest;
import org.springframework.mock.web.portlet.MockActionResponse;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockPortletRequest;
import org.springframework.mock.web.portlet.MockPortletSession;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;

public class Portal {

	private final MockPortletContext context = new MockPortletContext();
	private final MockPortletConfig config;
	private final GenericPortlet portlet;
	private final MockPortletPreferences preferences = new MockPortletPreferences();
	private final MockPortletSession session = new MockPortletSession(context);
	private final User user;

	/**
	 * Opens the portlet of portlet.xml named portletName, with its preference defaults, for a user
	 * whose groups and time zone come from the system properties portal.groups and portal.timezone.
	 */
	public Portal(String portletName) throws Exception {
		AdapterServer.start();
		Element app = new SAXBuilder().build(new File("src/main/webapp/WEB-INF/portlet.xml")).getRootElement();
		Namespace ns = app.getNamespace();
		Element definition = null;
		for (Object portlet : app.getChildren("portlet", ns)) {
			if (((Element) portlet).getChildText("portlet-name", ns).equals(portletName))
				definition = (Element) portlet;
		}
		context.setPortletContextName("business-view");
		config = new MockPortletConfig(context, portletName);
		for (Object param : definition.getChildren("init-param", ns))
			config.addInitParameter(((Element) param).getChildText("name", ns), ((Element) param).getChildText("value", ns));
		config.setResourceBundle(new MockRenderRequest().getLocale(),
				ResourceBundle.getBundle(definition.getChildText("resource-bundle", ns)));
		for (Object pref : definition.getChild("portlet-preferences", ns).getChildren("preference", ns))
			preferences.setValue(((Element) pref).getChildText("name", ns), ((Element) pref).getChildText("value", ns));
		portlet = (GenericPortlet) Class.forName(definition.getChildText("portlet-class", ns)).newInstance();
		portlet.init(config);
		user = portalUser(System.getProperty("portal.groups", ""), System.getProperty("portal.timezone"));
	}

	private static User portalUser(String groups, String timeZone) {
		List<UserGroup> userGroups = new ArrayList<UserGroup>();
		for (String group : groups.split(",")) {
			if (!group.equals(""))
				userGroups.add((UserGroup) Proxy.newProxyInstance(Portal.class.getClassLoader(),
						new Class[] { UserGroup.class }, (proxy, method, args) -> method.getName().equals("getName") ? group : null));
		}
		TimeZone zone = timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
		return (User) Proxy.newProxyInstance(Portal.class.getClassLoader(), new Class[] { User.class },
				(proxy, method, args) -> method.getName().equals("getUserGroups") ? userGroups
						: method.getName().equals("getTimeZone") ? zone : null);
	}

	public MockPortletConfig getConfig() {
		return config;
	}

	public PortletPreferences getPreferences() {
		return preferences;
	}

	private <R extends MockPortletRequest> R prepare(R request) {
		request.setPreferences(preferences);
		request.setSession(session);
		request.setContextPath("/" + context.getPortletContextName());
		request.setAttribute(WebKeys.USER, user);
		return request;
	}

	/**
	 * @return a render request of the portal for mode
	 */
	public MockRenderRequest renderRequest(PortletMode mode) {
		return prepare(new MockRenderRequest(mode));
	}

	/**
	 * @return what the portlet wrote when rendered in mode
	 */
	public String render(PortletMode mode) throws Exception {
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(renderRequest(mode), response);
		return response.getContentAsString();
	}

	/**
	 * Posts the edit page's form.
	 * 
	 * @return the mode the action left the portlet in
	 */
	public PortletMode action(Map<String, String> parameters) throws Exception {
		MockActionRequest request = prepare(new MockActionRequest(PortletMode.EDIT));
		for (Map.Entry<String, String> parameter : parameters.entrySet())
			request.setParameter(parameter.getKey(), parameter.getValue());
		MockActionResponse response = new MockActionResponse();
		portlet.processAction(request, response);
		return response.getPortletMode() == null ? PortletMode.EDIT : response.getPortletMode();
	}

	/**
	 * Portal PORTLET MODE [name=value ...]: renders MODE; with pairs, first renders EDIT, posts them
	 * and renders the mode the action left. Preferences are kept in target/portal/PORTLET.properties.
	 */
	public static void main(String[] args) throws Exception {
		Portal portal = new Portal(args[0]);
		File file = new File("target/portal/" + args[0] + ".properties");
		Properties stored = new Properties();
		if (file.isFile()) {
			try (FileInputStream in = new FileInputStream(file)) {
				stored.load(in);
			}
		}
		for (String name : stored.stringPropertyNames())
			portal.preferences.setValue(name, stored.getProperty(name));
		PortletMode mode = new PortletMode(args[1]);
		if (args.length > 2) {
			portal.render(PortletMode.EDIT);
			Map<String, String> parameters = new LinkedHashMap<String, String>();
			for (int i = 2; i < args.length; i++)
				parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
			mode = portal.action(parameters);
		}
		System.out.println(portal.render(mode));
		for (Map.Entry<String, String[]> pref : portal.preferences.getMap().entrySet())
			stored.setProperty(pref.getKey(), pref.getValue().length == 0 ? "" : pref.getValue()[0]);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			stored.store(out, "Preferences of " + args[0]);
		}
		System.exit(0);
	}
}
