/*
 * Keeps process-wide static state about the user's bound cards and credit verification, and
 * refreshes it through two asynchronous tasks. requestBindCards fetches the card list, stores it
 * through setBindCards and setHasBindCards, then forwards the raw result to the caller.
 * queryStatus polls a status query until it settles, maps the outcome to a listener code of 0, 1
 * or 2, and on success starts a card-list reload in the background. The card list is guarded by
 * synchronizing on the list object itself, and getBindCards hands out a copy, so callers never
 * iterate the shared list.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.RequestCallback.ResponseCallback;
import com.qihoo.gamecenter.sdk.pay.bind.BindCard;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask;
import com.qihoo.gamecenter.sdk.pay.task.BindCardsTask.BindCardsResult;
import com.qihoo.gamecenter.sdk.pay.task.StatusQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.StatusQueryTask.StatusResult;
import com.qihoo.gamecenter.sdk.common.util.TraceLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 余额支付等相关配置信息
 */
public class CreditConfig {

    /**
     * Written by requestBindCards, by the reload inside queryStatus and by PayConfig.parseConfig.
     * Being public, it can also be assigned directly.
     */
    public static boolean hasBindCards = false;
    public static boolean creditVerified = false;

    @SuppressWarnings("unchecked")
    public static LinkedList<BindCard> bindCardList = new LinkedList<BindCard>();

    public static boolean isCreditVerified() {
        return creditVerified;
    }

    public static void setCreditVerified(boolean creditVerified) {
        CreditConfig.creditVerified = creditVerified;
    }

    /**
     * Resets only the card state; creditVerified keeps its value.
     */
    public static void clearCreditState() {
        hasBindCards = false;
        bindCardList.clear();
    }

    public static boolean hasBindCards() {
        return hasBindCards;
    }

    public static void setHasBindCards(boolean hasBindCards) {
        CreditConfig.hasBindCards = hasBindCards;
    }

    /**
     * Replaces the whole list under the lock. A null argument leaves the list empty, which is how
     * PayConfig.parseConfig clears it when no cards are present.
     */
    public static void setBindCards(List<BindCard> bindCards) {
        synchronized (CreditConfig.bindCardList) {
            CreditConfig.bindCardList.clear();
            if (bindCards != null) {
                CreditConfig.bindCardList.addAll(bindCards);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<BindCard> getBindCards() {
        ArrayList<BindCard> list = new ArrayList<BindCard>();
        synchronized (CreditConfig.bindCardList) {
            for (BindCard o : CreditConfig.bindCardList) {
                list.add(o);
            }
        }
        return list;
    }

    public static boolean hasMultipleBindCards() {
        return CreditConfig.bindCardList.size() > 1;
    }

    public static void requestBindCards(Context context, String qid,
                                        String verifyCode, String appid, final ResponseCallback callback) {
        TraceLog.info("CreditConfig", "@CreditConfig: Get bind cards!");
        new BindCardsTask(context, new ResponseCallback<BindCardsResult>() {
            public void onResult(int errCode, String errMsg, BindCardsResult result) {
                // Counts as success only when the transport code and the result's own error code
                // are both 0.
                boolean hasCards = (errCode == 0) && (result != null) && (result.getErrorCode() == 0);
                if (hasCards) {
                    // The list is replaced only on success. On failure the old list stays, but
                    // hasBindCards becomes false.
                    CreditConfig.setBindCards(result.getCards());
                }
                CreditConfig.setHasBindCards(hasCards);
                if (callback != null) {
                    // The caller gets the transport code and message unchanged, not the derived
                    // hasCards value.
                    callback.onResult(errCode, errMsg, result);
                }
            }
        }).execute(qid, verifyCode, appid);
    }

    /**
     * 状态查询结果回调
     */
    public interface ResultListener2 {
        void onResult(int code, String msg, StatusResult result);
    }

    public static void queryStatus(final Context context, final String qid, final String token, final String sign, final ResultListener2 listener) {
        // A single callback instance serves every query in the retry chain, so retryCount and mode
        // carry over from one query to the next.
        ResponseCallback callback = new ResponseCallback<StatusResult>() {

            private int retryCount = 0;
            private String mode = "0";

            @Override
            public void onResult(int errCode, String errMsg, StatusResult result) {
                retryCount++;
                TraceLog.info("CreditConfig", "onResult_retryCount" + retryCount);
                if (errCode == 0 && result != null) {
                    boolean bindSucc = result.isBound();
                    int statusCode = result.getStatusCode();
                    String statusText = result.getStatusText();

                    if (result.getErrorCode() == 0) {
                        switch (statusCode) {
                            case 0:
                                // Status 0 counts as success if the card is bound, or if
                                // multi-card refresh is enabled in PayConfig and more than one
                                // card is cached.
                                boolean success = bindSucc || (PayConfig.isShouldRefreshMultiBind() && CreditConfig.hasMultipleBindCards());
                                handleResult(success, 0, statusText, result);
                                break;
                            case 11:
                                //重试
                                if (retryCount < 5) {
                                    // Trace: query 1 is sent from the bottom of queryStatus with
                                    // mode "0". Results 1 to 3 each resend with mode "0". Result 4
                                    // sets mode to "1" and sends query 5. If result 5 is still 11,
                                    // retryCount is 5 and the listener gets code 2.
                                    if (retryCount == 4)
                                        mode = "1";
                                    new StatusQueryTask(context, this).execute(qid, token, mode); //发起查询请求
                                } else {
                                    handleResult(false, 2, statusText, result);
                                }
                                break;
                            case 22:
                                handleResult(bindSucc, 2, statusText, result);
                                break;
                            default:
                                handleResult(bindSucc, 1, statusText, result);
                                break;
                        }
                    } else {
                        handleResult(false, 2, statusText, result);
                    }
                } else {
                    handleResult(false, 2, errMsg, result);
                }
            }

            // On success, the card reload is started with the sign and "pay_reload" but is not
            // awaited. The listener is notified immediately with the same arguments as on failure,
            // so it may run before the card list changes.
            private void handleResult(boolean success, int errCode, String errMsg, StatusResult result) {
                if (success) {//请求绑卡列表
                    new BindCardsTask(context, new ResponseCallback<BindCardsResult>() {
                        public void onResult(int errCode, String errMsg, BindCardsResult result) {
                            boolean hasCards = (errCode == 0) && (result != null) && (result.getErrorCode() == 0);
                            if (hasCards) {
                                CreditConfig.setBindCards(result.getCards());
                            }
                            CreditConfig.setHasBindCards(hasCards);
                        }
                    }).execute(qid, sign, "pay_reload");
                    notifyListener(errCode, errMsg, result);
                } else {
                    notifyListener(errCode, errMsg, result);
                }
            }

            private void notifyListener(int code, String msg, StatusResult result) {
                if (listener != null) {
                    listener.onResult(code, msg, result);
                }
            }
        };
        // The first query always uses mode "0". Later modes are chosen inside the callback.
        new StatusQueryTask(context, callback).execute(qid, token, "0");
    }
}
