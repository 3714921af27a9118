/*
 * Models the seven days, numbered 1 for Sunday through 7 for Saturday, each with a two-letter
 * code, a three-letter name and a week or weekend type; joinNames builds a comma list of the codes
 * of one type, in declaration order.
 */
package com.evrizo.mobile.android.rx.services.events.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum Weekday {
	SUNDAY(1, "SU", "SUN", DayType.WEEKEND_DAY),
	MONDAY(2, "MO", "MON", DayType.WEEK_DAY),
	TUESDAY(3, "TU", "TUE", DayType.WEEK_DAY),
	WEDNESDAY(4, "WE", "WED", DayType.WEEK_DAY),
	THURSDAY(5, "TH", "THU", DayType.WEEK_DAY),
	FRIDAY(6, "FR", "FRI", DayType.WEEK_DAY),
	SATURDAY(7, "SA", "SAT", DayType.WEEKEND_DAY);

	public static enum DayType {
		WEEK_DAY, WEEKEND_DAY;

		public static String joinNames(DayType type) {
			StringBuilder sb = new StringBuilder();
			for (Weekday d : EnumSet.allOf(Weekday.class)) {
				if (type.equals(d.getType())) {
					// getName returns the code, so WEEKEND_DAY gives "SU,SA".
					sb.append(d.getName()).append(",");
				}
			}
			String result = sb.toString();
			// Drops the trailing comma; if no day matched, the empty string is returned.
			return result.endsWith(",") ? result.substring(0, result.length() - 1) : result;
		}
	}

	private static final Map<Integer, String> codesByNumber = new HashMap<Integer, String>();
	private static final Map<String, String> namesByCode = new HashMap<String, String>();

	static {
		// Runs after all constants exist, filling both maps with seven entries, one keyed by
		// number and one by code.
		for (Weekday d : EnumSet.allOf(Weekday.class)) {
			codesByNumber.put(d.number, d.code);
			namesByCode.put(d.code, d.name);
		}
	}

	private DayType type = DayType.WEEK_DAY;

	private Weekday(int number, String code, String name, DayType type) {
		this.number = number;
		this.code = code;
		this.name = name;
		this.type = type;
	}

	private int number;
	private String name;
	private String code;

	public String getName() {
		return code;
	}

	public DayType getType() {
		return type;
	}
}
