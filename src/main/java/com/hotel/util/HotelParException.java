/*
 * A checked exception that carries an integer exception_type, which is -1 when no value is given.
 */
package com.hotel.util;

public class HotelParException extends Exception {
	private static final long serialVersionUID = 1L;

	public int exception_type = -1;// 异常类型

	public HotelParException() {

	}

	public HotelParException(int t) {
		this.exception_type = t;
	}
}
