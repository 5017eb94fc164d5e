/*
 * Binds a pen, identified by the mac and name passed in the launching intent, to a phone number
 * checked by SMS code. The get-code button posts the number to an SMS endpoint and, on a "200"
 * reply, starts a one-second countdown runnable that keeps the button locked for about a minute.
 * Submit posts the number and typed code to an identify endpoint, and on "200" hands the number to
 * BlueCommand.sendresponsephone. The final bind outcome arrives later as an
 * ACTION_SEND_RESPON_STATUS broadcast, whose status byte decides between saving the pen record
 * with result 1 and disconnecting.
 */
package com.dalrilor.bibinotes.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrilor.bibinotes.R;
import com.dalrilor.bibinotes.common.AppManager;
import com.dalrilor.bibinotes.common.BlueCommand;
import com.dalrilor.bibinotes.common.Constants;
import com.dalrilor.bibinotes.common.DebugUtil;
import com.dalrilor.bibinotes.common.ToastUtil;
import com.dalrilor.bibinotes.common.Util;
import com.dalrilor.bibinotes.httputil.PostCallback;
import com.dalrilor.bibinotes.httputil.PostRequestUtil;
import com.dalrilor.bibinotes.model.Pen;
import com.google.gson.JsonObject;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    Button btn_submit, btn_add;
    TextView btn_msg;
    EditText edt_phone, edt_msg;
    /**
     * Countdown value shared by the runnable and the get-code success path. Only the runnable's
     * else branch resets it to 60.
     */
    private int time = 60;
    /**
     * mac and name come from the intent extras; phone is set only by a validated submit and is
     * what insertdata saves.
     */
    String mac, name, phone = "";
    String autocode = "";

    /**
     * Created with the activity using the no-arg constructor, so it runs on the looper of the
     * constructing thread, which lets the runnable update btn_msg directly.
     */
    final Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace from 60: shows "60s" and drops to 59, then continues each second down to "0s",
            // leaving -1. The next tick takes the else branch, restores 60 and re-enables the
            // button. That makes 62 ticks in all.
            if (time >= 0) {
                // handler自带方法实现定时器
                btn_msg.setText(time + "s");
                time--;
                // Reposting itself turns the one-shot runnable into a repeating 1 s tick. The
                // button is re-locked on every tick.
                handler.postDelayed(this, 1000);
                btn_msg.setClickable(false);
            } else {
                time = 60;
                btn_msg.setText("获取验证码");
                btn_msg.setClickable(true);
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);
        // 添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_msg = (TextView) findViewById(R.id.btn_msg);

        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_msg = (EditText) findViewById(R.id.edt_msg);

        // The launcher must supply extras holding "mac" and "name"; insertdata writes them once
        // binding succeeds.
        mac = Util.getStrbyobj(getIntent().getExtras().get("mac"));
        name = Util.getStrbyobj(getIntent().getExtras().get("name"));

        btn_submit.setOnClickListener(this);
        btn_msg.setOnClickListener(this);
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    private IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // The only action handled; it has to match the action string used by whatever broadcasts
        // the bind status.
        intentFilter.addAction("ACTION_SEND_RESPON_STATUS");
        return intentFilter;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_msg:
                // Only leading and trailing spaces are trimmed, so "138 0000 0000" keeps its inner
                // spaces, has 13 characters, and fails the exact-11 length check.
                final String phone1 = edt_phone.getText().toString().trim();
                autocode = "";

                if (Util.isStringNull(phone1)) {
                    ToastUtil.show(this, "请输入手机号");
                    return;
                }

                if (phone1.length() != 11) {
                    ToastUtil.show(this, "请输入正确的手机号");
                    return;
                }

                JsonObject obj = new JsonObject();
                // Carries the same fixed penMAC, country and type values as the submit request;
                // only phoneNum varies.
                obj.addProperty("penMAC", "2222");
                obj.addProperty("country", "CH");
                obj.addProperty("phoneNum", phone1);
                obj.addProperty("type", 0);

                try {
                    PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_MobilePhoneSMA, obj, new PostCallback() {

                        @Override
                        public void onSuccess(JsonObject response) { runOnUiThread(() -> {
                            String code = Util.getStrbyobj(response.get("code"));
                            if (code.equals("200")) {
                                // Removing before posting keeps a repeated success from running
                                // two countdowns at once, which would decrement time twice a
                                // second.
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 1000);
                                showToast("验证码发送成功 ");


                            } else if (code.equals("201")) {
                                // "201" is the too-frequent reply. Like every non-200 reply, it
                                // stops any countdown and re-enables the button so the user can
                                // retry.
                                showToast("验证码发送过于频繁，请稍后重试 ");
                                btn_msg.setText("获取验证码");
                                btn_msg.setClickable(true);
                                if (handler != null) {
                                    handler.removeCallbacks(runnable);
                                }
                            } else {
                                showToast("验证码发送失败");
                                btn_msg.setText("获取验证码");
                                btn_msg.setClickable(true);
                                if (handler != null) {
                                    handler.removeCallbacks(runnable);
                                }
                            }

                        }); }

                        @Override
                        public void onError(JsonObject response) { runOnUiThread(() -> {
                            // A transport failure resets the button the same way a rejected
                            // request does.
                            btn_msg.setText("获取验证码");
                            btn_msg.setClickable(true);
                            if (handler != null) {
                                handler.removeCallbacks(runnable);
                            }
                            showToast("验证码发送失败");
                        }); }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.btn_submit:
                final String phone2 = edt_phone.getText().toString().trim();
                // This local shadows the autocode field; the value sent is whatever is typed in
                // the code box.
                final String autocode = edt_msg.getText().toString().trim();

                if (Util.isStringNull(phone2)) {
                    ToastUtil.show(this, "请输入手机号");
                    return;
                }

                if (phone2.length() != 11) {
                    ToastUtil.show(this, "请输入正确的手机号");
                    return;
                }

                if (Util.isStringNull(autocode)) {
                    ToastUtil.show(this, "请输入验证码");
                    return;
                }


                // Stored before the request so that insertdata, run from the broadcast receiver,
                // saves the number that was just submitted.
                phone = phone2;
                JsonObject obj2 = new JsonObject();
                obj2.addProperty("penMAC", "2222");
                obj2.addProperty("country", "CH");
                obj2.addProperty("phoneNum", phone2);
                obj2.addProperty("autocode", autocode);
                obj2.addProperty("type", 0);
                try {

                    PostRequestUtil.postAsyncJsonobj(PostRequestUtil.api_MobilePhoneIdentify, obj2, new PostCallback() {

                        @Override
                        public void onSuccess(JsonObject response) {
                            // Not wrapped in runOnUiThread; showToast posts to the UI thread
                            // itself, so it works from this callback.
                            String code = Util.getStrbyobj(response.get("code"));
                            if (code.equals("200")) {
                                // "200" here only confirms the code. Binding success or failure is
                                // reported afterwards through mGattUpdateReceiver.
                                BlueCommand.sendresponsephone(BindPhoneActivity.this, phone2);
                                showToast("验证码认证成功 ");
                            } else {
                                // On rejection the server's own msg text is shown rather than a
                                // fixed message.
                                String msg = Util.getStrbyobj(response.get("msg"));
                                showToast(msg);
                            }
                        }

                        @Override
                        public void onError(JsonObject response) {
                            DebugUtil.showInfo("sendresponsephone ", "printHexString sendresponsephone 77 ");
                            showToast("验证码认证失败");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the runnable doesn't touch views after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        unregisterReceiver(mGattUpdateReceiver);
    }

    public void insertdata() {
        Pen.insertOrUpdateData(mac, name, phone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 1 and 2 from a started activity are passed to this activity's caller before
        // closing. Any other code leaves this screen open.
        switch (resultCode) {
            case 1:
                setResult(1);
                finish();
                break;
            case 2:
                setResult(2);
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts to the UI thread, so network callbacks can call it from any thread.
     */
    public void showToast(String text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_LONG).show());


    }


    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("ACTION_SEND_RESPON_STATUS".equals(action)) {
                Bundle bundle = intent.getExtras();
                // A missing extras bundle or any status byte other than the bind-success constant
                // falls through to the failure branch.
                if (bundle != null && bundle.getByte("status") == Constants.BLUETOOTH_RESPON_BIND_SUCESS) {
                    ToastUtil.show(BindPhoneActivity.this, "绑定成功");
                    // The pen record is saved and the time sent before setResult(1), so the caller
                    // sees result 1 only after both steps have run.
                    insertdata();

                    BlueCommand.sendTime(BindPhoneActivity.this, 0);// 发送时间戳

                    BindPhoneActivity.this.setResult(1);
                    finish();

                } else {
                    ToastUtil.show(BindPhoneActivity.this, "绑定失败");
                    // The failure path disconnects and finishes without calling setResult, so the
                    // caller receives the default cancelled result.
                    BlueCommand.disconnect(BindPhoneActivity.this);
                    finish();
                }
            }
        }
    };

}
