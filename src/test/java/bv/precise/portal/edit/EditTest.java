/*
 * Drives the BusinessView portlet through stubs.Portal in edit mode and checks three things: the
 * settings page it renders, the internal resubmit that redraws the page for a new choice, and the
 * save action that stores preferences and a time frame. Each test opens a fresh Portal. Its
 * constructor builds the portal user from the portal.groups system property, so openAs sets that
 * property only around construction. Tests that post an action render EDIT first, then read
 * results back through the one preferences object that Portal attaches to every request.
 */
package bv.precise.portal.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.ReadOnlyException;

import org.jdom.Element;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockPortletPreferences;

import stubs.Portal;

public class EditTest {

	/**
	 * Builds a request parameter map from alternating names and values, e.g. form("a", "1", "b",
	 * "2") gives {a=1, b=2}. An odd argument count makes pairs[i + 1] run past the end and throw.
	 */
	private static Map<String, String> form(String... pairs) {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			form.put(pairs[i], pairs[i + 1]);
		return form;
	}

	/**
	 * Portal reads portal.groups only while building its user, so the property need only be set
	 * during construction. Clearing it in finally keeps one test's groups out of later Portals,
	 * even if construction throws. An empty string yields a user with no groups, since the single
	 * empty piece from split is skipped.
	 */
	private static Portal openAs(String groups) throws Exception {
		System.setProperty("portal.groups", groups);
		try {
			return new Portal("BusinessView");
		} finally {
			System.clearProperty("portal.groups");
		}
	}

	@Test
	public void editPageShowsTheSettingsFilledFromTheAdapter() throws Exception {
		Portal portal = openAs("");
		// The comment holds markup and an ampersand so that the textarea check can prove the value
		// is written HTML-escaped.
		portal.getPreferences().setValue("_comment", "<b>a & b</b>");
		String html = portal.render(PortletMode.EDIT);
		// Passing html as the message prints the whole page when this first check fails.
		assertTrue(html, html.contains("value=\"Production\" selected"));
		assertTrue(html.contains("value=\"Staging\""));
		// A user without groups must not see the Finance choice; a user in group Finance must.
		assertFalse(html.contains("value=\"Finance\""));
		assertTrue(html.contains("<input type=\"checkbox\" id=\"web\" checked xmlDefinition=\"<field id='web' caption='FIELD_WEB' format='seconds' is-default='true'/>\""));
		assertTrue(html.contains("Time&nbsp;</td><td nowrap style=\"padding-right:20;\">&nbsp;</td><td nowrap>(x-axis)&nbsp;"));
		assertTrue(html.contains("selected>Business view</option>"));
		assertTrue(html.contains("title=\"6h\">Last 6 hours</option>"));
		assertTrue(html.contains("title=\"Online Banking\" selected adapterParams=\"apptierId:id,tech:technology\" apptierId=\"1\" tech=\"J2EE\">"));
		assertTrue(html.contains(">bank-web-02</option>"));
		assertFalse(html.contains(">trade-app-01</option>"));
		assertTrue(html.contains("<input type=\"hidden\" id=\"_slaFieldName\" name=\"_slaFieldName\" value=\"SLA_AVAILABILITY\">"));
		assertTrue(html.contains(">&lt;b&gt;a &amp; b&lt;/b&gt;</textarea>"));
		assertTrue(openAs("Finance").render(PortletMode.EDIT).contains("value=\"Finance\""));
	}

	@Test
	public void editPageWithoutDataSourceSaysSo() throws Exception {
		Portal portal = openAs("");
		// Changing precise_support_adapters on the config after the portlet was initialised is
		// enough to make the edit page report a missing data source.
		portal.getConfig().addInitParameter("precise_support_adapters", "other");
		assertTrue(portal.render(PortletMode.EDIT).contains("No data source is configured for this portlet."));
	}

