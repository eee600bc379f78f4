/*
 * Reads an InputStream to its end and returns a new ByteArrayInputStream over the bytes, so the
 * data can be read again from memory.
 */
package com.hotel.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 复制inputstream,将inputstream保存内存，便于处理把
 */
public class CopyInputStream { 
	/**
	 * _is is left open for the caller; an empty source gives an empty stream.
	 */
	public static InputStream copyInputStream(InputStream _is) throws IOException {
		int _c;
		byte[] _data = new byte[256];
		ByteArrayOutputStream _copy = new ByteArrayOutputStream();
		while((_c = _is.read(_data)) != -1) {
			_copy.write(_data, 0, _c); // 读取数据
		}
		return new ByteArrayInputStream(_copy.toByteArray());
	}
}
