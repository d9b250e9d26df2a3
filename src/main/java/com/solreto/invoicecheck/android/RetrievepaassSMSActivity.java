/*
 * Resets a forgotten password over SMS in two steps: a code is sent to the phone number, the
 * number and code are verified, and then a new password is submitted. All three server calls run
 * through the one Task class, picked by an action string "1", "2" or "3" in its first parameter.
 * The right title button drives the steps: while the "top" layout is visible it verifies the code,
 * and after verification it shows the "bottom" password fields and reads "提交". The TimeCount timer
 * keeps the send-code checkbox locked for 60 seconds after a successful send.
 */
package com.solreto.invoicecheck.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iteam.android.ui.ActivityUtil;
import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

public class RetrievepaassSMSActivity extends BaseActivity {

    /**
     * Started only after a successful send and cancelled in onDestroy.
     */
    private TimeCount time;
    /**
     * A CheckBox used as the send-code button: checked means a code was sent or is being sent, and
     * it is unchecked again on an invalid number or any failed request so it can be pressed again.
     */
    CheckBox security_btn;
    private ProgressDialogUtil pgd;
    UUserService service = UUserService.getService();
    private EditText mobile;
    private EditText kaptcha;
    private EditText password;
    private EditText confirm_password;
    /**
     * Holds the latest request; a new Task is built for every request because an AsyncTask
     * instance can execute only once.
     */
    Task task;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setView(R.layout.activity_retrievepaass_sms);
        setTitleBar("找回密码", R.drawable.top_fh_selector, "",
                R.drawable.top_right_selector, "下一步");
        init();
        setListener();
    }

    private void init() {
        pgd = new ProgressDialogUtil(this, "正在提交......");
        mobile = (EditText) findViewById(R.id.mobile);
        kaptcha = (EditText) findViewById(R.id.kaptcha);
        password = (EditText) findViewById(R.id.password);
        confirm_password = (EditText) findViewById(R.id.confirm_password);
        security_btn = (CheckBox) findViewById(R.id.security_btn);
        // 60000 ms total with a tick every 1000 ms, so the label counts down from about 59
        // seconds.
        time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

    }

    private void setListener() {
        security_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The click has already toggled the box, so isChecked is true only when the user
                // has just checked it; a press that unchecks it sends nothing.
                if (security_btn.isChecked()) {
                    if (StringUtil.hasText(ActivityUtil.EditString(mobile)) && isMobileNO(ActivityUtil.EditString(mobile))) {
                        pgd.setMsg("正在发送......");
                        pgd.show();
                        task = new Task();
                        // Action "1" carries no number: doInBackground reads the mobile field
                        // itself when it runs.
                        task.execute("1");
                    } else {
                        security_btn.setChecked(false);
                        toast("请输入有效的手机号码");
                    }
                }
            }
        });

    }

    /**
     * Accepts any 11-character string that starts with "1": "13800000000" passes, while
     * "1380000000" (10 characters) and "23800000000" fail.
     */
    private boolean isMobileNO(String mobile) {
        if (mobile.startsWith("1") && mobile.length() == 11)
            return true;

        return false;
    }

    @Override
    protected void HandleTitleBarEvent(int btnID) {
        if (btnID == 0) {// 返回按钮的处理
            finish();
        } else if (btnID == 1) {// 右边按钮的处理
            Button b = bl.getRightButton();
            LinearLayout top = (LinearLayout) findViewById(R.id.top);
            // A visible top layout means the code has not yet been verified; the bottom password
            // step comes after verification succeeds.
            if (top.getVisibility() == View.VISIBLE) {
                // The length is checked here first, so a wrong length and a failed
                // LoginActivity.isMobileNO check give different messages.
                if (StringUtil.hasText(ActivityUtil.EditString(mobile)) && ActivityUtil.EditString(mobile).length() == 11) {
                    if (!LoginActivity.isMobileNO(ActivityUtil.EditString(mobile))) {
                        toast("请输入有效的手机号码");
                        mobile.requestFocus();
                        return;
                    }
                } else {
                    toast("请输入正确的手机号码");
                    mobile.requestFocus();
                    return;
                }
                if (!StringUtil.hasText(ActivityUtil.EditString(kaptcha))) {
                    toast("请输入短信验证码");
                    kaptcha.requestFocus();
                    return;
                }
                if (isNetworkAvailable()) {
                    pgd.setMsg("正在验证......");
                    pgd.show();
                    task = new Task();
                    // Parameters are action, mobile and code, read by doInBackground as params[1]
                    // and params[2].
                    task.execute("2", ActivityUtil.EditString(mobile), ActivityUtil.EditString(kaptcha));
                } else {
                    toast("网络不给力");
                }
            } else if (b.getText().toString().equals("提交")) {
                if (!StringUtil.hasText(ActivityUtil.EditString(password))) {
                    toast("请输新密码");
                    password.requestFocus();
                    return;
                } else if (ActivityUtil.EditString(password).length() < 6) {
                    toast("密码长度不能小于6位？");
                    password.requestFocus();
                    return;
                }
                if (!StringUtil.hasText(ActivityUtil.EditString(confirm_password))) {
                    toast("请再次输入新密码");
                    confirm_password.requestFocus();
                    return;
                } else if (!ActivityUtil.EditString(password).equals(ActivityUtil.EditString(confirm_password))) {
                    toast("两次密码输入不一致");
                    confirm_password.requestFocus();
                    return;
                }
                hideKeyboard();
                if (isNetworkAvailable()) {
                    pgd.setMsg("正在提交......");
                    pgd.show();
                    task = new Task();
                    // The order mobile, password, code must match the params[1..3] order passed to
                    // updatePassword_SMS.
                    task.execute("3", ActivityUtil.EditString(mobile), ActivityUtil.EditString(password), ActivityUtil.EditString(kaptcha));
                } else {
                    toast("网络不给力");
                }
            } else {
                finish();
            }
        }
    }

    private class Task extends AsyncTask<String, String, Result> {

        @Override
        protected com.solreto.invoicecheck.model.Result doInBackground(
                String... params) {
            Result r = null;
            int action = Integer.parseInt(params[0]);
            switch (action) {
                case 1:
                    r = service.sendSm(ActivityUtil
                            .EditString(mobile), InterFace.SEND_SM_TYPE.RESET_PASSWROD);
                    break;
                case 2:
                    r = service.verify_mobileAndKaptcha(params[1], params[2]);
                    break;
                case 3:
                    r = service.updatePassword_SMS(params[1], params[2],
                            params[3]);
                    break;

            }
            // Writes the action number into the result so onPostExecute can branch on getState(),
            // while isState() is read as the success flag.
            r.setState(action);
            return r;
        }

        @Override
        protected void onPostExecute(Result result) {
            pgd.hide();
            if (result.isState()) {
                switch (result.getState()) {
                    case 1:
                        // The countdown starts only once the server accepts the send, so a failed
                        // send leaves the button usable at once.
                        time.start();
                        toast("发送成功");
                        break;
                    case 2:
                        bl.getRightButton().setText("提交");
                        ((LinearLayout) findViewById(R.id.top)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.bottom)).setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        // After success the button text is neither "提交" nor a case with top
                        // visible, so the next right-button press finishes the activity.
                        bl.getRightButton().setText("登	录");
                        password.setEnabled(false);
                        confirm_password.setEnabled(false);
                        toast("修改密码成功");
                        break;
                }
            } else {
                // Runs for a failure in any of the three actions, which also unlocks the send-code
                // button.
                security_btn.setChecked(false);
                toast(result.getInfo());
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops further ticks from updating the checkbox once the activity is gone.
        time.cancel();
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            security_btn.setText("重新验证");
            security_btn.setClickable(true);
            security_btn.setChecked(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick keeps the box checked and unclickable; the seconds use integer division,
            // so 45300 ms left shows "45秒后重新发送".
            security_btn.setClickable(false);
            security_btn.setText(new StringBuffer().append(millisUntilFinished / 1000).append("秒后重新发送"));
            security_btn.setChecked(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes, then still passes the key to the base class.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
