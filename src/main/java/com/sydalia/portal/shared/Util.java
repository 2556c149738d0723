package com.sydalia.portal.shared;

import com.sydalia.portal.exceptions.ResponseException;
import com.sydalia.portal.wsinterface.WSResponse;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Helpers shared by the portlets: messages, XML and the call to the adapter web service.
 */
public class Util {

	protected static final Logger m_loggerUtil = Logger.getLogger(Util.class.getName());

	private static final ResourceBundle loggerMessages = ResourceBundle.getBundle("com.sydalia.portal.shared.LoggerMessages");

	public static String getLoggerMessages(String key) {
		return getLoggerMessages(key, new Object[0]);
	}

	/**
	 * @return the log message of key, its pattern filled with args
	 */
	public static String getLoggerMessages(String key, Object[] args) {
		return MessageFormat.format(loggerMessages.getString(key), args);
	}

	/**
	 * @return the text of key from the first resource that has it, else the key
	 */
	public static String getAnyResource(String key, Resource first, Resource second) {
		String text = first.get(key);
		return text.equals(key) ? second.get(key) : text;
	}

	/**
	 * @return the root element of xml, or null for null, empty or malformed text
	 */
	public static Element getElementFromString(String xml) {
		if (xml == null || xml.trim().equals(""))
			return null;
		try {
			return new SAXBuilder().build(new StringReader(xml)).detachRootElement();
		} catch (Exception e) {
			m_loggerUtil.debug(e);
			return null;
		}
	}

	/**
	 * @return compact XML of element whose attribute values are single quoted, so it can stand in a
	 *         double-quoted HTML attribute
	 */
	public static String getStringFromElement(Element element) {
		StringBuffer xml = new StringBuffer("<" + element.getQualifiedName());
		for (Iterator it = element.getAttributes().iterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			xml.append(" " + attribute.getQualifiedName() + "='" + escape(attribute.getValue()) + "'");
		}
		List content = element.getContent();
		if (content.isEmpty())
			return xml.append("/>").toString();
		xml.append(">");
		for (Iterator it = content.iterator(); it.hasNext();) {
			Content child = (Content) it.next();
			if (child instanceof Element)
				xml.append(getStringFromElement((Element) child));
			else if (child instanceof Text)
				xml.append(escape(((Text) child).getText()));
		}
		return xml.append("</" + element.getQualifiedName() + ">").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static void writeXMLToFile(Element element, String fileName) throws ResponseException {
		try {
			OutputStream out = new FileOutputStream(fileName);
			try {
				new XMLOutputter(Format.getPrettyFormat()).output((Element) element.clone(), out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			throw new ResponseException(e.toString());
		}
	}

	/**
	 * Posts the request to the adapter web service.
	 * 
	 * @param params - each String or String[] entry is sent as a param with its first value
	 * @return the error code and the XML of the response's first element ("" if none), or null when
	 *         the service cannot be reached or answers with no response element
	 */
	public static WSResponse getDataFromWS(String wsName, String wsAddress, HashMap params, String request) {
		Element elemRequest = new Element("request").setAttribute("adapter", wsName);
		elemRequest.addContent(new Element("adapter-param").setText(request));
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();
			if (value instanceof String[] && ((String[]) value).length > 0)
				value = ((String[]) value)[0];
			if (value instanceof String)
				elemRequest.addContent(new Element("param").setAttribute("name", (String) entry.getKey())
						.setText((String) value));
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(wsAddress).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			new XMLOutputter().output(new Document(elemRequest), out);
			out.close();
			InputStream in = connection.getInputStream();
			Element response;
			try {
				response = new SAXBuilder().build(in).getRootElement();
			} finally {
				in.close();
			}
			if (!response.getName().equals("response"))
				return null;
			List children = response.getChildren();
			String data = children.isEmpty() ? "" : new XMLOutputter().outputString((Element) children.get(0));
			return new WSResponse(response.getAttributeValue("errorCode"), data);
		} catch (Exception e) {
			m_loggerUtil.warn(e);
			return null;
		}
	}
}
