package com.hotel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	/** 
	 * 判断是否为整数 
	 * @param n 传入的字符串 
	 * @return 是整数返回true,否则返回false 
	 */
	public static boolean isNum(String n){
        // "[0-9]*" also matches the empty string, so isNum("") is true; signs and decimal points
        // give false.
        Pattern pattern = Pattern.compile("[0-9]*"); //正则表达式
        Matcher isNum = pattern.matcher(n);
        return isNum.matches();
    }
	
	/** 
	 * 返回指定长度的字符串 
	 * @param str 传入的字符串 
	 * @param len 需要得到的长度 
	 * @return 本来字符串长度len ，则返回该字符串；否则返回len长度的串
	 */ 
	public static String right(String str, int len) {
        int i = str.length();
        if (i <= len)
            return str;
        // Keeps the last len characters, e.g. right("abcdef", 2) gives "ef".
        return str.substring(i - len, i);
    }
	
	
	/** 
	 * 替换字符串 
	 * @param source 处理的字符串 
	 * @param replacedString 需要替换的字符 
	 * @param newString 替换成新字符
	 * @return 经过替换的字符串
	 */
	public static String replace(String source,String replacedString,String newString) {
		if (source == null || "".equals(source))
			return source;
		// An empty search string would match at every position without advancing, so the source is
		// returned unchanged.
		if (replacedString == null || "".equals(replacedString))
			return source;
		StringBuilder output = new StringBuilder();
		int lengthOfsource = source.length(); // 源字符串长度
		int lengthOfold = replacedString.length(); // 老字符串长度
		int posStart = 0; // 开始搜索位置
		int pos; // 搜索到老字符串的位置
		while ((pos = source.indexOf(replacedString, posStart)) >= 0) {
			output.append(source.substring(posStart, pos));
			output.append(newString);
			// Search resumes after the replaced text, so matches never overlap and newString is
			// never rescanned, e.g. replace("aaa", "aa", "b") gives "ba".
			posStart = pos + lengthOfold;
		}
		if (posStart < lengthOfsource) {
			output.append(source.substring(posStart));
		}
		return output.toString();
	}
	
	
	/**
     * 过滤特殊字符
     * @param s
     * @return
     */
    public static String filterSpecialChar(String s){
        String result=null;
        // null input gives "" rather than null.
        if(s==null) result="";
        else{
        	result = s;
        	result = replace(result,"（","(");
        	result = replace(result,"）",")");
        	result = replace(result,"@","");
        	result = replace(result,"，",",");
        	result = replace(result,"、",",");
        	result = replace(result,"&nbsp;"," ");
 		}
        return result;
    }
    
    /**
     * 把输入流读成字符串（行之间不保留换行符）
     * @param is
     * @return
     */
	public static String inputStream2String(InputStream is) { 
		// Decodes with the platform default charset.
		InputStreamReader inputStreamReader = new InputStreamReader(is);
		BufferedReader in = new BufferedReader(inputStreamReader); 
		StringBuilder sb = new StringBuilder(); 
		try{
			String line;
			// Line breaks are dropped, so lines are joined directly. The loop reads to the end of
			// the stream, waiting for bytes that have not arrived yet.
			do{
				line = in.readLine();
				if(line==null) break;
				sb.append(line);
			}while(true);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(in!=null){
					in.close();
				}
				if(inputStreamReader!=null){
					inputStreamReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		return sb.toString(); 
	} 

}
