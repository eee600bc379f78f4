/*
 * Serializable pair of strings k and v, both empty rather than null until set.
 */
package com.hotel.vo;

import java.io.Serializable;

/**
 * A picked city: k is its id, v its name.
 */
public class KV implements Serializable {
	private static final long serialVersionUID = 1L;
	public String k = "";
	public String v = "";
}
