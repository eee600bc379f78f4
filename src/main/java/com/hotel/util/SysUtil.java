package com.hotel.util;

import android.content.Context;
import android.os.Environment;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.hotel.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SysUtil {

	/**
	 * 去除 s 中以filter结尾或开头的字符串 
	 * @param s
	 * @param filter 需要去除的字符串
	 * @return
	 */
	public static String trimString(String s,String filter){
		// filter must be non-empty: every string starts and ends with "", and removing "" never
		// shortens s. Repeats are all removed, e.g. trimString("//a//", "/") gives "a".
		int len = filter.length();
		int len_s;
		while(s.startsWith(filter)){
			s = s.substring(len);
		}
		while(s.endsWith(filter)){
			len_s =  s.length()-len;
			s = s.substring(0, len_s);
		}
		return s;
	}
	
	/**
	 * 去除 s 中以filter结尾的字符串
	 * @param s
	 * @param filter
	 * @return
	 */
	public static String trimEndString(String s,String filter){
		int len = filter.length();
		int len_s;
		while(s.endsWith(filter)){
			len_s =  s.length()-len;
			s = s.substring(0, len_s);
		}
		return s;
	}
	
	
	/**
	 * 获取文件名
	 * @param url
	 * @return
	 */
	public static String getFileNameFromURL(String url){
		// With no "/" the index is -1, so the whole url is returned.
		int ind = url.lastIndexOf("/");
		return url.substring(ind+1);
	}
	
	/**
	 * 获取图片名称
	 * @param url
	 * @return
	 */
	public static String getImgNameFromURL(String url){
		int ind = url.lastIndexOf("/");
		String filename = url.substring(ind+1);
		int indd = filename.lastIndexOf(".");
		// "x/pic.png" gives "pic". The name must contain a ".", since an index of -1 makes
		// substring throw.
		return filename.substring(0, indd); //保存的图片img个名字不含后缀
	}
    
    /**
     * 从URL读取文件内容，并转成String对象
     * @param url
     * @return
     * @throws IOException  连接urL失败，或者读取文本失败，就抛出此异常  ConnectException...
     */
    public static String readURL2String(String url) throws IOException{
    	InputStream is = HttpHelper.getInputStreamFromUrl(url);
    	try{
    		return StringUtil.inputStream2String(stream(is));
    	}finally{
    		// The connection is disconnected only after the body has been read, or has failed.
    		HttpHelper.close();
    		if(is!=null){
    			is.close();
    		}
    	}
    }

    /**
     * A non-200 answer gives no stream, and fails as a network error does
     */
    private static InputStream stream(InputStream is) throws IOException{
    	if(is==null){
    		throw new IOException("no 200 answer");
    	}
    	return is;
    }
    
    /**
     * 读取xml文件
     * @param is
     * @param handler
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws IOException
     */
    public static void parseXML(InputStream is,DefaultHandler handler) 
    		throws SAXException,ParserConfigurationException,IOException{
    	SAXParserFactory factory = SAXParserFactory.newInstance();
    	SAXParser parser = factory.newSAXParser();
    	XMLReader reader = parser.getXMLReader();
    	reader.setContentHandler(handler);
    	//外部实体一律解析为空，防止XXE
    	reader.setEntityResolver(new EntityResolver() {
    		@Override
    		public InputSource resolveEntity(String publicId, String systemId) {
    			return new InputSource(new StringReader(""));
    		}
    	});
    	InputSource inputSource = new InputSource(is);
    	reader.parse(inputSource);
    }
    
    /**
     * 通过传入的URL解析对应的XML文件，返回相关的对象
     * @param url
     * @param handler
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws IOException
     */
    public static void readURL_XML(String url,DefaultHandler handler)
    		throws SAXException,ParserConfigurationException,IOException{
    	InputStream is = HttpHelper.getInputStreamFromUrl(url);
    	try{
    		parseXML(stream(is),handler);
    	}finally{
    		//关闭此次请求
    		HttpHelper.close();
    		if(is!=null){
    			is.close();
    		}
    	}
    }
    
    /**
     * 读取本地的xml文件
     * @param file
     * @param handler
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws IOException
     */
    public static void readFile_XML(File file,DefaultHandler handler)
    		throws SAXException,ParserConfigurationException,IOException{
    	InputStream is = new FileInputStream(file);
    	try{
    		parseXML(is,handler);
    	}finally{
    		is.close();
    	}
    }
    
    /**
     * 1,根据传入的url,解析对应的XML文件
     * 2,把URL解析出来的xml文件保存为file文件
     * @param url
     * @param file
     * @param handler
     * @param ct
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws HotelParException 解析校验文件失败时抛出的错误
     */
    public static void readURL_saveFile_XML(String url,String file,DefaultHandler handler,Context ct)
    		throws IOException,SAXException,ParserConfigurationException,HotelParException{
    	InputStream is = HttpHelper.getInputStreamFromUrl(url,15*1000);
    	if(is!=null){
    		//检测SD卡是否存在
            String status = Environment.getExternalStorageState();
            // With storage mounted, the body is buffered and parsed before being written, so
            // content that fails to parse is never saved. Any parse or write failure becomes
            // HotelParException.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
            	//先进行正确性的校验
              	  String content = StringUtil.inputStream2String(is);
              	  try{
              		  parseXML(new ByteArrayInputStream(content.getBytes()),handler);
              		  // A fresh byte stream is needed because the parser has consumed the first
              		  // one.
              		  FileUtils.write2SDFromInput(file,new ByteArrayInputStream(content.getBytes()));
              	  }catch(Exception e1){
              		  throw new HotelParException();
              	  }finally{
              		  HttpHelper.close();
              		  if(is!=null){
              			  try {
							is.close();
              			  } catch (IOException e) {
							e.printStackTrace();
              			  }
              		  }
              	  }
            }
            else{
          	  // Without mounted storage, the response is parsed straight from the network and
          	  // nothing is saved.
          	  try{
          		  parseXML(is,handler);
          	  }finally{
          		  HttpHelper.close();
          		  is.close();
          	  }
            }
            is.close();
    	}
    	HttpHelper.close();
    	// On a non-200 response, is is null and the handler receives nothing: the request failed.
    	stream(is);
    }
    
    /**
     * readURL_saveFile_XML that reports instead of throwing
     * @return 1 成功, -1 网络错误, 0 数据错误
     */
    public static int saveAndRead(String url,String file,DefaultHandler handler,Context ct){
    	try {
    		readURL_saveFile_XML(url, file, handler, ct);
    		return 1;
    	} catch (Exception e) {
    		return status(e);
    	}
    }

    /**
     * readURL_XML that reports instead of throwing
     * @return 1 成功, -1 网络错误, 0 数据错误
     */
    public static int readURL(String url,DefaultHandler handler){
    	try {
    		readURL_XML(url, handler);
    		return 1;
    	} catch (Exception e) {
    		return status(e);
    	}
    }

    /**
     * @return -1 for a network failure (IOException), 0 for any other
     */
    private static int status(Exception e){
    	e.printStackTrace();
    	return e instanceof IOException ? -1 : 0;
    }

    /**
     * readFile_XML that swallows its errors
     */
    public static void readFile(File file,DefaultHandler handler){
    	try {
    		readFile_XML(file, handler);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * 校验时间是否合法
     * @param cid_text  
     * @param cil_text
     * @return
     */
	public static boolean validateDates(TextView cid_text,TextView cil_text,Context ct){
		String cdate = DateUtil.getCurrentTime();
		String tm1 = cid_text.getText().toString();   //textview 中的文本
		String tm2 = cil_text.getText().toString();  //textview 中的文本
		
		// mon_len feeds both the date limit and the toast text, so they stay consistent.
		int mon_len = 2;
		String afterMonthDay = DateUtil.getAfterMonth(cdate,mon_len);  //根据本地时间，获取mon_len月后的时间
				
		int nd,day = 0,day1 = 0;
		// Loaded lazily; every failure returns, so it loads at most once per call.
		Animation shake = null;
		nd =  DateUtil.distanceDays(tm1, cdate);
		//入店日期通过当地时间校验
		if(nd<0){
			Toast.makeText(ct, "入店日期不能是过去的日期", Toast.LENGTH_SHORT).show();
			if(shake==null){
				shake = AnimationUtils.loadAnimation(ct, R.anim.shake);
			}
			cid_text.startAnimation(shake);
			return false;
		}
		//通过时间间隔校验
		day = DateUtil.distanceDays(afterMonthDay, tm1);
		if(day<0){
			Toast.makeText(ct, "入店日期不能大于 "+mon_len+" 个月", Toast.LENGTH_SHORT).show();
			if(shake==null){
				shake = AnimationUtils.loadAnimation(ct, R.anim.shake);
			}
			cid_text.startAnimation(shake);
			return false;
		}else{
			String cdatetime = DateUtil.getCurrentTime1();
			// Measured against 23:59:59 of the check-in day. A result of 1 to 60 minutes is
			// rejected.
			int minu = DateUtil.distanceMinute(tm1+" 23:59:59", cdatetime);
			if(minu<=60&&minu>0){
				Toast.makeText(ct, "今天入住已经太晚了,请选择明天", Toast.LENGTH_SHORT).show();
				if(shake==null){
					shake = AnimationUtils.loadAnimation(ct, R.anim.shake);
				}
				cid_text.startAnimation(shake);
				return false;
			}
		}
		
		nd = DateUtil.distanceDays(tm2, tm1);
		// Zero is rejected as well, so check-out must fall at least one day after check-in.
		if(nd<=0){
			Toast.makeText(ct, "离店日期要大于入店日期", Toast.LENGTH_SHORT).show();
			if(shake==null){
				shake = AnimationUtils.loadAnimation(ct, R.anim.shake);
			}
			cil_text.startAnimation(shake);
			return false;
		}
		day1 = DateUtil.distanceDays(afterMonthDay, tm2);
		if(day1<0){
			Toast.makeText(ct, "离店日期不能大于 "+mon_len+" 个月", Toast.LENGTH_SHORT).show();
			if(shake==null){
				shake = AnimationUtils.loadAnimation(ct, R.anim.shake);
			}
			cil_text.startAnimation(shake);
			return false;
		}
		
		return true;
	}
}
