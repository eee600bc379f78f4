/*
 * Serializable city record of public strings: pinyin, id, name, zhuna_id and suoxie, each null
 * until assigned.
 */
package com.hotel.vo;

import java.io.Serializable;

public class City implements Serializable {
	private static final long serialVersionUID = 6222943463990157680L;
	//拼音
	public String pinyin;
	//id 
	public String id;
	public String name;
	public String zhuna_id;
	public String suoxie;
}
