/*
 * Serializable pair of a landmark name and a distance, both kept as strings.
 */
package com.hotel.vo;

import java.io.Serializable;

public class Near  implements Serializable{
	private static final long serialVersionUID = 5469384679996247581L;
	public String key;//地标名称
	public String juli;//距离 米
}