	@Test
	public void adapterErrorOnAListIsShownTranslated() throws Exception {
		Portal portal = openAs("");
		// Builds Edit directly on a prepared edit request, so the test can alter its element tree
		// after loading and before the lists are read.
		Edit edit = new Edit(portal.renderRequest(PortletMode.EDIT), portal.getConfig());
		edit.getAllDataSources();
		Element timeFrame = (Element) edit.elementInit.getChild("dynamic-objects").getChildren().get(0);
		// Giving the first dynamic object an adapter-param turns it into an adapter request. The
		// test expects that request to fail, leaving the list empty and the error text translated.
		timeFrame.addContent(new Element("adapter-param").setText("timeFrames"));
		assertEquals("", edit.getDynamicObjects());
		assertEquals("The adapter does not know this request.", edit.getResponseError());
	}

	@Test
	public void internalSubmitRerendersTheNewChoice() throws Exception {
		Portal portal = openAs("");
		portal.render(PortletMode.EDIT);
		// An internal submit keeps the portlet in EDIT and only changes the pending choice. The
		// next render shows Trading's servers and SLA field instead of Online Banking's.
		assertEquals(PortletMode.EDIT, portal.action(form("BusinessName", "Trading", "_action", "internal")));
		String html = portal.render(PortletMode.EDIT);
		assertTrue(html, html.contains("title=\"Trading\" selected"));
		assertTrue(html.contains(">trade-app-01</option>"));
		assertFalse(html.contains(">bank-web-01</option>"));
		assertTrue(html.contains("value=\"SLA_RESPONSE_TIME\""));
		// An instance filter is stored as predicates XML with a like match, tagged with the
		// selected business's tier id and technology.
		portal.action(form("filter_instance_id", "trade-app-01", "_action", "internal"));
		assertTrue(portal.render(PortletMode.EDIT).contains("value=\"<predicates op='and'><predicate key='instance_id' op='lk' "
				+ "apptierId='2' apptierTech='.NET'><value>trade-app-01</value></predicate></predicates>\""));
	}

	/**
	 * Gives the span between the stored portletFrom and portletTo in whole hours. Both are parsed
	 * with the same local pattern, and integer division truncates, so a 6 h 30 min range gives 6.
	 */
	private static long hours(PortletPreferences prefs) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return (format.parse(prefs.getValue("portletTo", null)).getTime()
				- format.parse(prefs.getValue("portletFrom", null)).getTime()) / (3600 * 1000L);
	}

	@Test
	public void saveStoresTheSettingsAndTheTimeFrame() throws Exception {
		Portal portal = openAs("");
		portal.render(PortletMode.EDIT);
		String fields = "<fields><field id='time' format='date' is-x-axis='true'/><field id='executions' caption='FIELD_EXECUTIONS' format='count'/></fields>";
		// Saving switches to VIEW and writes the form fields as preferences. The 6h time frame
		// becomes a from/to range at minute summary level.
		assertEquals(PortletMode.VIEW, portal.action(form("_timeFrame", "6h", "BusinessName", "Trading", "apptierId", "2",
				"fields", fields, "_action", "save")));
		PortletPreferences prefs = portal.getPreferences();
		assertEquals("Trading", prefs.getValue("BusinessName", null));
		assertEquals(fields, prefs.getValue("fields", null));
		assertEquals(6, hours(prefs));
		assertEquals("minute", prefs.getValue("portletSummaryLevel", null));
		String html = portal.render(PortletMode.VIEW);
		assertTrue(html.contains(">Trading</div>"));
		// split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
		// occurrences even when the last one ends the page. The saved fields hold one format group
		// besides the x-axis.
		assertEquals(1, html.split("data:image/png", -1).length - 1);
		assertEquals(6, hours(prefs));
		portal.render(PortletMode.EDIT);
		// 7d widens the stored range to 168 hours and raises the summary level to hour.
		portal.action(form("_timeFrame", "7d", "_action", "save"));
		assertEquals(7 * 24, hours(prefs));
		assertEquals("hour", prefs.getValue("portletSummaryLevel", null));
		((MockPortletPreferences) prefs).setReadOnly("timeParametersString", true);
		try {
			portal.action(form("_timeFrame", "1d", "_action", "internal"));
			fail();
		} catch (PortletException e) {
			assertTrue(e.getCause() instanceof ReadOnlyException);
		}
	}
}
