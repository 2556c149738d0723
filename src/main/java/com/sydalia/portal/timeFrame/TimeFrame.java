package com.sydalia.portal.timeFrame;

import com.sydalia.portal.shared.Resource;
import com.sydalia.portal.shared.general.User;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.portlet.PortletRequest;

/**
 * Computes a portlet's time range and summary level from its time parameters.
 */
public class TimeFrame {

	/**
	 * Summary levels, finest first.
	 */
	private static final List<String> LEVELS = Arrays.asList("minute", "hour", "day");

	private static final String PAGE_DEFAULT = "1h";

	private static final long HOUR = 3600 * 1000L;

	/**
	 * @param pageDefault - true for the page default range, else the preference timeParametersString
	 *                    (&lt;n&gt;h or &lt;n&gt;d: the last n hours or days)
	 * @return the range up to now, at level minute up to 6 hours, hour up to 7 days, else day, and
	 *         never finer than minSummaryLevel
	 */
	public TimeFrameParametersASD updateTimeParametersPortlet(PortletRequest request, Resource res, User user,
			String minSummaryLevel, boolean pageDefault) {
		String strTime = pageDefault ? PAGE_DEFAULT : request.getPreferences().getValue("timeParametersString", "");
		long span = getSpan(strTime);
		if (span <= 0)
			span = getSpan(PAGE_DEFAULT);
		String level = span <= 6 * HOUR ? "minute" : span <= 7 * 24 * HOUR ? "hour" : "day";
		if (LEVELS.indexOf(level) < LEVELS.indexOf(minSummaryLevel))
			level = minSummaryLevel;
		Date to = new Date();
		return new TimeFrameParametersASD(new Date(to.getTime() - span), to, level);
	}

	/**
	 * @return the span of n hours or days in milliseconds, or 0 when strTime is unreadable
	 */
	private long getSpan(String strTime) {
		try {
			long n = Long.parseLong(strTime.substring(0, strTime.length() - 1));
			if (strTime.endsWith("h"))
				return n * HOUR;
			if (strTime.endsWith("d"))
				return n * 24 * HOUR;
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * @return GMT for the day level, as daily data is cut at GMT midnight, else the user's zone
	 */
	public TimeZone getTimeZone(User user, String level) {
		return "day".equals(level) ? TimeZone.getTimeZone("GMT") : user.getTimeZone();
	}
}
