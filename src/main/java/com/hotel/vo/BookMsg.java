/*
 * Serializable booking result with an error message, order number, guest and mobile.
 */
package com.hotel.vo;

import java.io.Serializable;

public class BookMsg implements Serializable{
	private static final long serialVersionUID = 1L;
	public String err_msg;
	public String order_no;
	public String guest;
	
	public String mobile;
}
