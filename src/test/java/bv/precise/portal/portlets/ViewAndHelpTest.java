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

	private static void assertFrame(String html) {
		assertTrue(html, html.contains("title='Online Banking'>Online Banking</div>"));
		assertTrue(html.contains("images/alert_1.gif"));
		assertTrue(html.contains(">Availability</td>"));
		assertTrue(html.contains("color: " + FrameTable.getHTMLColorForAlert("1") + ";"));
		assertTrue(html.contains(">97.5%</td>"));
	}

	@Test
	public void businessViewDrawsFrameAndOneChartPerFormatGroup() throws Exception {
		Portal portal = new Portal("BusinessView");
		String html = portal.render(PortletMode.VIEW);
		assertFrame(html);
		// the seconds group and the count group
		assertEquals(2, html.split("<img src=\"data:image/png;base64,", -1).length - 1);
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
		assertFrame(portal.render(PortletMode.VIEW));
		assertEquals("view.swf", portal.getPreferences().getValue("flashRendererSWFName", null));
	}

	@Test
	public void helpShowsHelpUrlOrNoHelpText() throws Exception {
		assertEquals("<iframe width='100%' height='650px' frameborder='0' src=/business-view/help.html></iframe>",
				new Portal("BusinessView").render(PortletMode.HELP));
		assertEquals("No help is available for this portlet.", new Portal("BusinessViewDefault").render(PortletMode.HELP));
	}

	@Test
	public void adapterErrorCodeIsShownInsteadOfTheView() throws Exception {
		Portal portal = new Portal("BusinessView");
		// a portlet with its own time frame keeps its stored range, here one the adapter cannot read
		portal.getPreferences().setValue("_timeFrame", "6h");
		portal.getPreferences().setValue("portletFrom", "yesterday");
		assertEquals("The business view cannot be displayed.<br><br>The adapter cannot read this request.",
				portal.render(PortletMode.VIEW));
	}

	@Test
	public void businessWithoutSeriesIsShownAsNoData() throws Exception {
		Portal portal = new Portal("BusinessView");
		portal.getPreferences().setValue("apptierId", "3");
		assertEquals("The business view cannot be displayed.<br><br>The response holds no data.",
				portal.render(PortletMode.VIEW));
	}
}
