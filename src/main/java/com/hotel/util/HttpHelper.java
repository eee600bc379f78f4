package com.hotel.util;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

	/**
	 * Holds the connection most recently opened by any getInputStreamFromUrl overload on each
	 * thread. close() disconnects the calling thread's one, so each request should be closed on
	 * its thread before the next is opened there.
	 */
	private static final ThreadLocal<HttpURLConnection> opened = new ThreadLocal<HttpURLConnection>();
	
	/**
	 * 通过url
	 * @param url
	 * @param timeout
	 * @return
	 * @throws IOException
	 */
    public static InputStream getInputStreamFromUrl(String url,int timeout)throws IOException{  
        InputStream is = null; 
        URL u = new URL(url);
        HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();
        opened.set(urlConn);
        urlConn.setConnectTimeout(timeout);
        urlConn.setReadTimeout(timeout);
        urlConn.connect();
        // Any status other than 200 returns null instead of throwing, so callers must null-check
        // the stream.
        if(urlConn.getResponseCode()==HttpURLConnection.HTTP_OK){
        	is = urlConn.getInputStream();
        }
       return is;  
    } 
    
    public static InputStream getInputStreamFromUrl(String url)throws IOException{
    	// Default is 15*1000 = 15000 ms, applied separately to connect and to read.
    	return getInputStreamFromUrl(url,15*1000);
    }
    
    
    /**
     * 不设置超时的连接
     * @param url
     * @param no_timeout  无效
     * @return
     * @throws IOException
     */
    public static InputStream getInputStreamFromUrl(String url,boolean no_timeout)throws IOException{ 
        URL u = new URL(url);
        HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();
        opened.set(urlConn);
        urlConn.connect();
    	return urlConn.getInputStream();
    }
    
	public static void close(){
		HttpURLConnection urlConn = opened.get();
		if(urlConn!=null){
			urlConn.disconnect();
		}
	}

    /**
     * 通过imageurl返回Drawable对象
     * @param url
     * @return Drawable
     */
    public static Drawable loadImageFromUrl(String url){
		URL m;
		InputStream i = null;
		Drawable d = null;
		try {
			m = new URL(url);
			i = (InputStream) m.getContent();
			if(i!=null){
				d = Drawable.createFromStream(i, "src");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(i!=null){
				try {
					i.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return d;
	}
	
}
