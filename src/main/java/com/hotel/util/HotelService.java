/*
 * Opens a hotel's detail screen. The details come from a cached XML file when one exists, and
 * otherwise from the network on a background thread behind a progress dialog. Either way the XML
 * is parsed into the HotelInfo held by detailXmlHandler, and forceTo then starts
 * HotelDetailActivity. The intent carries a Hotel summary, the parsed details, and date strings
 * for tomorrow and the day after. loadHotelDetail is the entry point; loadHotelInfo and forceTo
 * both depend on the handler's hi having been filled by the parse.
 */
package com.hotel.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.hotel.HotelDetailActivity;
import com.hotel.util.xmlhandler.HotelDetailXMLHandler;
import com.hotel.vo.Hotel;
import com.hotel.vo.HotelInfo;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class HotelService {
	private HotelDetailXMLHandler detailXmlHandler = null;

	private Context mContext = null;
	private String hotel_id = null;
	private ProgressDialog progressDialog = null;
	private String imgurl = "";

	public HotelService(Context context, String hotel_id) {
		this.mContext = context;
		this.hotel_id = hotel_id;
		HotelInfo hi = new HotelInfo();
		// Each service parses into its own empty HotelInfo, so one instance serves one hotel.
		detailXmlHandler = new HotelDetailXMLHandler(hi);
	}

	public HotelService(Context context, String hotel_id, String imgurl) {
		this(context, hotel_id);
		this.imgurl = imgurl;
	}

	public void loadHotelDetail() {
		File file = FileUtils.getFile("hotel_xml_" + hotel_id + ".xml");
		// No age check is made, so any existing cache file is used.
		if (!file.exists()) {
			loadHotelInfo();
		} else { // 取缓存中酒店信息
			try {
				SysUtil.readFile_XML(file, detailXmlHandler);
				forceTo();
			} catch (SAXException e) {
				// A parse or read failure on the cached file falls back to loading from the
				// network.
				loadHotelInfo();
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				loadHotelInfo();
				e.printStackTrace();
			} catch (IOException e) {
				loadHotelInfo();
				e.printStackTrace();
			}
		}
	}

	private void loadHotelInfo() {
		// ProgressDialog.show needs a thread with a Looper, normally the UI thread;
		// setCancelable(true) lets the back key close the dialog.
		progressDialog = ProgressDialog.show(mContext, "", "数据载入中...");
		progressDialog.setCancelable(true);
		new Thread() {
			@Override
			public void run() {
				try {
					SysUtil.readURL_saveFile_XML(
							"http://m.api.zhuna.cn/utf-8/hotelinfo.asp?hid=" + hotel_id,
							"hotel_xml_" + hotel_id + ".xml", detailXmlHandler,
							mContext);
					// forceTo runs on this background thread, so the activity is started from it.
					forceTo();
					progressDialog.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (HotelParException e) {
					e.printStackTrace();
				}
				// Also reached after any caught exception, so the dialog is closed whether or not
				// loading succeeded.
				progressDialog.dismiss();
			}
		}.start();
	}

	private void forceTo() {
		String today = DateUtil.getCurrentTime();
		String tm1 = DateUtil.getTomorrowReturnString(today);
		// tm1 is tomorrow and tm2 the day after, both in yyyy-MM-dd form, passed on as the extras
		// tm1 and tm2.
		String tm2 = DateUtil.getTomorrowReturnString(tm1);

		Hotel hotel = new Hotel();
		hotel.id = hotel_id;
		hotel.address = detailXmlHandler.hi.address;
		hotel.name = detailXmlHandler.hi.name;
		hotel.shangyequ = detailXmlHandler.hi.shangyequ;
		hotel.xingji = detailXmlHandler.hi.xingji;
		// A non-empty imgurl from the three-argument constructor is used first; otherwise the last
		// parsed image is used, or "" when the list is empty.
		if (!"".equals(imgurl)) {
			hotel.imgurl = imgurl;
		} else {
			int d = detailXmlHandler.hi.imgs.size() - 1;
			if (d < 0)
				hotel.imgurl = "";
			else
				hotel.imgurl = detailXmlHandler.hi.imgs.get(d).url;
		}

		Intent intent = new Intent(mContext, HotelDetailActivity.class);
		intent.putExtra("tm1", tm1);
		intent.putExtra("tm2", tm2);
		// putExtra accepts these objects, so Hotel and HotelInfo implement Serializable or
		// Parcelable.
		intent.putExtra("hotel", hotel);
		intent.putExtra("hi", detailXmlHandler.hi);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK, which is not set here.
		mContext.startActivity(intent);
	}
}
