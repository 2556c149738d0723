package com.sydalia.portal.shared.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Turns adapter values into display text; dates are shown in the formatter's time zone.
 */
public class Formatter {

	private TimeZone timeZone = TimeZone.getDefault();

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * @return a date value (yyyy-MM-dd HH:mm:ss, GMT) as MM/dd HH:mm in the formatter's zone,
	 *         any other value as given
	 */
	public FormattedValue format(String value, String format) {
		if ("date".equals(format)) {
			SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat shown = new SimpleDateFormat("MM/dd HH:mm");
			shown.setTimeZone(timeZone);
			try {
				return new FormattedValue(shown.format(gmt.parse(value)));
			} catch (ParseException e) {
				return new FormattedValue(value);
			}
		}
		return new FormattedValue(value);
	}
}
