package com.sydalia.portal.timeFrame;

import java.util.Date;

/**
 * A time range and the summary level its data is read at.
 */
public class TimeFrameParametersASD {

	private Date fromDate;
	private Date toDate;
	private String summaryLevel;

	public TimeFrameParametersASD(Date fromDate, Date toDate, String summaryLevel) {
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.summaryLevel = summaryLevel;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public String getSummaryLevel() {
		return summaryLevel;
	}
}
