package com.sydalia.portal.shared.format;

/**
 * The unit each field format is shown in.
 */
public class FormatTypes {

	/**
	 * @return the unit name of format: seconds, percent, count, or none (date and unknown formats)
	 */
	public static String getUnitForFormat(String format) {
		if ("seconds".equals(format) || "percent".equals(format) || "count".equals(format))
			return format;
		return "none";
	}
}
