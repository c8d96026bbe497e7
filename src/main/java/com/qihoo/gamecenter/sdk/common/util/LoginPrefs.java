/*
 * Stores login settings and remembered account data in one private SharedPreferences file,
 * "plugin_login_rz". Typed save and get helpers write through commit and read with defaults. The
 * named setters and getters for feature switches wrap them with a fixed key each and guard against
 * a null context, while the account, password and boolean helpers do not.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPrefs {

	/**
	 * Returns null for a null context, so every helper without its own null check then fails with
	 * a NullPointerException.
	 */
	public static SharedPreferences getPrefs(Context context) {
		if(context == null) {
			return null;
		}
		SharedPreferences prefs = context.getSharedPreferences("plugin_login_rz", Context.MODE_PRIVATE);
		return prefs;
	}

	public static void saveString(Context context, String key, String value) {
		// getPrefs(context).edit() gives a fresh editor whose put takes effect only at commit.
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(key, value);
		// commit writes synchronously before returning, unlike apply.
		editor.commit();
	}

	public static void saveInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		SharedPreferences prefs = getPrefs(context);
		// Throws ClassCastException if the key holds a non-int value; the get*Open wrappers catch
		// that.
		return prefs.getInt(key, defValue);
	}

	public static void setWechatOpen(Context context, int open) {
		if(context == null) {
			return;
		}

		saveInt(context, "plugin_login_wechat_open", open);
	}

	public static int getWechatOpen(Context context, int defaultVal) {
		if(context == null) {
			return defaultVal;
		}

		int open = 0;
		try {
			open = getInt(context, "plugin_login_wechat_open", defaultVal);
		} catch (Exception e) {
			// Falls back to 0 rather than defaultVal: getWechatOpen(ctx, 1) returns 1 when the key
			// is absent but 0 when the key holds a string.
			open = 0;
		}
		return open;
	}

	public static void setQqOpen(Context context, int open) {
		if(context == null) {
			return;
		}

		saveInt(context, "plugin_login_qq_open", open);
	}

	/**
	 * Same pattern as getWechatOpen: defaultVal for a null context or a missing key, 0 when the
	 * read throws.
	 */
	public static int getQqOpen(Context context, int defaultVal) {
		if(context == null) {
			return defaultVal;
		}
		int open = 0;
		try {
			open = getInt(context, "plugin_login_qq_open", defaultVal);
		} catch (Exception e) {
			open = 0;
		}
		return open;
	}

	public static void setWeiboOpen(Context context, int open) {
		if(context == null) {
			return;
		}

		saveInt(context, "plugin_login_weibo_open", open);
	}

	public static int getWeiboOpen(Context context, int defaultVal) {
		if(context == null) {
			return defaultVal;
		}

		int open = 0;
		try {
			open = getInt(context, "plugin_login_weibo_open", defaultVal);
		} catch (Exception e) {
			open = 0;
		}
		return open;
	}

	public static void setAgreementOpen(Context context, int open) {
		if(context == null) {
			return;
		}

		// The key strings must stay exactly as spelled here, or values saved earlier are no longer
		// found.
		saveInt(context, "plugin_login_agreenment_open", open);
	}

	public static int getAgreementOpen(Context context, int defaultVal) {
		if(context == null) {
			return defaultVal;
		}

		int open = 0;
		try {
			open = getInt(context, "plugin_login_agreenment_open", defaultVal);
		} catch (Exception e) {
			open = 0;
		}
		return open;
	}

	public static void setOnekeyOpen(Context context, int open) {
		if(context == null) {
			return;
		}

		saveInt(context, "plugin_login_onekey_open", open);
	}

	public static int getOnekeyOpen(Context context, int defaultVal) {
		if(context == null) {
			return defaultVal;
		}
		int open = 0;
		try {
			open = getInt(context, "plugin_login_onekey_open", defaultVal);
		} catch (Exception e) {
			open = 0;
		}
		return open;
	}

	public static void setDownloginOpen(Context context, int open) {
		if(context == null) {
			return;
		}

		saveInt(context, "plugin_login_downlogin_open", open);
	}

	public static int getDownloginOpen(Context context, int defaultVal) {
		if(context == null) {
			return defaultVal;
		}
		int open = 0;
		try {
			open = getInt(context, "plugin_login_downlogin_open", defaultVal);
		} catch (Exception e) {
			open = 0;
		}
		return open;
	}

	public static void setRegEnterOpen(Context context, int open) {
		if(context == null) {
			return;
		}

		saveInt(context, "plugin_reg_enter_open", open);
	}

	/**
	 * Writes under "plugin_reg_randrom_open", the key getRegRandomOpen reads.
	 */
	public static void setRegRandomOpen(Context context, int open) {
		if(context == null) {
			return;
		}

		saveInt(context, "plugin_reg_randrom_open", open);
	}

	public static int getRegRandomOpen(Context context, int defaultVal) {
		if(context == null) {
			return defaultVal;
		}
		int open = 0;
		try {
			open = getInt(context, "plugin_reg_randrom_open", defaultVal);
		} catch (Exception e) {
			open = 0;
		}
		return open;
	}

	public static void setSfwxCode(Context context, String value) {
		// Unlike the switch setters, this one has no null check, so a null context throws.
		saveString(context, "plugin_sfwxcode", value);
	}
	/** The stored text, or "" when there is none. */
	public static String getString(Context context, String key) {
		// Throws ClassCastException if the key holds a non-string value.
		return getPrefs(context).getString(key, "");
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	/** The remembered accounts, "|"-joined, oldest first. */
	public static String getSavedUsernames(Context context) {
		return getString(context, "login_saved_usernames");
	}

	public static void saveUsernames(Context context, String names) {
		// Takes the already "|"-joined string as is; it is written with its own commit, separate
		// from savePasswords, so a caller updating both lists makes two calls.
		saveString(context, "login_saved_usernames", names);
	}

	/** The remembered passwords, "|"-joined in the order of the accounts. */
	public static String getSavedPasswords(Context context) {
		return getString(context, "login_saved_passwords");
	}

	public static void savePasswords(Context context, String passwords) {
		saveString(context, "login_saved_passwords", passwords);
	}

	public static void setLoginDone(Context context, boolean done) {
		// Written with putBoolean, so getBoolean(context, "login_done", def) reads it back.
		putBoolean(context, "login_done", done);
	}

	/** The account of the last login, or "" before the first. */
	public static String getLoginAccount(Context context) {
		return getString(context, "login_account");
	}

	public static void saveLoginAccount(Context context, String account) {
		// Overwrites the previous account; getLoginAccount returns this value until the next save.
		saveString(context, "login_account", account);
	}

	/** Whether the platform login keeps code 257 when a vendor-OS login is present. */
	public static boolean isQikuPreferred(Context context, boolean defValue) {
		return getBoolean(context, "login_qiku_preferred", defValue);
	}
}
