/*
 * Serializable record of an id, a name and an ArrayList of strings in sbs, all null until
 * assigned.
 */
package com.hotel.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商圈地标关系表
 */
public class NL implements Serializable {
	private static final long serialVersionUID = 3556584003618233106L;
	public String id;
	public String name;
	public ArrayList<String> sbs;
}
