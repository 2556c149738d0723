/*
 * Exercises the chart renderers and XML helpers directly, without a portlet. It covers a baseline
 * stacked chart, the grouping of fields into charts, the FormationArray line builder, and
 * RawXmlHandler's reading and saving of rows. params builds the map the renderers read: rowset XML
 * under strData, addressed by requestId, plus the fields definition, a Resource, a Formatter and
 * the object size. row builds one data row for that map.
 */
package bv.precise.portal.uiObjects.renderers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jfree.data.category.CategoryDataset;
import org.junit.Test;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class RenderersTest {

	/**
	 * The x-axis field sits between two seconds fields, so the domain is not simply the first
	 * field.
	 */
	private static final String FIELDS = "<fields><field id='web' caption='WEB' format='seconds'/>"
			+ "<field id='time' format='date' is-x-axis='true'/><field id='app' caption='APP' format='seconds'/></fields>";

	private static HashMap params(String fields, String... rows) {
		HashMap params = new HashMap();
		params.put("strData", "<rowsets><rowset id='view'>" + String.join("", rows) + "</rowset></rowsets>");
		params.put("requestId", "view");
		params.put("fields", fields);
		params.put("resWebApp", new Resource(new MockRenderRequest()));
		params.put("formatter", new Formatter());
		params.put("_objectWidth", "300");
		params.put("_objectHeight", "200");
		return params;
	}

	/**
	 * webBaseline is inserted as raw XML, so a caller can give web_BL a number, a non-number or
	 * nothing at all. app always gets an app_BL.
	 */
	private static String row(String time, String web, String webBaseline, String app, String appBaseline) {
		return "<row><time>" + time + "</time><web>" + web + "</web>" + webBaseline + "<app>" + app + "</app><app_BL>"
				+ appBaseline + "</app_BL></row>";
	}

	/** The line of a baseline chart of the seconds fields. */
	static class Line extends BaselineStack {
		/**
		 * Line adds the domain field and the seconds filter before BaselineStack reads the map.
		 */
		Line(HashMap params) throws Exception {
			super(withDomain(params));
		}

		/**
		 * Changes and returns the same map, because only a static call can adjust the arguments
		 * before super runs.
		 */
		private static HashMap withDomain(HashMap params) {
			params.put("xeDomainAxis", new Element("field").setAttribute("id", "time").setAttribute("format", "date"));
			params.put("fieldsRangeAxisFormatFilter", "seconds");
			return params;
		}

		CategoryDataset line() {
			// Index 1 is the plot's second dataset, which holds the baseline line; it is null when
			// no baseline was drawn.
			return _chart.getCategoryPlot().getDataset(1);
		}
	}

	@Test
	public void baselineCarriesOnlyTheFirstFieldsBaseline() throws Exception {
		// Only web's baseline is drawn, although app has one too, so the line has one row. The
		// second row's n/a is plotted as 0.0 instead of dropping the series.
		CategoryDataset line = new Line(params(FIELDS, row("2026-01-01 10:00:00", "1", "<web_BL>2</web_BL>", "3", "4"),
				row("2026-01-01 10:01:00", "1", "<web_BL>n/a</web_BL>", "3", "4"))).line();
		assertEquals(1, line.getRowCount());
		assertEquals(2.0, line.getValue(0, 0).doubleValue(), 0);
		assertEquals(0.0, line.getValue(0, 1).doubleValue(), 0);
	}

	@Test
	public void baselineIsDroppedWhenARowLacksIt() throws Exception {
		// One row without web_BL is enough to leave the baseline dataset out.
		assertNull(new Line(params(FIELDS, row("2026-01-01 10:00:00", "1", "<web_BL>2</web_BL>", "3", "4"),
				row("2026-01-01 10:01:00", "1", "", "3", "4"))).line());
	}

	private static List<String> chartKeys(String fields) throws Exception {
		String row = "<row><time>2026-01-01 10:00:00</time><web>1</web><app>2</app><db>3</db><executions>4</executions></row>";
		// Every field gets a caption before the map is built. The _stkCharts keys are copied into
		// a list, so the assertions check their order.
		return new ArrayList<String>(new SeriesChartsGroup(params(fields.replace("<field ", "<field caption='c' "), row))._stkCharts);
	}

	@Test
	public void chartKeysFollowFormatAndChartGroupInFieldOrder() throws Exception {
		// A key is the format, plus an underscore and the chart-group when one is given, in
		// first-seen field order. web gives seconds, db gives seconds_io and executions gives
		// count, while app joins the existing seconds chart.
		assertEquals(Arrays.asList("seconds", "seconds_io", "count"), chartKeys("<fields>"
				+ "<field id='web' format='seconds'/><field id='time' format='date' is-x-axis='true'/>"
				+ "<field id='db' format='seconds' chart-group='io'/><field id='executions' format='count'/>"
				+ "<field id='app' format='seconds'/></fields>"));
		// without an x-axis field the first field is the domain
		assertEquals(Arrays.asList("count"), chartKeys("<fields><field id='web' format='seconds'/>"
				+ "<field id='executions' format='count'/></fields>"));
	}

	@Test
	public void formationArrayShiftsLaterZonesAndResetsOnRead() {
		// Each fill zone marks where pushLine inserts its next argument. 'abc' lands after '12345'
		// and shifts the later '67890' and '!'. pushLine returns the filled line without keeping
		// the inserted text, as toString then shows.
		FormationArray formation = new FormationArray("12345");
		formation.addFillZone();
		formation.add("67890");
		formation.addFillZone();
		formation.add("!");
		formation.endFormation();
		assertEquals("12345abc67890de!", formation.pushLine("abc", "de"));
		assertEquals("1234567890!", formation.toString());
	}

	/**
	 * Rowset a has one row, b has two rows of which only the first has a name, and c is empty.
	 */
	private static final String ROWSETS = "<rowsets><rowset id='a'><row><v>1</v></row></rowset>"
			+ "<rowset id='b'><row><v>2</v><name>x</name></row><row><v>3</v></row></rowset><rowset id='c'/></rowsets>";

	@Test
	public void rowsAreReadFromTheRowsetOfTheId() throws Exception {
		HashMap params = new HashMap();
		params.put("strData", ROWSETS);
		// getRowsList picks the rowset by id. An unknown id gives null, while a matching but empty
		// rowset throws ResponseException.
		List rows = RawXmlHandler.getRowsList(params, "b");
		assertEquals(2, rows.size());
		assertEquals("2", ((Element) rows.get(0)).getChildText("v"));
		assertNull(RawXmlHandler.getRowsList(params, "d"));
		try {
			RawXmlHandler.getRowsList(params, "c");
			fail();
		} catch (ResponseException e) {
			assertEquals("The response holds no data.", e.getMessage());
		}
		// The name field holds text x and is removed as non-numeric, leaving only v.
		List fields = RawXmlHandler.getFields(rows);
		RawXmlHandler.removeNonNumericFields(fields);
		assertEquals(1, fields.size());
		assertEquals("v", ((Element) fields.get(0)).getName());
	}

	@Test
	public void rowsetsAreSavedToFileAndMalformedDataWritesNothing() throws Exception {
		File file = File.createTempFile("rowsets", ".xml");
		HashMap params = new HashMap();
		params.put("strData", ROWSETS);
		// The whole strData document is written: all three rowsets, in order, with b's second row
		// intact.
		RawXmlHandler.saveRowsDataToFile(file.getPath(), params);
		Element saved = new SAXBuilder().build(file).getRootElement();
		assertArrayEquals(new Object[] { "a", "b", "c" }, saved.getChildren("rowset").stream()
				.map(rowset -> ((Element) rowset).getAttributeValue("id")).toArray());
		assertEquals("3", ((Element) ((Element) saved.getChildren("rowset").get(1)).getChildren("row").get(1)).getChildText("v"));
		file.delete();
		// The file was deleted just before, so its absence after the ResponseException shows that
		// unclosed XML writes nothing.
		params.put("strData", "<rowsets><rowset>");
		try {
			RawXmlHandler.saveRowsDataToFile(file.getPath(), params);
			fail();
		} catch (ResponseException e) {
			assertFalse(file.exists());
		}
	}
}
