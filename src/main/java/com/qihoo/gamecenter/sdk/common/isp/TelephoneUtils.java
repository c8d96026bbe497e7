/*
 * Classifies the device's SIM into one of the SIM_* codes and answers the connectivity questions
 * asked before operator login. isReadySim is the main path: it requires a ready SIM and the
 * mobile-data switch turned on. It then calls getCurMobileOperatorName, which tries three sources
 * in turn: the SIM operator code, the registered network code and, only when given an Activity,
 * the subscriber ID prefix. It stops at the first source that matches a known MCC+MNC constant.
 * The other helpers read Wi-Fi state, the data switch, the data network type and airplane mode on
 * their own; none keeps state, and several call hidden platform methods by reflection, returning
 * false or -1 when those calls fail.
 */
package com.qihoo.gamecenter.sdk.common.isp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.PermissionUtils;

import java.lang.reflect.Method;

public class TelephoneUtils {
    /**
     * Return codes of the classifiers; -1 covers no SIM, data switched off, an unmatched code and
     * any failure.
     */
    public static final int SIM_OTHER_OR_UNKOWN = -1;
    public static final int SIM_CHINA_MOBILE = 0;
    public static final int SIM_CHINA_UNICOM = 1;
    public static final int SIM_CT_ACCOUNT = 2;
    public static final String TAG = "TelephoneUtils";

    /**
     * Five-digit MCC+MNC strings compared against the SIM, network and subscriber ID values; each
     * group maps to exactly one SIM_* code.
     */
    public static final String CHINA_MOBILE_46000 = "46000";
    public static final String CHINA_MOBILE_46002 = "46002";
    public static final String CHINA_MOBILE_46004 = "46004";
    public static final String CHINA_MOBILE_46007 = "46007";

    public static final String CHINA_UNICOM_46001 = "46001";
    public static final String CHINA_UNICOM_46006 = "46006";
    public static final String CHINA_UNICOM_46009 = "46009";

    public static final String CHINA_TELECOM_46005 = "46005";
    public static final String CHINA_TELECOM_46003 = "46003";
    public static final String CHINA_TELECOM_46011 = "46011";

    /**
     * 当前插入的手机卡 0.中国移动; 1.中国联通; 2.电信账号 -1:非移动或联通或电信卡或者未知卡 else值
     */
    public static int isReadySim(Context context) {
        if (!hasSim(context)) {
            return SIM_OTHER_OR_UNKOWN;
        }

        if (!isMobileEnableReflex(context)) {
            return SIM_OTHER_OR_UNKOWN;
        }

        final int retCurOperator = getCurMobileOperatorName(context);
        if (retCurOperator != SIM_OTHER_OR_UNKOWN) {
            return retCurOperator;
        }
        return SIM_OTHER_OR_UNKOWN;
    }


    /**
     * The SIM's own code is tried first and the network code second. The subscriber ID comes last
     * because it needs READ_PHONE_STATE and an Activity for the permission check, so a plain
     * Context skips that step. Any exception returns the value from the last step that ran.
     */
    public static int getCurMobileOperatorName(Context context) {
        int simCard = SIM_OTHER_OR_UNKOWN;
        try {
            simCard = getMobileOperatorNameByGPRS(context);
            if (simCard != SIM_OTHER_OR_UNKOWN) {
                return simCard;
            }

            simCard = getMobileOperatorNameByDial(context);
            if (simCard != SIM_OTHER_OR_UNKOWN) {
                return simCard;
            }

            if (simCard == SIM_OTHER_OR_UNKOWN) {
                if (context instanceof Activity) {
                    simCard = getSubscribeId((Activity) context);
                }
            }
        } catch (Exception e) {
            return simCard;
        }
        return simCard;
    }


