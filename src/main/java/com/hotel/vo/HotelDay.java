/*
 * Holds a stay day as year, 0-based month and day, read from or written back to yyyy-MM-dd text.
 */
package com.hotel.vo;

/**
 * A day of a stay. month is 0-based, as in Calendar and DatePickerDialog.
 */
public class HotelDay {
	public int year;
	public int month;
	public int day;

	public HotelDay(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * @param date yyyy-MM-dd
	 */
	public HotelDay(String date) {
		String[] ymd = date.split("-");
		year = Integer.parseInt(ymd[0].trim());
		// Text month 12 becomes 11 here. toHotelDateString adds the 1 back and zero-pads, so month
		// 0 and day 5 print as 01 and 05.
		month = Integer.parseInt(ymd[1].trim()) - 1;
		day = Integer.parseInt(ymd[2].trim());
	}

	/**
	 * @return yyyy-MM-dd, the form the search and the date checks read
	 */
	public String toHotelDateString() {
		return String.format("%04d-%02d-%02d", year, month + 1, day);
	}
}
