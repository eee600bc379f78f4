/*
 * Serializable record of one chain's id, name, picurl and num, all kept as text.
 */
package com.hotel.vo;

import java.io.Serializable;

/**
 * A hotel chain (连锁) of ls.xml.
 */
public class Ls implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String picurl;
	public String num;
}