    /**
     * 当前插入的手机卡 0.中国移动; 1.中国联通; 2.电信账号
     * 根据SIM卡的运营商代码返回当前插入手机卡的名字
     */
    public static int getMobileOperatorNameByGPRS(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC+MNC and the match is exact, so "46001" maps to
        // SIM_CHINA_UNICOM, while "46020", an empty string or any other value only logs and
        // returns -1.
        String operator = tm.getSimOperator();
        Log.d(TAG, "getSimOperator operator:" + operator + "," + tm.getSimOperatorName() + "," + tm.getSimCountryIso());
        if (operator != null) {
            if (operator.equals(CHINA_MOBILE_46000) || operator.equals(CHINA_MOBILE_46002)
                    || operator.equals(CHINA_MOBILE_46004)
                    || operator.equals(CHINA_MOBILE_46007)) {
                Log.d(TAG, "中国移动");
                return SIM_CHINA_MOBILE;
            } else if (operator.equals(CHINA_UNICOM_46001)
                    || operator.equals(CHINA_UNICOM_46006)
                    || operator.equals(CHINA_UNICOM_46009)) {
                Log.d(TAG, "中国联通");
                return SIM_CHINA_UNICOM;
            } else if (operator.equals(CHINA_TELECOM_46003)
                    || operator.equals(CHINA_TELECOM_46005)
                    || operator.equals(CHINA_TELECOM_46011)) {
                Log.d(TAG, "中国电信");
                return SIM_CT_ACCOUNT;
            } else if (operator.equals("46020")) {
                Log.d(TAG, "中国铁通");
            }
        }
        return SIM_OTHER_OR_UNKOWN;
    }

    /**
     * 当前插入的手机卡 0 . 中国移动 ; 1.中国联通 ; 2.电信账号 根据当前注册网络的运营商代码返回当前插入手机卡的名字
     */
    public static int getMobileOperatorNameByDial(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperator reflects the network the device is registered on, which can differ
        // from the SIM's code when roaming and may be empty with no registration; matching is
        // exact, as in the SIM-based lookup.
        String networkOperator = tm.getNetworkOperator();
        Log.d(TAG, "getNetworkOperator networkOperator:" + networkOperator + "," + tm.getNetworkOperatorName() + "," + tm.getNetworkCountryIso());
        if (networkOperator != null) {
            if (networkOperator.equals(CHINA_MOBILE_46000)
                    || networkOperator.equals(CHINA_MOBILE_46002)
                    || networkOperator.equals(CHINA_MOBILE_46004)
                    || networkOperator.equals(CHINA_MOBILE_46007)) {
                Log.d(TAG, "中国移动");
                return SIM_CHINA_MOBILE;
            } else if (networkOperator.equals(CHINA_UNICOM_46001)
                    || networkOperator.equals(CHINA_UNICOM_46006)
                    || networkOperator.equals(CHINA_UNICOM_46009)) {
                Log.d(TAG, "中国联通");
                return SIM_CHINA_UNICOM;
            } else if (networkOperator.equals(CHINA_TELECOM_46003)
                    || networkOperator.equals(CHINA_TELECOM_46005)
                    || networkOperator.equals(CHINA_TELECOM_46011)) {
                Log.d(TAG, "中国电信");
                return SIM_CT_ACCOUNT;
            } else if (networkOperator.equals("46020")) {
                Log.d(TAG, "中国铁通");
            }
        }
        return SIM_OTHER_OR_UNKOWN;
    }


