/*
 * Sends log messages to Android logcat and optionally to a text file on external storage, each
 * level gated by its own static flag. The level methods join their arguments, write to logcat when
 * that level's flag is set, and hand the text to dispatchLog and writeToFile when file logging is
 * on; the short aliases funnel into them. Every flag starts off, and in this class only initFlags
 * turns them on, when the channel id carries a token matching the expected digest.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo.gamecenter.sdk.common.SdkInfo;
import com.qihoo.gamecenter.sdk.common.config.DebugConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class TraceLog {
	public final static boolean releaseVerbose = false;
	public final static boolean releaseDebug = false;

	public static boolean verboseEnabled = releaseVerbose;
	public static boolean debugEnabled = releaseDebug;
	public static boolean infoEnabled;
	public static boolean warnEnabled;
	public static boolean errorEnabled;

	public static boolean fileLogEnabled = false;
	/**
	 * Opened lazily by writeToFile, in append mode so lines from earlier runs are kept.
	 */
	public static FileOutputStream logStream;
	public static SparseArray<String> levelNames;
	static {
		levelNames = new SparseArray<String>();
		levelNames.put(Log.VERBOSE, "V");
		levelNames.put(Log.DEBUG, "D");
		levelNames.put(Log.INFO, "I");
		levelNames.put(Log.WARN, "W");
		levelNames.put(Log.ERROR, "E");
	}

	public static String logFileName = null;

	public static void configure(Context context, String path) {
	}

	public static boolean isEnabled() {
		return DebugConfig.isEnabled();
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static int verbose(String tag, String message, Object... args) {
		if (verboseEnabled) {
			Log.v(tag + message, joinObjects(args));
		}

		if (fileLogEnabled) {
			dispatchLog(Log.VERBOSE, tag, message, joinObjects(args));
		}

		return 0;
	}

	public static int debug(String tag, String message, Object... args) {
		if (debugEnabled) {
			// The logcat tag is tag plus message and the logcat text is the joined arguments:
			// debug("QHttp", "ex: statusCode200") logs tag "QHttpex: statusCode200" with empty
			// text.
			Log.d(tag + message, joinObjects(args));
		}

		// Checked apart from the level flag, so once file logging is on every level reaches the
		// file, even one that is silent in logcat.
		if (fileLogEnabled) {
			dispatchLog(Log.DEBUG, tag, message, joinObjects(args));
		}

		return 0;
	}

	public static int info(String tag, String message, Object... args) {
		if (infoEnabled) {
			Log.i(tag + message, joinObjects(args));
		}
		if (fileLogEnabled) {
			dispatchLog(Log.INFO, tag, message, joinObjects(args));
		}

		return 0;
	}

	public static int warn(String tag, String message, Object... args) {
		if (warnEnabled) {
			Log.w(tag + message, joinObjects(args));
		}
		if (fileLogEnabled) {
			dispatchLog(Log.WARN, tag, message, joinObjects(args));
		}

		return 0;
	}

	public static int error(String tag, String message, Object... args) {
		if (errorEnabled) {
			Log.e(tag + message, joinObjects(args));
		}
		if (fileLogEnabled) {
			dispatchLog(Log.ERROR, tag, message, joinObjects(args));
		}

		return 0;
	}

	// The shorter forms other parts use: a tag and the parts of the message, joined.
	public static int verbose(String tag, Object... parts) {
		// Passing "" separately makes the call match the three-parameter form with parts as its
		// array, so it does not call itself again.
		return verbose(tag, "", parts);
	}

	public static int debug(String tag, Object... parts) {
		return debug(tag, "", parts);
	}

	public static int info(String tag, Object... parts) {
		return info(tag, "", parts);
	}

	public static int warn(String tag, Object... parts) {
		return warn(tag, "", parts);
	}

	public static int error(String tag, Object... parts) {
		return error(tag, "", parts);
	}

	public static int v(String tag, Object... parts) {
		return verbose(tag, "", parts);
	}

	public static int d(String tag, Object... parts) {
		return debug(tag, "", parts);
	}

	public static int i(String tag, Object... parts) {
		return info(tag, "", parts);
	}

	public static int w(String tag, Object... parts) {
		return warn(tag, "", parts);
	}

	public static int e(String tag, Object... parts) {
		return error(tag, "", parts);
	}

	public static int log(String tag, Object... parts) {
		return debug(tag, "", parts);
	}

	public static int log(String message) {
		return debug("", "", message);
	}

	public static int logError(String tag, Object... parts) {
		return error(tag, "", parts);
	}

	public static int logCode(int code) {
		return info("code", "", code);
	}

	public static int reportError(int code) {
		return error("code", "", code);
	}

	public static boolean isDebug() {
		return debugEnabled;
	}

	public static void assertTrue(boolean condition) {
		if (!condition) {
			// Only logs the stack trace of a new Throwable, which shows the caller; execution
			// continues.
			error("assert", "", new Throwable("assertion failed"));
		}
	}

	public synchronized static int dispatchLog(int level, String tag, String message, Object... args) {
		if (fileLogEnabled)
			return writeToFile(level, tag + message, joinObjects(args));

		return -1;
	}

	/**
	 * Static synchronized like dispatchLog, so both lock the class and threads write one line at a
	 * time.
	 */
	public synchronized static int writeToFile(int level, String tag, String message) {
		if (logStream == null) {
			openLogFile();
		}

		if (logStream != null) {
			try {
				Time time = new Time();
				time.setToNow();

				// For the debug example above the line is the RFC 2445 time, then " D/QHttpex:
				// statusCode200 ", then CRLF, the trailing space standing before the empty text.
				String info = time.format2445() + " " + levelNames.get(level) + "/" + tag + " " + message + "\r\n";
				logStream.write(info.getBytes("UTF-8"));
				logStream.flush();
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					logStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				logStream = null;
			}
		}

		return -1;
	}

	public static void openLogFile() {
		String sdcardState = Environment.getExternalStorageState();
		File file = null;
		// Without mounted external storage nothing is opened, logStream stays null and writeToFile
		// returns -1.
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			if (logFileName != null && logFileName.length() > 0) {
				if (!logFileName.endsWith("_trace.txt")) {
					// Appends the suffix once and stores it back, so "game" becomes
					// "game_trace.txt" and later opens reuse that name.
					logFileName = logFileName + "_trace.txt";
				}
				file = new File(Environment.getExternalStorageDirectory(), logFileName);
			}
			else {
				file = new File(Environment.getExternalStorageDirectory(), "trace.txt");
			}
			
			try {
				logStream = new FileOutputStream(file, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public static String joinObjects(Object[] args) {
		StringBuilder builder = new StringBuilder();
		// Arguments are concatenated with no separator, so ("a", null, 3) gives "anull3"; a
		// Throwable contributes its full stack trace.
		for (Object o : args) {
			if (o instanceof Throwable) {
				o = stackTraceOf((Throwable) o);
			}
			if (o == null) {
				builder.append("null");
			} else {
				builder.append(o.toString());
			}
		}

		return builder.toString();
	}

	public static String stackTraceOf(Throwable error) {
		if (error == null)
			return null;
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			PrintStream pw = new PrintStream(buf);
			error.printStackTrace(pw);
			return buf.toString();
		} catch (Throwable t) {
			/* ignore */
		}
		return null;
	}

	// Turns on every log level and file logging when the channel id carries a matching token.
	public static void initFlags(Context context) {
		String cid = SdkInfo.getChannelId(context);
		// The id must be exactly 16 characters: "qch_" plus six stamp digits is 10, leaving 6
		// characters that are hashed.
		if (TextUtils.isEmpty(cid) || cid.length() != 16) {
			return;
		}

		// The stamp is the current month, day and hour, so a dated id matches only during that
		// hour, while "qch_000000" matches at any time.
		if (!cid.startsWith("qch_" + getDateStamp()) && !cid.startsWith("qch_000000")) {
			return;
		}

		// md5Hex gives 32 lowercase hex characters, so the key prefix followed by getLogKey() must
		// equal that digest exactly for logging to turn on.
		String md5 = Md5Util.md5Hex(cid.substring(10));
		String localMd5 = SdkInfo.getKeyPrefix() + getLogKey();
		if (localMd5.equals(md5)) {
			verboseEnabled = true;
			debugEnabled = true;
			infoEnabled = true;
			warnEnabled = true;
			errorEnabled = true;
			fileLogEnabled = true;
		}
	}

	public static String getLogKey() {
		String ver = "3ef91f07e4cdd";

		return ver.toLowerCase();
	}

	public static String getDateStamp() {
		Date nowDate = new Date();
		// Date.getMonth is zero-based, hence the +1; the date and hour come from the default time
		// zone.
		int month = nowDate.getMonth() + 1;
		int day = nowDate.getDate();
		int hours = nowDate.getHours();

		// Each field is zero-padded to two digits: month 3, day 5, hour 9 gives "030509".
		String dateStamp = month < 10 ? "0" + month : "" + month;
		dateStamp += day < 10 ? "0" + day : "" + day;
		dateStamp += hours < 10 ? "0" + hours : "" + hours;

		return dateStamp;
	}
}
