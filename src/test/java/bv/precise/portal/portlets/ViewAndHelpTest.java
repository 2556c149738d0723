/*
 * Renders the BusinessView and BusinessViewDefault portlets in view and help mode through
 * stubs.Portal. It checks the business frame, the number of charts, the preferences the view
 * stores, and the messages shown when the adapter answers with an error or with no rows. Each test
 * starts from a fresh Portal holding the portlet.xml preference defaults. Tests change these
 * before rendering to pick another business, SLA field or time range.
 */
package bv.precise.portal.portlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bv.precise.portal.uiObjects.renderers.FrameTable;

import java.text.SimpleDateFormat;

import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;

import org.junit.Test;

import stubs.Portal;

public class ViewAndHelpTest {

	/**
	 * Checks the frame's business title, the icon for the alert level, and the SLA caption and
	 * value. It also checks that the value is coloured with the colour FrameTable gives that
	 * alert.
	 */
	private static void assertFrame(String html, String business, String alert, String slaCaption, String sla) {
		assertTrue(html, html.contains("title='" + business + "'>" + business + "</div>"));
		assertTrue(html.contains("images/alert_" + alert + ".gif"));
		assertTrue(html.contains(">" + slaCaption + "</td>"));
		assertTrue(html.contains("color: " + FrameTable.getHTMLColorForAlert(alert) + ";"));
		assertTrue(html.contains(">" + sla + "</td>"));
	}

	@Test
	public void businessViewDrawsFrameAndOneChartPerFormatGroup() throws Exception {
		Portal portal = new Portal("BusinessView");
		String html = portal.render(PortletMode.VIEW);
		assertFrame(html, "Online Banking", "1", "Availability", "97.5%");
		// the seconds group and the count group
		assertEquals(2, html.split("<img src=\"data:image/png;base64,", -1).length - 1);
		// With the default settings, the view stores a one-hour range summarised by minute and
		// names its Flash renderer file.
		PortletPreferences prefs = portal.getPreferences();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertEquals(3600 * 1000L, format.parse(prefs.getValue("portletTo", null)).getTime()
				- format.parse(prefs.getValue("portletFrom", null)).getTime());
		assertEquals("minute", prefs.getValue("portletSummaryLevel", null));
		assertEquals("businessView.swf", prefs.getValue("flashRendererSWFName", null));
	}

	@Test
	public void defaultViewPortletNamesItsOwnRendererFile() throws Exception {
		Portal portal = new Portal("BusinessViewDefault");
		// another business, with its own alert and SLA
		portal.getPreferences().setValue("BusinessName", "Trading");
		portal.getPreferences().setValue("apptierId", "2");
		portal.getPreferences().setValue("_slaFieldName", "SLA_RESPONSE_TIME");
		assertFrame(portal.render(PortletMode.VIEW), "Trading", "2", "Response time", "2.4 s");
		assertEquals("view.swf", portal.getPreferences().getValue("flashRendererSWFName", null));
	}

	@Test
	public void helpShowsHelpUrlOrNoHelpText() throws Exception {
		// BusinessView frames a help page under its context path, while BusinessViewDefault has
		// none and prints the fallback text.
		assertEquals("<iframe width='100%' height='650px' frameborder='0' src=/business-view/help.html></iframe>",
				new Portal("BusinessView").render(PortletMode.HELP));
		assertEquals("No help is available for this portlet.", new Portal("BusinessViewDefault").render(PortletMode.HELP));
	}

	@Test
	public void adapterErrorCodeIsShownInsteadOfTheView() throws Exception {
		Portal portal = new Portal("BusinessView");
		// a portlet with its own time frame keeps its stored range, here one the adapter cannot read
		portal.getPreferences().setValue("_timeFrame", "6h");
		// The adapter fails to parse this portletFrom and answers with its bad-request code. That
		// code is shown translated under the fixed heading in place of the view.
		portal.getPreferences().setValue("portletFrom", "yesterday");
		assertEquals("The business view cannot be displayed.<br><br>The adapter cannot read this request.",
				portal.render(PortletMode.VIEW));
	}

	@Test
	public void businessWithoutSeriesIsShownAsNoData() throws Exception {
		Portal portal = new Portal("BusinessView");
		// Tier 3 is expected to match no adapter rows, so the empty rowset is reported as no data.
		portal.getPreferences().setValue("apptierId", "3");
		assertEquals("The business view cannot be displayed.<br><br>The response holds no data.",
				portal.render(PortletMode.VIEW));
	}
}
