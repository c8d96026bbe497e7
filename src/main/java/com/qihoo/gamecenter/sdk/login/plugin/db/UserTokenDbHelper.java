/*
 * Stores per-account token, qt and user-info strings in a single SQLite table, users, encrypting
 * values with a key built from the device id. Each public method takes the static LOCK and then
 * calls the NoLock helpers; each helper opens the database, runs one query, insert, update or
 * delete, and catches and logs any exception. addUserInfo updates the row when the account already
 * has a non-empty token and inserts a new row otherwise. updateTokenByAccount rewrites only qt and
 * carries the stored token and info over. getInstance lazily creates one shared helper from the
 * first context passed.
 */
package com.qihoo.gamecenter.sdk.login.plugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;

public class UserTokenDbHelper
  extends SQLiteOpenHelper
{
  public static final Object LOCK = new Object();
  public static UserTokenDbHelper instance;
  public Context context;
  
  /**
   * The first caller's context is kept for the life of the process and used for key derivation;
   * contexts passed in later calls are ignored.
   */
  public static synchronized UserTokenDbHelper getInstance(Context context)
  {
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "getInstance Entry!" });
    if (instance == null) {
      instance = new UserTokenDbHelper(context, "com.qihoo.gamecenter.sdk.user", null, 1);
    }
    return instance;
  }
  
  public UserTokenDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version)
  {
    super(context, name, cursorFactory, version);
    this.context = context;
  }
  
  public void onCreate(SQLiteDatabase db)
  {
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "onCreate Entry!" });
    // Dropping the table first means onCreate always starts from an empty table with these nine
    // text columns.
    String DROP_TABLE = "DROP TABLE IF EXISTS users";
    db.execSQL(DROP_TABLE);
    String CREATE_TABLE = "CREATE TABLE users(account TEXT, token TEXT, qt TEXT, info TEXT, ext1 TEXT, ext2 TEXT, ext3 TEXT, ext4 TEXT, ext5 TEXT);";
    db.execSQL(CREATE_TABLE);
  }
  
  /**
   * Does nothing; with version 1 passed from getInstance, the schema made in onCreate is the only
   * one.
   */
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
  
  public String getQtByAccount(String acc)
  {
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "getQtByAccount Entry! acc: " + acc });
    synchronized (LOCK)
    {
      // Returns null when the account has no row or the query failed; decrypt passes null through
      // unchanged.
      String qt = doQueryNoLock("account", acc, "qt");
      return decrypt(qt);
    }
  }
  
  public void updateTokenByAccount(final String account, String qt)
  {
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "updateTokenByAccount Entry! account: ", account });
    synchronized (LOCK)
    {
      // The token and info are read still encrypted and written back as they are, so they are not
      // encrypted twice. Only the new qt is encrypted.
      String oldToken = doQueryNoLock("account", account, "token");
      String oldUserInfo = doQueryNoLock("account", account, "info");
      if (oldToken == null) {
        oldToken = "";
      }
      qt = encrypt(qt);
      if (oldUserInfo == null) {
        oldUserInfo = "";
      }
      // The update only touches existing rows for this account, so if none exists nothing is
      // written. The ext columns are reset to empty strings.
      doUpdateNoLock(account, oldToken, qt, oldUserInfo, "", "", "", "", "");
      return;
    }
  }
  
  public void addUserInfo(final String account, String token, String qt, String userInfo)
  {
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "addUserInfo Entry!",  " account = ", account });
    // Values are encrypted before the lock is taken; a null value stays null and is stored as SQL
    // NULL.
    token = encrypt(token);
    qt = encrypt(qt);
    userInfo = encrypt(userInfo);
    synchronized (LOCK)
    {
      // The stored token decides the branch: an account whose row has a null or empty token gets a
      // second row inserted rather than the existing one updated.
      String oldAcc = doQueryNoLock("account", account, "token");
      if (!TextUtils.isEmpty(oldAcc)) {
        doUpdateNoLock(account, token, qt, userInfo, "", "", "", "", "");
      } else {
        doAddNoLock(account, token, qt, userInfo, "", "", "", "", "");
      }
      return;
    }
  }
  
  public void removeUserInfo(String acc)
  {
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "removeUserInfo Entry! acc: " + acc });
    synchronized (LOCK)
    {
      doDeleteNoLock("account", acc);
    }
  }
  
  private String doQueryNoLock(String key, String keyV, String query)
  {
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "doQueryNoLock Entry!" });
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "key = " + key });
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "keyV = " + keyV });
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "query = " + query });
    
    Cursor cursor = null;
    SQLiteDatabase db = null;
    try
    {
      db = getReadableDatabase();
      // The key is concatenated into the selection, so only column names belong there; the value
      // is bound through the ? placeholder.
      cursor = db.query("users", new String[] { query }, key + "=?", new String[] { keyV }, null, null, null);
      if (cursor != null)
      {
        TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "doquery count: " + cursor.getCount() });
        // Only the first matching row is read, so duplicate rows from repeated inserts are
        // ignored.
        if (cursor.moveToFirst())
        {
          String text = cursor.getString(0);
          return text;
        }
      }
    }
    catch (Exception e)
    {
      TraceLog.error("Plugin.db.UserTokenQTDBHelper", "getUserInfo Exception!", e);
    }
    finally
    {
      NetworkUtil.closeQuietly(cursor);
      // The database is closed after every query, so each later call reopens it.
      NetworkUtil.closeQuietly(db);
    }
    return null;
  }
  
  private boolean doUpdateNoLock(String acc, String token, String qt, String userInfo, String ext1, String ext2, String ext3, String ext4, String ext5)
  {
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "updateRaw Entry!" });
    try
    {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("account", acc);
      values.put("token", token);
      values.put("qt", qt);
      values.put("info", userInfo);
      values.put("ext1", ext1);
      values.put("ext2", ext2);
      values.put("ext3", ext3);
      values.put("ext4", ext4);
      values.put("ext5", ext5);
      // The affected row count is not checked, so true is also returned when no row matched.
      db.update("users", values, "account=?", new String[] { acc });
      return true;
    }
    catch (Exception e)
    {
      TraceLog.error("Plugin.db.UserTokenQTDBHelper", "updateRaw Exception!", e);
    }
    return false;
  }
  
  private boolean doAddNoLock(String acc, String token, String qt, String userInfo, String ext1, String ext2, String ext3, String ext4, String ext5)
  {
    TraceLog.debug("Plugin.db.UserTokenQTDBHelper", new Object[] { "addNewRaw Entry!" });
    try
    {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("account", acc);
      values.put("token", token);
      values.put("qt", qt);
      values.put("info", userInfo);
      values.put("ext1", ext1);
      values.put("ext2", ext2);
      values.put("ext3", ext3);
      values.put("ext4", ext4);
      values.put("ext5", ext5);
      // insert reports failure by returning -1 rather than throwing, and that result is ignored,
      // so true does not prove a row was added.
      db.insert("users", "", values);
      return true;
    }
    catch (Exception e)
    {
      TraceLog.error("Plugin.db.UserTokenQTDBHelper", "updateRaw Exception!", e);
    }
    return false;
  }
  
  private void doDeleteNoLock(String key, String keyV)
  {
    SQLiteDatabase db = null;
    try
    {
      db = getWritableDatabase();
      db.delete("users", key + "=?", new String[] { keyV });
    }
    catch (Exception e)
    {
      TraceLog.error("Plugin.db.UserTokenQTDBHelper", "removeUserInfo Exception!", e);
    }
    finally
    {
      if (db != null) {
        NetworkUtil.closeQuietly(db);
      }
    }
  }
  
  private String encrypt(String s)
  {
    if (s == null) {
      return null;
    }
    return NetworkUtil.encrypt(s, getCryptKey());
  }
  
  private String decrypt(String s)
  {
    if (s == null) {
      return null;
    }
    return NetworkUtil.decrypt(s, getCryptKey());
  }
  
  // Key is derived from the device id; a fixed fallback is used when that is too short.
  public String getCryptKey()
  {
    String imei = CommonUtils.getDeviceId(this.context);
    if ((TextUtils.isEmpty(imei)) || (imei.length() < 6)) {
      return "PLACEHLD";
    }
    // The key is v6 followed by the first six characters of the id; for example, id 35123456789
    // gives v6351234. If the device id changes, values stored under the old key can no longer be
    // decrypted.
    String cryptKey = "v6" + imei.substring(0, 6);
    return cryptKey;
  }
}
