/*
 * Manages a cache directory on external storage: it creates and finds files in it, judges whether
 * a cached file is too old by its last-modified time, writes streams and bitmaps into it, and
 * deletes or counts files matching a MyFileFilter. It also downloads a bitmap over HTTP and draws
 * a Drawable into a Bitmap. File names passed in are relative to HOTEL_PATH, and the writers call
 * creatSDDir first so that the directory exists. The static synchronized methods share the class
 * lock, so they run one at a time across threads.
 */
package com.hotel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtils {
	/**
	 * Set once when the class loads; names are appended to it by plain string concatenation.
	 */
	private static String HOTEL_PATH = Environment.getExternalStorageDirectory()+"/samplehost.example/";
	
	public static synchronized File creatSDFile(String fileName) throws IOException {   
		File file = new File(HOTEL_PATH + fileName);   
		// createNewFile leaves an existing file in place and returns false, so an old file is
		// reused and later overwritten.
		file.createNewFile();   
		return file;   
	}
	
	public static synchronized File creatSDDir() {   
		File dir = new File(HOTEL_PATH);   
		// mkdir creates only the last level of the path, so its parent must already exist.
		if(!dir.exists())
			dir.mkdir();
		return dir;   
	}   
	
	public static File getFile(String fileName){
		return new File(HOTEL_PATH + fileName);  
	}
	
	/**
	 * @return the cached file while it is no older than days, else null
	 */
	public static File getFile(String fileName,int days){
		File file = getFile(fileName);
		// Null when the file is missing or older than the allowed number of days.
		return isExpired(file, days, "day")?null:file;
	}
	/**
	 * 是否过期
	 * @param file
	 * @param len
	 * @param type : day:天为单位,min:分为单位
	 * @return
	 */
	public static boolean isExpired(File file,int len,String type){
		boolean expired = false;
		// A missing file is always expired; an existing file with a type other than day or min is
		// never expired.
		if(file.exists()){
			// Both the modification time and today are cut to yyyy-MM-dd, so the comparison is in
			// whole calendar days.
			String last = DateUtil.longToString(file.lastModified(),(short)0);
			if("day".equalsIgnoreCase(type)){
				// 忽略时、分、秒
				String today = DateUtil.getCurrentTime();
				int c = DateUtil.distanceDays(today, last);
				// With len = 3, a file changed 3 days ago is kept and one changed 4 days ago is
				// expired; a modification date in the future (c < 0) also counts as expired.
				expired=c<0||c>len;
			}else if("min".equalsIgnoreCase(type)){
				String now = DateUtil.getCurrentTime1();
				// Same window rule, measured in whole minutes between now and the modification
				// time.
				int c = DateUtil.distanceMinute(now, DateUtil.longToString(file.lastModified(),(short)1));
				if(c<0||c>len)expired=true;
			}
		}else expired=true;
		return expired;
	}
	
	public static String readFile2String(File file) throws FileNotFoundException{
		InputStream is = new FileInputStream(file);
		return StringUtil.inputStream2String(is);
	}
	
	// 写文件   
	public static synchronized File write2SDFromInput(String fileName,InputStream input){   
		File file = null;   
		OutputStream output = null;   
		try{   
			creatSDDir();   
			file = creatSDFile(fileName);   
			output = new FileOutputStream(file);   
			byte[] buffer = new byte[128];   
			int numread = 0;    
			// Copies until read returns 0 or -1; the input stream is not closed here.
			while((numread = input.read(buffer))>0) {
				output.write(buffer, 0, numread);
			}
			output.flush();   
		} catch(Exception e) {   
			e.printStackTrace();   
			// A failed write leaves no partial file to be read as the whole
			if(file != null)file.delete();
			file = null;
		} finally{
			try{   
				if(output != null)output.close();   
			}catch(Exception e) {
				e.printStackTrace();
			}   
		}   
		return file;   
	}   
	
	/**
	 * 删除旧目录中的文件，并将旧目录改名为当前缓存目录
	 */
	public static synchronized  void del_old_Files(){
		// A separate legacy folder: its files are deleted and the folder is then renamed to
		// HOTEL_PATH, so it is reused empty. The result of renameTo is not checked.
		String old_path = Environment.getExternalStorageDirectory()+"/samplehost_hotel/";
		File fold = new File(old_path);
		if(fold.exists() && fold.isDirectory()){
			File[] fs = fold.listFiles();
			if(fs != null)for(File f : fs)
				f.delete();
		
			File file = new File(HOTEL_PATH);
			fold.renameTo(file);
		}
	}
	
	public static synchronized void delFiles(String[] strs){
		File path = new File(HOTEL_PATH);
		// listFiles returns null when the directory is missing, which the null check turns into no
		// deletions.
		File[] fs = path.listFiles(new MyFileFilter(strs));
		if(fs != null)for(File f : fs)
			f.delete();
	}
	
	public static int countCacheFile(String[] strs){
		File path = new File(HOTEL_PATH);
		File[] fs = path.listFiles(new MyFileFilter(strs));
		// A missing directory counts as 0 files.
		return fs == null?0:fs.length;
	}
	
	public static Bitmap getBitmap_filename(String fileName){
		return BitmapFactory.decodeFile(HOTEL_PATH+fileName);
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = Bitmap
				.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// Without bounds the drawable would draw into an empty rectangle.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * Holds the class lock for the whole download, so other callers of this method and of the
	 * other synchronized methods wait until it finishes.
	 */
	public static synchronized Bitmap getBitmap_url(String url){
		URL myFileUrl = null;   
		Bitmap bitmap = null;   
		try {   
			myFileUrl = new URL(url);   
		} catch (MalformedURLException e) {   
			e.printStackTrace();   
			return bitmap;
		}   
		HttpURLConnection conn = null;
		try{   
			conn = (HttpURLConnection) myFileUrl.openConnection();   
			conn.setDoInput(true);   
			conn.connect();   
			InputStream is = conn.getInputStream();   
			int length = conn.getContentLength();   
			// A content length of -1 means the length is unknown; then nothing is read and null is
			// returned.
			if (length >= 0) {   
				byte[] imgData;
				ByteArrayOutputStream imgOut = new ByteArrayOutputStream();   
				byte[] temp = new byte[512];   
				int readLen = 0;   
				int destPos = 0;   
				// Reads at most length bytes and never asks for more than remain: length 1200
				// reads 512, 512, then 176. The loop stops early if the stream ends.
				while (destPos < length
						&& (readLen = is.read(temp, 0, Math.min(temp.length, length - destPos))) > 0) {   
					imgOut.write(temp, 0, readLen);   
					destPos += readLen;   
				}   
				imgData = imgOut.toByteArray();   
				// decodeByteArray returns null when the bytes are not a decodable image.
				bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);   
			}   
		}catch(IOException e){   
			e.printStackTrace();   
		}finally{
			// Also closes the connection's stream
			if(conn != null)conn.disconnect();
		}
		return bitmap;   
	}   
	
	public static synchronized void saveBitmap(Bitmap bitmap,String fileName){
		FileOutputStream fos = null;
		creatSDDir();
		// Splits at the last dot: "a.png" gives type "png", and the file is created as "a".
		int ind = fileName.lastIndexOf(".");
		String type = fileName.substring(ind+1);
		try{
			fos = new FileOutputStream(creatSDFile(fileName.substring(0,ind)));
			if("png".equalsIgnoreCase(type)){
				// PNG is lossless, so the quality value of 100 matters only for JPEG.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
		}catch(Exception e){
			e.printStackTrace();
		} finally{ 
			if(fos != null){
				try
				{ 
					fos.flush();   
					fos.close();   
				}catch(IOException e){ 
					e.printStackTrace();   
				}
			}  
		}
	}
}
