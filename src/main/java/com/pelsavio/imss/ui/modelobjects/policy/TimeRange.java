package com.pelsavio.imss.ui.modelobjects.policy;

import java.io.Serializable;

/**
 * One time range of a rule's "message time" criterion: a day range and a from/to time of day.
 * Day range: 0 every day, 1 weekdays (Mon-Fri), 2 weekend (Sat-Sun), 3..9 Sunday..Saturday.
 */
public class TimeRange implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String[] DAY_NAMES = { "Every day", "Weekdays", "Weekend", "Sunday", "Monday",
			"Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };

	private int dayRange;
	private String fromHour = "0";
	private String fromMinute = "0";
	private String toHour = "0";
	private String toMinute = "0";

	public int getDayRange() {
		return dayRange;
	}

	public void setDayRange(int dayRange) {
		this.dayRange = dayRange;
	}

	public void setDayRange(Integer dayRange) {
		// A null day range means every day (0).
		this.dayRange = dayRange == null ? 0 : dayRange.intValue();
	}

	public String getFromHour() {
		return fromHour;
	}

	public void setFromHour(String fromHour) {
		this.fromHour = fromHour;
	}

	public String getFromMinute() {
		return fromMinute;
	}

	public void setFromMinute(String fromMinute) {
		this.fromMinute = fromMinute;
	}

	public String getToHour() {
		return toHour;
	}

	public void setToHour(String toHour) {
		this.toHour = toHour;
	}

	public String getToMinute() {
		return toMinute;
	}

	public void setToMinute(String toMinute) {
		this.toMinute = toMinute;
	}

	/** "Weekdays 08:00-17:30": two ranges with the same summary are the same range. */
	public String getSummary() {
		// A day range outside 0..9 shows as its number, for example "12 08:00-17:30".
		String day = dayRange >= 0 && dayRange < DAY_NAMES.length ? DAY_NAMES[dayRange] : Integer.toString(dayRange);
		return day + " " + two(fromHour) + ":" + two(fromMinute) + "-" + two(toHour) + ":" + two(toMinute);
	}

	private static String two(String s) {
		String t = s == null ? "0" : s.trim();
		// Pads only to two characters: "8" gives "08", null gives "00", "" gives "0", and "123"
		// stays "123".
		return t.length() < 2 ? "0" + t : t;
	}
}
