/*
 * Holds one data source's name, adapter name, address and group; they are set only by the
 * constructor.
 */
package com.sydalia.portal.shared.communication;

/**
 * A data source of an adapter, as adapters.xml names it.
 */
public class I3DataSource {

	private String name;
	private String wsName;
	private String path;
	private String group;

	public I3DataSource(String name, String wsName, String path, String group) {
		this.name = name;
		this.wsName = wsName;
		this.path = path;
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public String getWsName() {
		return wsName;
	}

	public String getPath() {
		return path;
	}

	public String getGroup() {
		return group;
	}
}
