/*
 * Stand-in for the adapter web service: an HTTP server on this machine that answers the portlets'
 * requests from the data files in stubs/adapter/. Test code only, never packed into the WAR.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import com.sydalia.portal.shared.communication.AdaptersUtil;

public class AdapterServer {

	private static final Map<String, Long> LEVELS = new HashMap<String, Long>();
	static {
		LEVELS.put("minute", 60000L);
		LEVELS.put("hour", 3600000L);
		LEVELS.put("day", 86400000L);
	}

	private static HttpServer server;

	/**
	 * Starts the server on the port of the i3v9 adapter's address, once per JVM.
	 */
	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		int port = new URL(AdaptersUtil.getAdapterDefaultAddress("i3v9")).getPort();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", AdapterServer::handle);
		server.start();
	}

	private static void handle(HttpExchange exchange) {
		Element response = new Element("response");
		try {
			Element request = new SAXBuilder().build(exchange.getRequestBody()).getRootElement();
			Map<String, String> params = new HashMap<String, String>();
			for (Object param : request.getChildren("param"))
				params.put(((Element) param).getAttributeValue("name"), ((Element) param).getText());
			File data = new File("stubs/adapter/" + request.getChildText("adapter-param") + ".xml");
			if (!data.isFile()) {
				response.setAttribute("errorCode", "adapter.error.unknownRequest");
			} else {
				response.addContent(answer(new SAXBuilder().build(data).detachRootElement(), params));
				response.setAttribute("errorCode", "0");
			}
		} catch (Exception e) {
			response.setAttribute("errorCode", "adapter.error.badRequest");
		}
		try {
			byte[] body = new XMLOutputter().outputString(response).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	/**
	 * Keeps the rows whose children named like a param hold its value, gives the answer the first
	 * kept row's attributes (a business's own alert and SLA), names the rowset by the requestId
	 * param, and lays a series' rows in turn on the points of the requested time range.
	 */
	private static Element answer(Element rowsets, Map<String, String> params) throws Exception {
		Element rowset = rowsets.getChild("rowset");
		rowset.setAttribute("id", params.get("requestId"));
		List<Element> rows = new ArrayList<Element>();
		for (Object row : rowset.getChildren("row")) {
			boolean keep = true;
			for (Iterator it = ((Element) row).getChildren().iterator(); it.hasNext();) {
				Element child = (Element) it.next();
				String value = params.get(child.getName());
				keep &= value == null || value.equals(child.getText());
			}
			if (keep)
				rows.add((Element) row);
		}
		rowset.removeContent();
		if (!rows.isEmpty())
			for (Object attribute : rows.get(0).getAttributes())
				rowsets.setAttribute(((Attribute) attribute).getName(), ((Attribute) attribute).getValue());
		if (!"true".equals(rowset.getAttributeValue("series"))) {
			rowset.setContent(rows);
			return rowsets;
		}
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		long step = LEVELS.get(params.get("portletSummaryLevel"));
		long to = local.parse(params.get("portletTo")).getTime();
		for (long time = local.parse(params.get("portletFrom")).getTime(), i = 0; time <= to && !rows.isEmpty(); time += step, i++) {
			Element row = (Element) rows.get((int) (i % rows.size())).clone();
			row.addContent(0, new Element("time").setText(gmt.format(new Date(time))));
			rowset.addContent(row);
		}
		return rowsets;
	}
}
