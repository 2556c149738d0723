/*
 * Checks how TimeFrame turns the stored timeParametersString into a from/to range and a summary
 * level, and which time zone it uses for each level. frame builds a render request whose only
 * preference is that string, with a guest User and no page settings.
 */
package com.sydalia.portal.timeFrame;

import static org.junit.Assert.assertEquals;

import com.sydalia.portal.shared.general.User;

import java.util.TimeZone;

import org.junit.Test;
import org.springframework.mock.web.portlet.MockPortletPreferences;
import org.springframework.mock.web.portlet.MockRenderRequest;

public class TimeFrameTest {

	private static final long HOUR = 3600 * 1000L;

	private static TimeFrameParametersASD frame(String timeParameters, String minLevel, boolean pageDefault) throws Exception {
		MockRenderRequest request = new MockRenderRequest();
		MockPortletPreferences prefs = new MockPortletPreferences();
		prefs.setValue("timeParametersString", timeParameters);
		request.setPreferences(prefs);
		return new TimeFrame().updateTimeParametersPortlet(request, null, new User(request), minLevel, pageDefault);
	}

	private static void assertFrame(long span, String level, TimeFrameParametersASD frame) {
		assertEquals(span, frame.getToDate().getTime() - frame.getFromDate().getTime());
		assertEquals(level, frame.getSummaryLevel());
	}

	@Test
	public void rangeAndLevelFollowTheTimeParameters() throws Exception {
		// The level starts at minLevel and rises with the span: 6h stays minute, 7h and 7d become
		// hour, and 8d becomes day. An unreadable value falls back to one hour at minute. With
		// pageDefault true, the stored 7d gives the same one-hour default.
		assertFrame(6 * HOUR, "minute", frame("6h", "minute", false));
		assertFrame(7 * HOUR, "hour", frame("7h", "minute", false));
		assertFrame(7 * 24 * HOUR, "hour", frame("7d", "minute", false));
		assertFrame(8 * 24 * HOUR, "day", frame("8d", "minute", false));
		assertFrame(2 * HOUR, "hour", frame("2h", "hour", false));
		assertFrame(HOUR, "minute", frame("soon", "minute", false));
		assertFrame(HOUR, "minute", frame("7d", "minute", true));
	}

	@Test
	public void dailyDataIsInGmt() throws Exception {
		User guest = new User(new MockRenderRequest());
		// Day-level data is timed in GMT; other levels use the JVM default zone for a guest user.
		assertEquals(TimeZone.getTimeZone("GMT"), new TimeFrame().getTimeZone(guest, "day"));
		assertEquals(TimeZone.getDefault(), new TimeFrame().getTimeZone(guest, "hour"));
	}
}
