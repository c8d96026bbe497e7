/*
 * Runs a network diagnostic on a background thread and reports its progress and result. start
 * stores the context and listener, then runs the subclass's doExec on a new thread and hands the
 * TaskResult to sendCallback. sendCallback posts onResult to the main thread through mainHandler
 * and then calls release on worker, the same object prepare calls block on. While doExec runs,
 * subclasses report progress through log, whose flag bits route text to the listener's onMessage,
 * to the stream given to setOutputStream, or to both. The remaining helpers run shell commands and
 * query ConnectivityManager for the subclasses.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.core.task.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.LoginLock;
import com.qihoo.gamecenter.sdk.common.util.StorageUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class NetDiagnoseTask {

	/**
	 * 进度消息发往主线程回调方法。
	 */
	public static int FLAG_CALLBACK = 1;

	/**
	 * 进度消息写到输出流。
	 */
	public static int FLAG_STREAM = 2;

	/**
	 * 进度消息发往主线程回调方法 + 写到输出流。
	 */
	public static int FLAG_BOTH = 3;

	/**
	 * May be null; sendCallback and log then skip every main-thread post.
	 */
	public Callback listener;
	/**
	 * 上下文
	 */
	public Context context;
	/**
	 * 输出流
	 */
	public OutputStream stream;

	/**
	 * Bound to the main looper, so onMessage and onResult run on the UI thread whichever thread
	 * calls log or finishes doExec.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());

	public LoginLock worker = new LoginLock();

	/**
	 * Returns this for chaining. Call it before start: writeStream reads the field on each call
	 * and silently drops messages while it is null.
	 */
	public final NetDiagnoseTask setOutputStream(OutputStream stream) {
		this.stream = stream;
		return this;
	}

	public abstract TaskResult doExec();

	/**
	 * The worker thread reads result.success and result.message directly, so doExec must return a
	 * non-null TaskResult.
	 */
	public final NetDiagnoseTask start(Context context, Callback listener) {
		this.context = context;
		this.listener = listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaskResult result = doExec();
				sendCallback(result.success, result.message);
			}
		}).start();
		return this;
	}

	/**
	 * 若尚未处于等待状态，则重置并等待。
	 */
	public final void prepare() {
		// When isWaiting is already true, the call returns at once instead of resetting a wait
		// that is in progress.
		if (!worker.isWaiting()) {
			worker.reset();
			worker.block();
		}
	}

	public static class TaskResult {
		public boolean success = false;
		public String message = "";
	}

	/**
	 * Formats the message with forCallback true, so a Throwable argument shows only its localized
	 * message. With no listener it returns before posting and before calling worker.release.
	 */
	private void sendCallback(final boolean success, final Object... args) {
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(success, formatArguments(true, args));
			}
		});
		worker.release();
	}

	/**
	 * A postFlag of 0 drops the message. The flags are tested bit by bit: FLAG_BOTH is 3, and 3 &
	 * 1 == 1 and 3 & 2 == 2, so both sinks receive it. A non-empty tag becomes a prefix, so
	 * log(FLAG_STREAM, "X", "a", 1) writes "[X]a1". The callback receives a Throwable's localized
	 * message, while the stream receives its full stack trace.
	 */
	public final void log(int postFlag, String tag, Object... args) {
		if (postFlag == 0) {
			return;
		}
		final String[] header = {""};
		if(!TextUtils.isEmpty(tag)){
			header[0] = "[" + tag + "]";
		}
		//CALLBACK
		if ((postFlag & FLAG_CALLBACK) == FLAG_CALLBACK) {
			final String msg = header[0] + formatArguments(true, args);
			TraceLog.debug("NetDiagnosicTask", "pubMessage to CALLBACK: ", msg);
			if (this.listener != null) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onMessage(msg);
					}
				});
			}
		}

		//STREAM
		if ((postFlag & FLAG_STREAM) == FLAG_STREAM) {
			String msg = header[0] + formatArguments(false, args);
			TraceLog.debug("NetDiagnosicTask", "pubMessage to STREAM: ", msg);
			writeStream(msg);
		}
	}

	/**
	 * 获取任务执行所处的上下文
	 */
	public final Context getContext() {
		return this.context;
	}

	/**
	 * Reads stdout to the end, then stderr, and only then waits for the exit code. It returns
	 * stdout, the exit code and stderr joined with no separator, so stdout "ok", exit 0 and empty
	 * stderr give "ok0\n". Any Throwable replaces the result with its stack trace. The process is
	 * destroyed in every case. A fixed notice is returned when ret is empty or null.
	 */
	public final String runCommand(String command) {
		String ret = "";
		TraceLog.debug("NetDiagnosicTask", "runCommand: ", command);
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(command);
			//读取输出, 读完再等进程退出, 以免输出填满管道时进程阻塞
			String input1 = streamToString(process.getInputStream());
			String input2 = streamToString(process.getErrorStream());
			int exitCode = process.waitFor();
			TraceLog.debug("NetDiagnosicTask", "exit code: ", exitCode);
			ret += input1 + "" + exitCode + "" + input2 + "\n";
		} catch (Throwable t) {
			t.printStackTrace();
			ret = stackTraceToString(t);
		} finally {
			if(process != null) {
				try {
					process.destroy();
				} catch (Throwable ignore) {
				}
			}
		}
		if (TextUtils.isEmpty(ret)) {
			return "未能获取到命令输出结果。";
		}
		return ret;
	}
	/**
	 * 转换输入流为 String。
	 */
	private String streamToString(InputStream is) {
		String ret = "";
		try {
			if (is != null) {
				StringBuilder builder = new StringBuilder();
				BufferedReader bfReader = new BufferedReader(new InputStreamReader(is));
				String tmp = null;
				while ((tmp = bfReader.readLine()) != null) {
					builder.append(tmp).append("\n");
				}
				ret = builder.toString();
			}
		} catch (Throwable t) {
			TraceLog.error("NetDiagnosicTask", "inputStream2String error: ", t);
			ret = stackTraceToString(t);
		}
		return ret.trim();
	}

	/**
	 * 检测网络连接是否可用。
	 */
	public final boolean isNetAvailable() {
		// Returns true as soon as any NetworkInfo reports connected or connecting. A missing
		// service, a null array or any Throwable gives false.
		try {
			Context context = this.context;
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				return false;
			}
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info == null) {
				return false;
			}
			for (int i = 0; i < info.length; i++) {
				NetworkInfo netInfo = info[i];
				if (netInfo.isConnectedOrConnecting()) {
					return true;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TraceLog.error("NetDiagnosicTask", "isNetAvailable error: ", t);
		}
		return false;
	}

	/**
	 * 检测网络连接是否是wifi网络。
	 */
	public final boolean isWifiNetwork() {
		// Checks only the active network. No active network, a type other than TYPE_WIFI, or an
		// exception all give false.
		try {
			Context context = this.getContext();
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo(); //自动寻找当前可用的网络。这里只取wifi
				if (info != null && ConnectivityManager.TYPE_WIFI == info.getType()) {
					return true;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TraceLog.error("NetDiagnosicTask", "isWifiNetwork error: ", t);
		}
		return false;
	}

	/**
	 * Locks on the stream itself so that messages from concurrent log calls are written one at a
	 * time. Write failures are printed and then dropped.
	 */
	private final void writeStream(String msg) {
		if (stream == null) {
			return;
		}
		synchronized (stream) {
			try {
				StorageUtils.writeString(msg, stream);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Concatenates the arguments with no separator and writes null as "null". For example,
	 * ("pingTrace error:", e) gives "pingTrace error:" followed by e's localized message when
	 * forCallback is true, or by its stack trace when it is false.
	 */
	private String formatArguments(boolean forCallback, Object... args) {
		StringBuilder builder = new StringBuilder();
		for (Object obj : args) {
			if (obj instanceof Throwable) {
				if (forCallback) {
					obj = ((Throwable) obj).getLocalizedMessage();
				} else {
					obj = stackTraceToString((Throwable) obj);
				}
			}
			if (obj == null) {
				builder.append("null");
			} else {
				builder.append(obj.toString());
			}
		}
		return builder.toString();
	}

	/**
	 * Prints the trace into an in-memory buffer. Returns null for a null input or when printing
	 * fails.
	 */
	private String stackTraceToString(Throwable t) {
		if (t == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			PrintStream writer = new PrintStream(out);
			t.printStackTrace(writer);
			return out.toString();
		} catch (Throwable ignore) {
		}
		return null;
	}

	/**
	 * onMessage receives each callback-flagged log line; onResult is posted once per start, after
	 * doExec returns. Both run on the main thread.
	 */
	public interface Callback {
		void onMessage(String message);
		void onResult(boolean success, String message);
	}
}
