/*
 * Gives each thread its own lazily created SimpleDateFormat with the pattern yyyy-MM-dd HH:mm:ss,
 * since one shared SimpleDateFormat instance is not thread-safe, and parses strings with it.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 用于生产线程安全的DateFormate的Util类
 */

public class ThreadDateFormat {

	// 使用ThreadLocal保存线程相关的数据
	public static ThreadLocal<DateFormat> formatHolder = new ThreadLocal<DateFormat>();

	// 获取DateFormat
	public static DateFormat getDateFormat() {
		// 取得当前线程的SimpleDateFormat对象
		DateFormat df = formatHolder.get();
		if (df == null) {
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 将DateFormat保存到当前线程
			formatHolder.set(df);
		}
		return df;
	}

	// 解析日期字符串
	public static Date parseDate(String source) {
		try {
			return getDateFormat().parse(source);
		} catch (Throwable th) {
			throw rethrowUnchecked(th);
		}
	}

	/**
	 * The cast to T is erased, so the original exception, such as a checked ParseException, is
	 * thrown unwrapped and undeclared; the RuntimeException return type only lets callers write
	 * throw.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(
			Throwable t) throws T {
		throw (T) t;
	}
}
