/*
 * Shared constants for the app: the remote endpoints and agent credential strings, a 15000 network
 * timeout, cache key prefixes and search keys, the local database file, version and favorites
 * table, settings keys, and storage directory names. The class holds no instance state, since
 * every member is static final. The String and int literals are compile-time constants, so Java
 * inlines them into the classes that read them, and changing one means recompiling those classes
 * too.
 */
package com.hotel.vo;

import java.io.Serializable;

public class FinallObj implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String SERVER_URL = "server_url";//服务器

	public static final String LOADING_FILE = "loading.xml";
	public static final String TIPS_VOICE = "tips_voice";
	
	public static final String HOTEL_URL = "http://union.zhuna.cn/api/utf-8/";//UTF-8
	public static final String HOTEL_LOYOYO_URL = "http://api.hotelapp.example/";//服务器地址
	public static final String AGENT_ID = "YOUR_AGENT_ID";
	public static final String AGENT_MD = "YOUR_AGENT_MD";
	public static final String AGENT_POSTMD = "YOUR_AGENT_POSTMD";
	
	public static final int NET_WORK_TIMEOUT = 15000;
	
	/**
	 * Each prefix ends in an underscore, so appending an id gives a separate key: HOTEL plus 42
	 * gives hotel_42.
	 */
	public static final String WELCOME = "wel_";//欢迎页面
	public static final String HOTEL = "hotel_";
	public static final String HX = "hotel_xml_";
	public static final String REVIEW = "review_";
	public static final String PROMOTION = "promotion_";
	public static final String PRICE = "price_";
	public static final String LS = "ls_";
	public static final String NEAR_HOTEL = "near_hotel_";
	public static final String NEAR_LABEL = "near_label_";
	
	//搜索 
	public static final String SEARCH_HOTEL_IF = "search_hotel_if";
	public static final String SEARCH_ORDER_IF = "search_order_if";
	
	//db常量定义
	public static final String SQLITE = "hotelapp_hotel.db";
	public static final int VER_DATABASE = 2;
	public static final String FAV_TABLE = "fav";
	
	
	//app 配置键值
	public static final String SETTING = "setting";//配置
	public static final String CITY_ID = "city_id";
	public static final String OLD_CITY_ID = "old_city_id";
	public static final String CITY = "city";//当前选择城市
	public static final String VIEW_HISTORY = "view_history";//浏览记录
	/**
	 * This is an int count, not a key string like its neighbours.
	 */
	public static final int VIEW_HISTORY_MAXCOUNT = 30;//查看浏览记录最大条数
	public static final String CLIENT_NAME = "client_name";//客户姓名
	public static final String MOBILE = "mobile";//手机
	/**
	 * The interval is in days, so 7 means once a week.
	 */
	public static final int UPDATE_STEP_TIME = 7;//更新间隔天数 每周一次
	
	public static final String SDDIR = "hotelapp_hotel";
	public static final String NEWSDDIR = "hotelapp.example";
	
}
