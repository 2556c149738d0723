package com.sydalia.portal.shared.format;

/**
 * A value as text for display.
 */
public class FormattedValue {

	public String m_strValue;

	public FormattedValue(String strValue) {
		m_strValue = strValue;
	}
}