    /**
     * 当前插入的手机卡 0 . 中国移动 ; 1.中国联通 ; 2.电信账号 根据 getSubscriberId 方法返回当前插入手机卡的名字
     */
    public static int getSubscribeId(Activity context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns -1 before reading the subscriber ID.
            if (PermissionUtils.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return SIM_OTHER_OR_UNKOWN;
            }
            String subscribeId = tm.getSubscriberId();
            Log.d(TAG, "subscribeId：" + subscribeId);
            if (subscribeId != null) {
                // startsWith is used because the subscriber ID is longer than the five-digit code;
                // for example, an ID beginning "46011" maps to SIM_CT_ACCOUNT. Any exception,
                // including one from the permission check, is swallowed and gives -1.
                if (subscribeId.startsWith(CHINA_MOBILE_46000)
                        || subscribeId.startsWith(CHINA_MOBILE_46002)
                        || subscribeId.startsWith(CHINA_MOBILE_46004)
                        || subscribeId.startsWith(CHINA_MOBILE_46007)) {
                    Log.d(TAG, "中国移动");
                    return SIM_CHINA_MOBILE;
                } else if (subscribeId.startsWith(CHINA_UNICOM_46001)
                        || subscribeId.startsWith(CHINA_UNICOM_46006)
                        || subscribeId.startsWith(CHINA_UNICOM_46009)) {
                    Log.d(TAG, "中国联通");
                    return SIM_CHINA_UNICOM;
                } else if (subscribeId.startsWith(CHINA_TELECOM_46003)
                        || subscribeId.startsWith(CHINA_TELECOM_46005)
                        || subscribeId.startsWith(CHINA_TELECOM_46011)) {
                    Log.d(TAG, "中国电信");
                    return SIM_CT_ACCOUNT;
                } else if (subscribeId.startsWith("46020")) {
                    Log.d(TAG, "中国铁通");
                    return SIM_OTHER_OR_UNKOWN;
                }
            }
        } catch (Exception e) {
        }
        return SIM_OTHER_OR_UNKOWN;
    }

    /**
     * 是否同时连接手机wifi、打开数据流量
     */
    public static boolean isAllEnable(Context context) {
        // True only when the active network is Wi-Fi and the mobile-data switch is also on; the
        // switch check does not require mobile to be the active network.
        return isWiFiEnable(context) && isMobileEnableReflex(context);
    }

    /**
     * 是否连接手机wifi
     */
    public static boolean isWiFiEnable(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager == null) {
            return false;
        }

        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // Only an available active network of type TYPE_WIFI counts; with no active network the
        // result is false.
        if ((networkInfo != null) && networkInfo.isAvailable()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return true;
            }
        }

        return false;
    }

    /**
     * 通过反射读取移动数据开关是否打开
     */
    public static boolean isMobileEnableReflex(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Class<?> cmClass = ConnectivityManager.class;
            Class<?>[] argClasses = new Class[]{};
            // getDeclaredMethod looks only at methods declared on ConnectivityManager itself, and
            // setAccessible lets the hidden getMobileDataEnabled be called. The result reflects
            // the user's data switch, not whether mobile is the active network. Any reflective
            // failure prints a stack trace and returns false, which in turn makes isReadySim
            // return -1.
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled",
                    argClasses);
            method.setAccessible(true);
            Object ret = method.invoke(cm);
            return (Boolean) ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否插有可用的SIM卡
     */
    public static boolean hasSim(Context context) {
        // Both conditions must hold: a non-empty SIM operator code and SIM_STATE_READY. A locked
        // or absent SIM fails the state check even if an operator code is reported.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        Log.d(TAG, "hasSim operator：" + operator + "," + tm.getSimOperatorName() + "," + tm.getSimCountryIso());
        if (TextUtils.isEmpty(operator)) {
            return false;
        }

        int simState = tm.getSimState();
        Log.d(TAG, "simState：" + simState);
        if (TelephonyManager.SIM_STATE_READY != simState) {
            Log.d(TAG, "simState false");
            return false;
        }

        return true;
    }

    /**
     * 获得SIM的支持的GPRS类型
     *
     * @return Value                Note
     * NETWORK_TYPE_UNKNOWN        0        Current network is unknown
     * NETWORK_TYPE_GPRS           1        Current network is GPRS
     * NETWORK_TYPE_EDGE           2        Current network is EDGE
     * NETWORK_TYPE_UMTS           3        Current network is UMTS
     * NETWORK_TYPE_CDMA           4        Current network is CDMA: Either IS95A or IS95B
     * NETWORK_TYPE_EVDO_0         5        Current network is EVDO revision 0
     * NETWORK_TYPE_EVDO_A         6        Current network is EVDO revision A
     * NETWORK_TYPE_1xRTT          7        Current network is 1xRTT
     * NETWORK_TYPE_HSDPA          8        Current network is HSDPA
     * NETWORK_TYPE_HSUPA          9        Current network is HSUPA
     * NETWORK_TYPE_HSPA           10       Current network is HSPA
     */
    public static int getSimGprsState(Context context, int subId) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> cmClass = TelephonyManager.class;
            Class<?>[] argClasses = new Class[]{int.class};
            // Reflectively calls getDataNetworkType with the given subscription ID. A return of -1
            // marks a failed call and is distinct from 0, the platform's unknown network type.
            Method method = cmClass.getDeclaredMethod("getDataNetworkType", argClasses);
            method.setAccessible(true);
            Object ret = method.invoke(tm, subId);
            int networkType = (Integer) ret;
            return networkType;
        } catch (Exception e) {
            Log.d(TAG, "getSimGprsState e:" + e.toString());
        }
        return -1;
    }

    /**
     * 获得SIM的支持的GPRS类型
     *
     * @return Value                Note
     * NETWORK_TYPE_UNKNOWN        0        Current network is unknown
     * NETWORK_TYPE_GPRS           1        Current network is GPRS
     * NETWORK_TYPE_EDGE           2        Current network is EDGE
     * NETWORK_TYPE_UMTS           3        Current network is UMTS
     * NETWORK_TYPE_CDMA           4        Current network is CDMA: Either IS95A or IS95B
     * NETWORK_TYPE_EVDO_0         5        Current network is EVDO revision 0
     * NETWORK_TYPE_EVDO_A         6        Current network is EVDO revision A
     * NETWORK_TYPE_1xRTT          7        Current network is 1xRTT
     * NETWORK_TYPE_HSDPA          8        Current network is HSDPA
     * NETWORK_TYPE_HSUPA          9        Current network is HSUPA
     * NETWORK_TYPE_HSPA           10       Current network is HSPA
     */
    public static int getSimGprsState(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> cmClass = TelephonyManager.class;
            Class<?>[] argClasses = new Class[]{};
            // Same as the overload above but calls the no-argument getDataNetworkType, with -1
            // returned when the method can't be found or invoked.
            Method method = cmClass.getDeclaredMethod("getDataNetworkType", argClasses);
            method.setAccessible(true);
            Object ret = method.invoke(tm);
            int networkType = (Integer) ret;
            return networkType;
        } catch (Exception e) {
            Log.d(TAG, "getSimGprsState e:" + e.toString());
        }
        return -1;
    }


    /**
     * 根据网络连接状态判断是否连接到了移动数据网络
     */
    @Deprecated
    public static boolean isMobileEnable(Context context) {
        // Unlike isMobileEnableReflex, this checks whether the active, available network is
        // TYPE_MOBILE, so it returns false while Wi-Fi is active even with the data switch on.
        ConnectivityManager conManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.d(TAG, "isMobileEnable start:" + conManager);
        if (conManager == null) {
            return false;
        }

        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        Log.d(TAG, "isMobileEnable info:" + networkInfo);
        if ((networkInfo != null) && networkInfo.isAvailable()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return true;
            }
        }
        return false;
    }


    /**
     * 飞行模式开启/关闭
     */
    public static boolean isAirModeOn(Context context) {
        Log.d(TAG, "isAirModeOn START");
        if (context == null) {
            return false;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            // Airplane mode is read from Settings.System before API 17 and from Settings.Global
            // from 17 on. A missing value defaults to 0, meaning off, and any exception also
            // yields false.
            if (Build.VERSION.SDK_INT < 17) {
                return Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            }
            return Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
        } catch (Exception e) {
            Log.d(TAG, "isAirModeOn e:" + e.toString());
        }
        return false;
    }
}
