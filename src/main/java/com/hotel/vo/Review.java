/*
 * Serializable review entry of the strings yonghu, xingHao, addtime and content.
 */
package com.hotel.vo;

import java.io.Serializable;

public class Review implements Serializable{
	private static final long serialVersionUID = 1L;
	public String yonghu;
	public String xingHao;
	public String addtime;
	public String content;
}
