/*
 * Connects the BTGo SDK to the host's singleton YFYSDK. initSDK registers an activity-callback
 * adapter that forwards lifecycle events to BTGoSDK, and its onCreate starts the permission check
 * that ends in an init result. Login runs behind BTGo's privacy dialog, and each login or account
 * switch reaches the host as a JSON string holding userId and token. Pay parses the host's JSON
 * into a PayInfo, and role data from submitExtraData is cached so exit can hand it to BTGo. Every
 * BTGo call uses the inherited mContext, which is also passed to ActivityCompat as the requesting
 * Activity.
 */
package com.selvabex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brivivia.sdk.api.BTGoSDK;
import com.brivivia.sdk.api.OnLoginListener;
import com.brivivia.sdk.api.OnPayListener;
import com.brivivia.sdk.api.OnPrivacyListener;
import com.brivivia.sdk.api.PayInfo;
import com.brivivia.sdk.api.RoleInfo;
import com.google.gson.Gson;
import com.utils.android.library.log.LOG;
import com.selvabex.sdk.download.InstallUtils;
import com.selvabex.sdk.extra.SDKLog;
import com.selvabex.sdk.extra.SDkSimpleAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class KSDK extends SDkSimpleAdapter {
    /**
     * onRequestPermissionResult checks this request code so it only acts on the answer to its own
     * permission request.
     */
    private static final int PERMISSION_STORAGE_CODE = 10001;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static KSDK instance;


    public static KSDK getInstance() {
        if (instance == null) {
            instance = new KSDK();
        }
        return instance;
    }


    @Override
    public void initSDK(Activity activity) {
        // The callbacks are registered only after the superclass has handled the activity, so
        // nothing is forwarded to BTGo until initSDK has run.
        super.initSDK(activity);
        SDKLog.i("mContext = " + activity);
        initLifeCycle();
    }

    /**
     * If any of the three permissions is missing, all three are requested together and the answer
     * arrives later in onRequestPermissionResult. Only when all are already granted does init
     * report at once. For example, storage granted but phone state denied still takes the request
     * branch.
     */
    public void checkPermissions() {
        if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                            android.Manifest.permission.READ_PHONE_STATE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ) {
            }
            ActivityCompat.requestPermissions(mContext,
                    new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_PHONE_STATE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    PERMISSION_STORAGE_CODE);
        } else {
            init();
        }
    }

    @Override
    public void initLifeCycle() {
        try {
            // Most overrides call the adapter's own method first and then the matching BTGoSDK
            // method with mContext. The focus and configuration overrides only call super.
            YFYSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

                @Override
                public void onDestroy() {
                    super.onDestroy();
                    BTGoSDK.onDestroy(mContext);

                }

                @Override
                public void onPause() {
                    super.onPause();
                    BTGoSDK.onPause(mContext);

                }

                @Override
                public void onNewIntent(Intent intent) {
                    super.onNewIntent(intent);
                    BTGoSDK.onNewIntent(mContext, intent);
                }

                @Override
                public void onRestart() {
                    super.onRestart();
                    BTGoSDK.onRestart(mContext);

                }

                @Override
                public void onStart() {
                    super.onStart();
                    BTGoSDK.onStart(mContext);
                }

                @Override
                public void onResume() {
                    super.onResume();
                    BTGoSDK.onResume(mContext);

                }


                @Override
                public void onStop() {
                    super.onStop();
                    BTGoSDK.onStop(mContext);

                }

                @Override
                public void onCreate() {
                    super.onCreate();
                    BTGoSDK.onCreate(mContext);
                    // The init result is reported from here either at once or after the user
                    // answers the permission dialog.
                    checkPermissions();
                }

                @Override
                public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                    super.onRequestPermissionResult(requestCode, permissions, grantResults);
                    SDKLog.i("requestCode " + requestCode);
                    if (requestCode == PERMISSION_STORAGE_CODE) {
                        // The array must have exactly three entries, all granted, for init to run.
                        // Any denial, or an array of another length, reports 54 to the host
                        // instead.
                        if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                                && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                            KSDK.this.init();
                        } else {
                            YFYSDK.getInstance().onResult(54, "权限未获取");

                        }
                    }
                }

                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    BTGoSDK.onActivityResult(mContext, requestCode, resultCode, data);
                }

                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    super.onWindowFocusChanged(hasFocus);
                }

                @Override
                public void onBackPressed() {
                    super.onBackPressed();
                    // A back press also runs exit, which gives BTGo the cached role or an empty
                    // RoleInfo.
                    BTGoSDK.onBackPressed(mContext);
                    KSDK.this.exit();
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    super.onConfigurationChanged(newConfig);
                }
            });
        } catch (Exception e) {
            // If registration throws, only a log line remains: no lifecycle forwarding or
            // permission check takes place.
            SDKLog.i("Exception " + e.getMessage());
        }
    }

    protected void init() {
        SDKLog.i("init");
        // Reached either from checkPermissions or from a fully granted permission result.
        YFYSDK.getInstance().onResult(53, "初始化成功");
    }

    @Override
    public void login() {
        super.login();
        // BTGo login starts only after the user agrees to the privacy dialog. Disagreeing exits
        // the app through InstallUtils. Login outcomes arrive in mOnLoginListener.
        BTGoSDK.showPrivacyDialog(mContext, new OnPrivacyListener() {
            @Override
            public void onAgree() {
                BTGoSDK.login(mContext, mOnLoginListener);

            }

            @Override
            public void onDisAgree() {
                InstallUtils.appExit(mContext);
            }
        });
    }

    @Override
    public void switchLogin() {
        super.switchLogin();
        // The host is told of the logout before login reopens, so its old session is cleared
        // before the new login result comes back.
        YFYSDK.getInstance().onLogout();
        login();
    }

    @Override
    public void logout() {
        super.logout();
        // Logout is handled as an account switch: the host gets a logout and then the privacy
        // dialog and login run again.
        switchLogin();
    }

    @Override
    public void exit() {
        super.exit();
        // roleInfo stays null until submit first runs, so an empty RoleInfo is passed instead.
        BTGoSDK.exitSdk(mContext, roleInfo == null ? new RoleInfo() : roleInfo);
    }

    @Override
    public boolean pay(PayParams payParams) {
        // When the superclass accepts the params, the host's result string is parsed as JSON. A
        // parse error and a rejected pay both report 11 with an empty message.
        if (super.pay(payParams)) {
            try {
                String result = payParams.getYfyResult();
                LOG.i("result " + result);
                actionPay(new JSONObject(result));
            } catch (JSONException e) {
                e.printStackTrace();
                SDKLog.i("" + e.getMessage());
                YFYSDK.getInstance().onResult(11, "");
            }
        } else {
            YFYSDK.getInstance().onResult(11, "");
        }
        return false;
    }

    /**
     * Missing keys don't throw, because optInt gives 0 and optString gives an empty string. For
     * example, {"money":600,"orderId":"A1"} yields money 600, buyNum 0, orderId A1 and empty role,
     * server and ext fields. Only an exception while building PayInfo or calling BTGo pay reports
     * 11.
     */
    private void actionPay(JSONObject result) {
        try {
            PayInfo payInfo = new PayInfo();
            payInfo.setMoney(result.optInt("money"));
            payInfo.setBuyNum(result.optInt("buyNum"));
            payInfo.setOrderId(result.optString("orderId"));
            payInfo.setRoleId(result.optString("roleId"));
            payInfo.setRoleName(result.optString("roleName"));
            payInfo.setRoleLevel(result.optString("roleLevel"));
            payInfo.setServerId(result.optString("serverId"));
            payInfo.setServerName(result.optString("serverName"));
            payInfo.setExt(result.optString("ext"));
            BTGoSDK.pay(mContext, payInfo, mOnPayListener);
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.i("" + e.getMessage());
            YFYSDK.getInstance().onResult(11, "");
        }
    }

    @Override
    public void submitExtraData(UserExtraData extraData) {
        super.submitExtraData(extraData);
        // A null extraData is logged and ignored, and any earlier roleInfo stays cached.
        if (extraData == null) {
            SDKLog.i("SDK submitExtraData extraData is null");
            return;
        }
        SDKLog.i("SDK submitExtraData roleData = " + new Gson().toJson(extraData));
        try {
            submit(extraData);

        } catch (Exception ex) {
            SDKLog.i("SDK submitExtraData " + ex.getMessage());
        }
    }

    private void submit(UserExtraData data) {
        try {
            // roleInfo is replaced before the report, so exit sees the newest role even if
            // reportRoleInfo throws. The server id is turned into its string form by
            // concatenation.
            roleInfo = new RoleInfo();
            roleInfo.setRoleId(data.getRoleID());
            roleInfo.setRoleName(data.getRoleName());
            roleInfo.setRoleLevel(data.getRoleLevel());
            roleInfo.setServerId("" + data.getServerID());
            roleInfo.setServerName(data.getServerName());
            BTGoSDK.reportRoleInfo(roleInfo);
        } catch (Exception ex) {
            SDKLog.i("SDK submit " + ex.getMessage());
        }
    }

    @Override
    public void realNameRegister() {
        super.realNameRegister();
    }

    @Override
    public void queryAntiAddiction() {
        super.queryAntiAddiction();
    }

    /**
     * On success BTGo's float view is shown and the host gets {"userId":uid,"token":token}. If
     * building the JSON fails, the host gets 5 with the exception message.
     */
    private OnLoginListener mOnLoginListener = new OnLoginListener() {
        @Override
        public void onLoginSuccess(String uid, String token) {
            BTGoSDK.showFloatView(mContext);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", uid);
                jsonObject.put("token", token);
                String loginData = jsonObject.toString();
                LOG.i("onLoginSucceed res = " + loginData);
                YFYSDK.getInstance().onLoginResult(loginData);
            } catch (Exception e) {
                LOG.i("onLoginSucceed e = " + e.getMessage());
                YFYSDK.getInstance().onResult(5, e.getMessage());
            }
        }

        @Override
        public void onLogout() {
            // A logout raised inside BTGo goes to the host the same way a switchLogin does.
            YFYSDK.getInstance().onLogout();
            LOG.i("onLogout ");
        }

        @Override
        public void onSwitchAccount(String uid, String token) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", uid);
                jsonObject.put("token", token);
                String loginData = jsonObject.toString();
                LOG.i("onLoginSucceed res = " + loginData);
                YFYSDK.getInstance().onLoginResult(loginData);
            } catch (Exception e) {
                LOG.i("onLoginSucceed e = " + e.getMessage());
                YFYSDK.getInstance().onResult(5, e.getMessage());
            }
        }
    };

    /**
     * Holds the role last built by submit and is read by exit.
     */
    private RoleInfo roleInfo;

    /**
     * Success, failure and cancel all report code 10 to the host and differ only in the message
     * text.
     */
    private OnPayListener mOnPayListener = new OnPayListener() {

        @Override
        public void onPaySuccess(String orderId) {
            Log.d("btgosdk", "支付成功(订单号=" + orderId + ")");
            YFYSDK.getInstance().onResult(10, "支付成功");
        }

        @Override
        public void onPayFailed(String errorMsg) {
            Log.d("btgosdk", "支付失败, errorMsg=" + errorMsg);
            YFYSDK.getInstance().onResult(10, "支付失败");
        }

        @Override
        public void onPayCancel() {
            Log.d("btgosdk", "支付取消");
            YFYSDK.getInstance().onResult(10, "支付取消");
        }
    };

}
