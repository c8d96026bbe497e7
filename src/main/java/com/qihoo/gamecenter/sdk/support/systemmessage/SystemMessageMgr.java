/*
 * Polls a server for recent system messages, shows them one at a time as popups while the host app
 * is in front, and tracks which message ids have been read. A background thread checks the top
 * task every second and broadcasts an on-top or in-background action; the receiver either starts a
 * query or pops a queued message on top, and stops scheduled work and dismisses the popup in
 * background. Queries, popups and their timing all go through one Handler, so the pending list and
 * flags are changed on that handler's thread. Read ids are reported to the server, and any that
 * fail stay in shared preferences to be resent after the next query.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry.RegistryListener;
import com.qihoo.gamecenter.sdk.common.account.AccountInfo;
import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.common.util.SpUtils;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.settings.SettingsManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.GetRecentSysMsgTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.GetRecentSysMsgTask.RecentResult;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.HttpAsyncTask.Callback2;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.MessageTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.SetSysMsgReaded2SvrTask;
import com.qihoo.gamecenter.sdk.support.systemmessage.task.SetSysMsgReaded2SvrTask.MarkResult;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.PopupManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.PopupManager.PopupListener;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class SystemMessageMgr {
	private final static String TAG = "SystemMessageMgr";
	/**
	 * One instance per process, built from the first caller's context; only its application
	 * context is kept.
	 */
	public static SystemMessageMgr instance;

	/**
	 * Synchronized so two threads calling at once cannot create two managers.
	 */
	public static synchronized SystemMessageMgr getInstance(Context context) {
		if (instance == null) {
			instance = new SystemMessageMgr(context);
		}
		return instance;
	}

	/**是否有新的客服消息*/
	public static boolean sysMsgNew = false;
	
	private static final String ACTION_APP_ON_TOP = "action_app_on_top";
	private static final String ACTION_APP_ON_BACKGROUND = "action_app_on_background";
	
	/**
	 * Static, so every instance shares the first preferences handle opened by getSysMsgPrefs.
	 */
	public static SharedPreferences prefs;
	/**
	 * 内部变量
	 */
	public Context appContext;
	/**
	 * Queue of messages waiting to be shown; new items go to the end and pollPendingMessage takes
	 * from the front, so popups appear in arrival order.
	 */
	public List<MessageItem> pendingMessages = new ArrayList<MessageItem>();
	public boolean hasPending = false;
	public PollThread pollThread;
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * the manager; the query and popup paths are both driven from here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (MSG_QUERY == msg.what) {
				queryMessages(appContext);
			} else if (MSG_POPUP == msg.what) {
				popupMessageWindow(appContext);
			}
		}
	};
	public PopupManager popupManager = new PopupManager();
	/**
	 * After a popup closes, the next one is tried three seconds later; popupMessageWindow falls
	 * back to scheduling a query once the queue is empty.
	 */
	public PopupListener popupListener = new PopupListener() {
		@Override
		public void onPopupDismiss(MessageItem item) {
			Message msg = new Message();
			msg.what = MSG_POPUP;
			sendDelayed(msg, 3000);
		}
	};

	
	/**
	 * Stays -1 until the first query answers; startQueryBackground reads -1 as "never queried" and
	 * asks at once.
	 */
	public long lastQueryTime = -1;
	/**
	 * In-memory copy of the read-id cache, filled lazily by loadReadedIds and replaced by
	 * writeReadedIds.
	 */
	public Set<String> readedMessageIds = null;
	public Random random = null;

	public BroadcastReceiver topReceiver = null;
	/**
	 * While true, background queries are not started and on-top broadcasts are ignored.
	 */
	public boolean listShowing = false;
	/**
	 * Guards against starting the query loop twice; cleared by stopQuery.
	 */
	public boolean queryRunning = false;

	public GetRecentSysMsgTask queryTask = null;
	public MessageTask messageTask = null;
	public RegistryListener destroyListener;

	public SystemMessageMgr(Context context) {
		this.appContext = context.getApplicationContext();
		popupManager.setListener(popupListener);
	}

	/**
	 * Opening the list cancels scheduled work and empties the queue; closing it restarts the
	 * background loop.
	 */
	public void setListShowing(boolean showing) {
		listShowing = showing;

		if (showing) {
			startQuery();
		} else {
			startQueryBackground();
		}
	}
	
	public boolean getNewServiceMessage() {
		return SystemMessageMgr.sysMsgNew;
	}
	
	public void setNewServiceMessage(boolean readed) {
		SystemMessageMgr.sysMsgNew = readed;
	}

	/**
	 * 后台主动定时拉去最近新消息
	 */
	public void startQueryBackground() {
		// Registering and polling run on every call, before the early returns, so the foreground
		// watcher stays active even when no query is started.
		TraceLog.d(TAG, "startQuerySysMsg Entry!");
		registerTopReceiver();
		startPolling();
		if (listShowing) {
			TraceLog.d(TAG, "startQuerySysMsg list showing return!");
			return;
		}
		if (queryRunning) {
			TraceLog.d(TAG, "startQuerySysMsg already started return!");
			return;
		}

		if (!SupportConfig.shouldShowMessage(appContext)) {
			return;
		}

		// 首次直接请求
		long delay = 0;
		// Waits out the rest of the interval since the last answer; for example 10000 ms after a
		// query with a 60000 ms interval, the delay is 50000 ms.
		if (-1 != lastQueryTime) {
			long now = System.currentTimeMillis();
			long past = now - lastQueryTime;
			long interval = computeQueryInterval();
			if (past >= interval) {
				// 直接请求消息
				delay = 0;
			} else {
				// 等待到此次查询达到时间间隔再执行查询
				delay = interval - past;
			}
		}
		TraceLog.d(TAG, "call stop query in startQuerySysMsg() line184.");
		// Drops any queued query or popup without clearing pending messages, so only the newly
		// scheduled query remains.
		stopQuery(false);
		Message message = new Message();
		message.what = MSG_QUERY;
		sendDelayed(message, delay);
		queryRunning = true;
	}
	
	/**
	 * Cancels both handler messages and empties the pending queue; it does not itself send a
	 * request.
	 */
	public void startQuery() {
		stopQuery(true);
	}

	
	// 将已读消息id缓存，并发送给服务器，服务器若失败则缓存在本地
	public void saveReadedIds(final Set<String> ids) {
		// Ids are joined with a trailing comma, so {a, b} is sent as "a,b,"; blank ids are
		// skipped, and if all are blank nothing is reported.
		if (null == appContext || null == ids || ids.isEmpty()) {
			return;
		}

		StringBuilder sb = new StringBuilder();
		for (String m : ids) {
			if (TextUtils.isEmpty(m)) {
				continue;
			}
			sb.append(m);
			sb.append(",");
		}
		if (sb.length() > 0) {
			String message_ids = sb.toString();
			reportReadedIds(appContext, message_ids);
		}
	}
	
	/**
	 * Checks only the locally cached id set, loading it from preferences on first use.
	 */
	public boolean isReaded(String id) {
		Set<String> ids = loadReadedIds();
		if (ids.contains(id)) {
			return true;
		}
		return false;
	}

	/**
	 * 具体方法
	 */
	private void queryMessages(final Context context) {
		// A new request is made only with a network connection and no request in flight; otherwise
		// the next attempt is rescheduled after a fresh random interval.
		if (NetworkUtil.isNetworkAvailable(context) && null == queryTask)  {
			queryTask = new GetRecentSysMsgTask(context, new Callback2() {
				@Override
				public void onResult(int reqId, String msg, Object result) {
					handleRecentResult(reqId, msg, (RecentResult) result);
				}

				private void handleRecentResult(final int reqId, final String msg, final RecentResult result) {
					TraceLog.d(TAG, "query recent msg resutl entry!");
					// Recorded on every answer, even a null result, so the popup path measures its
					// wait from this moment.
					lastQueryTime = System.currentTimeMillis();
					if (null != result) {
						List<MessageItem> msgs = result.getMsgs();
						if (null != msgs && msgs.size() > 0) {
							hasPending = true;
							handleMessages(msgs);
							// Sent with no delay; sendDelayed removes any popup already queued, so
							// only one is scheduled.
							Message message = new Message();
							message.what = MSG_POPUP;
							sendDelayed(message, 0);
							// 发送广播，有新的系统消息到达
							Intent intent = new Intent("action_receive_new_system_message");
							intent.putExtra("packagename", context.getPackageName());
							context.sendBroadcast(intent);
							TraceLog.d(TAG, "new system message, send broadcast");
						}

						// Sets the static flag read by getNewServiceMessage, alongside a broadcast
						// for listeners in the same package.
						boolean serviceChanged = result.isNewCustomerService();
						if(serviceChanged){
							Intent intent = new Intent("action_receive_new_service_message");
							intent.putExtra("packagename", context.getPackageName());
							context.sendBroadcast(intent);
							SystemMessageMgr.sysMsgNew = true;
							TraceLog.d(TAG, "new customer service, send broadcast");
						}
						
						String newBenefitVer = result.getWelfare();
						// A broadcast is sent only for a non-empty version that differs, ignoring
						// case, from the stored one; the value is then stored anyway, with null
						// saved as "".
						if (!TextUtils.isEmpty(newBenefitVer)) {
							String lastVer = SpUtils.getString(context, "last_benefit_ver", "");
							if (!lastVer.equalsIgnoreCase(newBenefitVer)) {
								Intent intent = new Intent("action_receive_new_benefit_message");
								intent.putExtra("packagename", context.getPackageName());
								context.sendBroadcast(intent);
								TraceLog.d(TAG, "new benefit message, send broadcast");
							}
						}
						TraceLog.d(TAG, "save new benefit version: ", newBenefitVer);
						SpUtils.putString(context, "last_benefit_ver", newBenefitVer == null ? "" : newBenefitVer);
						
						String newWalletVer = result.getWallet();
						if (!TextUtils.isEmpty(newWalletVer)) {
							// Unlike the benefit version, wallet and gift versions are stored
							// under keys suffixed with the account id, so each account is compared
							// separately.
							String lastVer = SpUtils.getString(context, "last_wallet_ver" + AccountInfo.getAccountId(), "");
							if (!lastVer.equalsIgnoreCase(newWalletVer)) {
								Intent intent = new Intent("action_receive_new_paysale_message");
								intent.putExtra("packagename", context.getPackageName());
								context.sendBroadcast(intent);
								TraceLog.d(TAG, "new wallet message, send broadcast");
							}
						}
						TraceLog.d(TAG, "save new wallet version: ", newWalletVer);
						SpUtils.putString(context, "last_wallet_ver" + AccountInfo.getAccountId(), newWalletVer == null ? "" : newWalletVer);
						
						String newGiftVer = result.getGift();
						if (!TextUtils.isEmpty(newGiftVer)) {
							String lastVer = SpUtils.getString(context, "last_gift_ver" + AccountInfo.getAccountId(), "");
							if (!lastVer.equalsIgnoreCase(newGiftVer)) {
								Intent intent = new Intent("action_receive_new_mygift_message");
								intent.putExtra("packagename", context.getPackageName());
								context.sendBroadcast(intent);
								TraceLog.d(TAG, "new gift message, send broadcast");
							}
						}
						TraceLog.d(TAG, "save new gift version: ", newGiftVer);
						SpUtils.putString(context, "last_gift_ver" + AccountInfo.getAccountId(), newGiftVer == null ? "" : newGiftVer);
					}

					// With nothing to show, the next query is scheduled here; otherwise
					// popupMessageWindow schedules it after the queue drains.
					if (pendingMessages.isEmpty()) {
						hasPending = false;
						Message message = new Message();
						message.what = MSG_QUERY;

						long interval = computeQueryInterval();
						TraceLog.d(TAG, "new query sysmsg interval = ", interval);
						sendDelayed(message, interval);
					}

					// 将cache中的id重新发送
					TraceLog.d(TAG, "check readed msg id cache!");
					// Ids still in the cache are ones whose earlier report did not succeed; each
					// answer retries them.
					Set<String> ids = loadReadedIds();
					if (null != ids && !ids.isEmpty()) {
						saveReadedIds(ids);
					}
					// Cleared last so a later queryMessages call can start a new request.
					queryTask = null;
				}

				// queues the new messages that are neither read nor queued already
				private void handleMessages(List<MessageItem> list) {
					for (MessageItem item : list) {
						if (!item.read && !isReaded(item.id) && !pendingMessages.contains(item)) {
							pendingMessages.add(item);
						}
					}
				}
			});
			
			queryTask.execute(AccountInfo.getAccountId());
		} else {
			TraceLog.d(TAG,"doQuerySystemMessage net work not available or already send a query");
			Message message = new Message();
			message.what = MSG_QUERY;
			long interval = computeQueryInterval();
			TraceLog.d(TAG, "new query sysmsg interval = ", interval);
			sendDelayed(message, interval);
		}
	}

	/**
	 * Shows the next queued message, or, when the queue is empty, schedules a query at the
	 * configured interval counted from the last answer.
	 */
	private void popupMessageWindow(final Context context) {
		TraceLog.d(TAG, "doPopupMessageWindow Entry!");
		MessageItem item = pollPendingMessage();
		if (null != item) {
			popupManager.show(context, item);
		} else {
			Message message = new Message();
			message.what = MSG_QUERY;
			message.obj = context;
			long now = System.currentTimeMillis();
			long past = now - lastQueryTime;
			long interval = computeQueryInterval();
			TraceLog.d(TAG, "pop msg wnd cost = ", past, " config interval = ", interval);
			// Same timing as startQueryBackground: with an 80000 ms interval and 30000 ms since
			// the last answer, the query runs in 50000 ms.
			if (past >= interval) {
				sendDelayed(message, 0);
			} else {
				long delay = interval - past;
				TraceLog.d(TAG, "next query sysmsg interval = ", delay);
				sendDelayed(message, delay);
			}

		}
	}

	/**
	 * With clear false, queued messages survive so they can be shown when the app returns to the
	 * front.
	 */
	private void stopQuery(boolean clear) {
		TraceLog.d(TAG, "doStopQuery Entry! clear = ", clear);
		handler.removeMessages(MSG_QUERY);
		handler.removeMessages(MSG_POPUP);
		if (clear) {
			clearPending();
		}
		queryRunning = false;
	}

	private void clearPending() {
		pendingMessages.clear();
	}

	/**
	 * Removes and returns the oldest queued message, or null when none are left.
	 */
	private MessageItem pollPendingMessage() {
		if (pendingMessages.isEmpty()) {
			return null;
		}

		MessageItem item = pendingMessages.get(0);
		pendingMessages.remove(0);
		return item;
	}

	/**
	 * The report runs asynchronously; its result decides whether these ids stay cached for a
	 * retry.
	 */
	private void reportReadedIds(final Context context, final String ids) {
		SetSysMsgReaded2SvrTask task = new SetSysMsgReaded2SvrTask(context, new Callback2() {
			@Override
			public void onResult(int reqId, String msg, Object result) {
				handleReportResult(reqId, msg,
						(MarkResult) result);
			}

			private void handleReportResult(final int reqId,
					final String msg, final MarkResult result) {
				// A null result or a nonzero error code both count as failure.
				boolean success = (null != result && 0 == result.getErrorCode());
				if (!success) {
					cacheReadedIds(ids);
				} else {
					removeReadedIds(ids);
				}
			}

		});
		task.execute(AccountInfo.getAccountId(), ids);
	}

	/**
	 * Parses the comma-joined string saved for the current account; empty pieces from the trailing
	 * comma are skipped, so "a,b," gives {a, b}.
	 */
	private Set<String> loadReadedIds() {
		TraceLog.d(TAG, "loadCachedReadedMsgId Entry!");
		if (null != readedMessageIds) {
			return readedMessageIds;
		}
		Set<String> msgIds = new HashSet<String>();
		String ids = getPrefString("readed_message_id_" + AccountInfo.getAccountId());
		TraceLog.d(TAG, "loadCachedReadedMsgId load from file ids = ", ids);
		if (!TextUtils.isEmpty(ids)) {
			String[] temp = ids.split(",");
			if (null != temp && temp.length > 0) {
				for (String t : temp) {
					if (TextUtils.isEmpty(t)) {
						continue;
					}
					msgIds.add(t);
				}
			}
		}
		readedMessageIds = msgIds;
		return msgIds;
	}

	/**
	 * Merges the ids into the cached set and writes preferences only when at least one new id was
	 * added.
	 */
	private void cacheReadedIds(String ids) {
		TraceLog.d(TAG, "cacheReadedMsgId Entry! ids = ", ids);
		if (!TextUtils.isEmpty(ids)) {
			String[] temp = ids.split(",");
			if (null != temp && temp.length > 0) {
				Set<String> msgIds = loadReadedIds();
				boolean grow = false;
				for (String t : temp) {
					if (TextUtils.isEmpty(t)) {
						continue;
					}
					if (!msgIds.contains(t)) {
						msgIds.add(t);
						grow = true;
					}
				}
				if (grow) {
					writeReadedIds(msgIds);
				}
			}
		}
	}

	/**
	 * Called after the server accepts a report; ids are dropped from the cache so they are not
	 * resent.
	 */
	private void removeReadedIds(String ids) {
		TraceLog.d(TAG, "removeReadedMsgId entry! ids = ", ids);
		if (!TextUtils.isEmpty(ids)) {
			String[] temp = ids.split(",");
			if (null != temp && temp.length > 0) {
				Set<String> msgIds = loadReadedIds();
				boolean change = false;
				for (String t : temp) {
					if (msgIds.contains(t)) {
						msgIds.remove(t);
						change = true;
					}
				}
				if (change) {
					writeReadedIds(msgIds);
				}
			}
		}
	}

	/**
	 * Rewrites the whole set as one comma-terminated string under the current account's key and
	 * makes it the in-memory copy.
	 */
	private void writeReadedIds(Set<String> msgIds) {
		if (null == msgIds) {
			msgIds = new HashSet<String>();
		}
		StringBuilder sb = new StringBuilder();
		for (String id : msgIds) {
			sb.append(id);
			sb.append(",");
		}
		readedMessageIds = msgIds;
		putPrefString("readed_message_id_" + AccountInfo.getAccountId(), sb.toString());
	}
	
	/**
	 * Opened once in private mode and kept in the static field.
	 */
	private SharedPreferences getSysMsgPrefs(Context context) {
		if (null == prefs) {
			prefs = context.getSharedPreferences(
					"qihoo_sdk_sysmsg_pre", Context.MODE_PRIVATE);;
		}
		return prefs;
	}

	private String getPrefString(String key) {
		return getSysMsgPrefs(appContext).getString(key, "");
	}

	private void putPrefString(String key, String value) {
		SharedPreferences.Editor editor = getSysMsgPrefs(appContext).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Picks a random interval between the smaller and larger configured bounds; for min 60000 and
	 * max 180000, sub is 120000 and the result falls in [60000, 180000).
	 */
	private long computeQueryInterval() {
		long maxInterval = SupportConfig.getMessageMaxInterval(appContext);
		long minInterval = SupportConfig.getMessageMinInterval(appContext);
		initRandom();
		// Math.abs lets the bounds come in either order, and the floor of 1 prevents a modulo by
		// zero when they are equal, so equal bounds yield exactly that value.
		long sub = Math.max(1, Math.abs(maxInterval - minInterval));
		long next = Math.abs(random.nextLong()) % sub;
		next += Math.min(maxInterval, minInterval);
		return next;
	}

	/**
	 * Creates the generator once; later calls reuse it.
	 */
	private void initRandom() {
		if (null != random) {
			return;
		}
		int seed = 0;
		try {
			String deviceId = CommonUtils.getDeviceId(appContext);
			// Uses up to the last six characters of the device id as a seed; any exception, such
			// as a non-numeric suffix, leaves the seed at 0.
			int size = Math.min(deviceId.length(), 6);
			String seedStr = deviceId.substring(deviceId.length() - size,
					deviceId.length());
			seed = Integer.parseInt(seedStr);
		} catch (Exception e) {
		}
		// The current time and the object's identity hash are added so devices with the same seed
		// still differ.
		random = new Random(System.currentTimeMillis()
				+ System.identityHashCode(this) + seed);
	}

	/**
	 * Registers the receiver and the SDK destroy listener only once; later calls do nothing while
	 * the receiver is set.
	 */
	public void registerTopReceiver() {
		TraceLog.d(TAG, "regiterTaskOnTopReceiver entry!");
		if (null == topReceiver) {
			topReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (null == intent) {
						return;
					}
					String action = intent.getAction();
					// On top, queued messages are popped at once; with an empty queue the
					// background loop starts, and it returns early if already running.
					if (ACTION_APP_ON_TOP.equals(action)) {
						if (!queryRunning && !listShowing) {
							if (!pendingMessages.isEmpty()) {
								Message message = new Message();
								message.what = MSG_POPUP;
								sendDelayed(message, 0);
								queryRunning = true;
							} else {
								startQueryBackground();
							}
						}
					} else if (ACTION_APP_ON_BACKGROUND
							.equals(action)) {
						TraceLog.d(TAG,
								"call doStopQuery(false)  in line 656.");
						stopQuery(false);
						popupManager.dismiss();
					}
				}
			};
			// A registration failure is logged and ignored; the receiver field stays set, so no
			// second attempt is made.
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION_APP_ON_TOP);
				filter.addAction(ACTION_APP_ON_BACKGROUND);
				appContext.registerReceiver(topReceiver, filter);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			
			// The destroy callback stops polling, clears scheduled work and the queue, cancels an
			// in-flight request, marks the user logged out and unregisters the receiver.
			if (null == destroyListener) {
				destroyListener = new RegistryListener() {
					@Override
					public void onNotify() {
						TraceLog.d(TAG, "=== SDK destory ===");
						destroyListener = null;
						SettingsManager.getInstance(appContext).syncLoginStatus(
								false);
						stopPolling();
						TraceLog.d(TAG,
								"call doStopQuery(false)  in line 698.");
						stopQuery(true);
						// a query still under way would schedule the next one when it answers
						if (null != queryTask) {
							queryTask.cancel(true);
							queryTask = null;
						}
						AccountInfo.setLoggedIn(false);
						unregisterTopReceiver();
					}
				};
				CallbackRegistry.getInstance().register(destroyListener);
			}
		}
	}

	/**
	 * Clearing the field lets a later registerTopReceiver register again.
	 */
	public void unregisterTopReceiver() {
		try {
			if (null != topReceiver) {
				appContext.unregisterReceiver(topReceiver);
				topReceiver = null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * 异步消息
	 */
	private static final int MSG_QUERY = 1;
	private static final int MSG_POPUP = 2;

	/**
	 * Removes any message of the same kind first, so at most one query and one popup are scheduled
	 * at a time.
	 */
	private void sendDelayed(Message message, long delay) {
		handler.removeMessages(message.what);
		handler.sendMessageDelayed(message, delay);
	}

	/**
	 * 开启轮询线程，监听当前应用是否处于前台
	 */
	private void startPolling() {
		// A thread cannot be restarted, so stopPolling drops the reference and the next call
		// creates a fresh thread.
		if (null == pollThread) {
			pollThread = new PollThread();
		}
		if (!pollThread.isAlive()) {
			pollThread.start();
		}
	}

	/**
	 * 终止轮询线程
	 */
	private void stopPolling() {
		// Only sets the stop flag; the thread finishes after its current one-second sleep.
		if (null != pollThread) {
			try {
				pollThread.requestStop();
				pollThread = null;
			} catch (Exception e) {
				TraceLog.e(TAG, e.toString());
			}
		}
	}

	/**
	 * 轮询线程类
	 */
	public class PollThread extends Thread {

		/**
		 * Checked once per loop pass; setting it ends the loop on the next check.
		 */
		public boolean stopRequested = false;

		private PollThread() {
		}

		@Override
		public void run() {
			// Broadcasts the current foreground state once a second, restricted to this app's
			// package.
			while (!stopRequested && null != appContext) {
				try {
					boolean isAppOnTop = isAppOnTop();
					if (isAppOnTop) {
						Intent intent = new Intent(ACTION_APP_ON_TOP);
						intent.setPackage(appContext.getPackageName());
						appContext.sendBroadcast(intent);
					} else {
						Intent intent = new Intent(
								ACTION_APP_ON_BACKGROUND);
						intent.setPackage(appContext.getPackageName());
						appContext.sendBroadcast(intent);
					}
				} catch (Throwable t) {
					TraceLog.e(TAG, t.getLocalizedMessage());
				}
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					TraceLog.e(TAG, e.toString());
				}
			}
		}

		public void requestStop() {
			stopRequested = true;
		}

	}

	/**
	 * True only when the top task's top activity belongs to this app and is none of the excluded
	 * classes named below, so those screens count as background.
	 */
	private boolean isAppOnTop() {
		if (null != appContext) {
			ActivityManager activityManager = (ActivityManager) appContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			if (null != activityManager) {
				List<ActivityManager.RunningTaskInfo> tasks = activityManager
						.getRunningTasks(1);
				if (null != tasks && tasks.size() > 0) {
					ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
					if (null != runningTaskInfo) {
						ComponentName topActivity = runningTaskInfo.topActivity;
						String pkgName = topActivity.getPackageName();
						String clsName = topActivity.getClassName();
						if (appContext.getPackageName().equals(pkgName)
								&& !"com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(clsName)
								&& !clsName.contains("com.zentero.qcoinpay.")
								&& !clsName.contains("com.coolcloud.uac.android")) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

}
