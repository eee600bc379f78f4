/*
 * Serializable card guarantee data held as public strings: pucode, the card number, the guaranteed
 * person's name and ID document, and a pre-authorization expiry split into year and month.
 */
package com.hotel.vo;

import java.io.Serializable;

public class CreditCard implements Serializable{
	private static final long serialVersionUID = 7272042579302251947L;
	public String pucode;
	/**
	 * 	交易卡号
	 */
	public String pucardno;
	/**
	 * 被担保人姓名
	 */
	public String puname;
	/**
	 * 证件类型
	 */
	public String puidtype;
	/**
	 * 证件号码
	 */
	public String puidno;
	/**
	 * 预授权有效期-年
	 */
	public String year;
	/**
	 * 预授权有效期-月
	 */
	public String month;
}
