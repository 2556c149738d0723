/*
 * Parses adapters.xml from the class path on every call, so no adapter data is cached. Each
 * adapter element has a name and an address, and may hold data-sources.
 * getDataSourcesForAllAdapters turns each data-source into an I3DataSource, using the adapter's
 * address when the source has no path.
 */
package com.sydalia.portal.shared.communication;

import com.sydalia.portal.exceptions.AdapterNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads the adapters and their data sources from adapters.xml on the class path.
 */
public class AdaptersUtil {

	private static Element getAdapters() {
		try {
			// A missing file makes getResource return null, so build fails and the
			// IllegalStateException is thrown.
			return new SAXBuilder().build(AdaptersUtil.class.getResource("/adapters.xml")).getRootElement();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read adapters.xml", e);
		}
	}

	/**
	 * @return the adapter element named wsName, or null
	 */
	public static Element getSingleAdapter(String wsName) {
		for (Iterator it = getAdapters().getChildren("adapter").iterator(); it.hasNext();) {
			Element adapter = (Element) it.next();
			// Names are compared exactly, and the first adapter in file order wins.
			if (adapter.getAttributeValue("name").equals(wsName))
				return adapter;
		}
		return null;
	}

	public static String getAdapterDefaultAddress(String wsName) throws AdapterNotFoundException {
		Element adapter = getSingleAdapter(wsName);
		if (adapter == null)
			throw new AdapterNotFoundException(wsName);
		// May return null when the adapter has no address attribute.
		return adapter.getAttributeValue("address");
	}

	/**
	 * @param supported - the adapters' names, or "all"
	 * @return the data sources of the supported adapters, in file order
	 */
	public static List<I3DataSource> getDataSourcesForAllAdapters(String[] supported) {
		List<String> names = Arrays.asList(supported);
		List<I3DataSource> dataSources = new ArrayList<I3DataSource>();
		for (Iterator it = getAdapters().getChildren("adapter").iterator(); it.hasNext();) {
			Element adapter = (Element) it.next();
			String wsName = adapter.getAttributeValue("name");
			Element elemDataSources = adapter.getChild("data-sources");
			// Adapters without data-sources are skipped. A supported list containing "all" takes
			// every other adapter.
			if (elemDataSources == null || !(names.contains("all") || names.contains(wsName)))
				continue;
			for (Iterator itDs = elemDataSources.getChildren("data-source").iterator(); itDs.hasNext();) {
				Element dataSource = (Element) itDs.next();
				String path = dataSource.getChildText("path");
				dataSources.add(new I3DataSource(dataSource.getAttributeValue("name"), wsName,
						path == null ? adapter.getAttributeValue("address") : path, dataSource.getChildText("group")));
			}
		}
		return dataSources;
	}
}
