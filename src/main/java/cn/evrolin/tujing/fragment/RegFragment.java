/*
 * Registers a new account from a phone number, an SMS code and a password. Requesting a code posts
 * to the SMS endpoint. A "0" reply starts a background thread that sends one message per second to
 * the handler, which shows the remaining seconds on the send button and restores its label at the
 * end. While the label differs from that text, further taps only show a toast. The register button
 * validates the three annotated fields, then posts them. A "0" reply saves the token, user id and
 * phone to shared preferences, flags the app as logged in and finishes the host activity.
 */
package cn.evrolin.tujing.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.app.LoginActivity;
import cn.evrolin.tujing.app.MyApplication;
import cn.evrolin.tujing.bean.BaseDataBean;
import cn.evrolin.tujing.callback.BaseCallBack;
import cn.evrolin.tujing.utils.SharePrefenceUtils;
import cn.evrolin.tujing.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Digits;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

public class RegFragment extends Fragment implements Validator.ValidationListener {
    private static final String TAG = "==RegFragment";
    /**
     * Sent as temp_id on every SMS request from this screen; the password-reset screen uses the
     * same value.
     */
    private static final String REG_SMS_TEMPLATEID = "78679";
    private Button sendMsg, doReg;
    SharePrefenceUtils share;

    @NotEmpty(message = "请输入手机号")
    @Order(1)
    private EditText phone;

    @Digits(integer = 6, message = "验证码必须是6位数字")
    @Length(min = 6, max = 6, message = "验证码必须是6位数字")
    @Order(2)
    private EditText valicode;

    /**
     * Must be 6 to 18 characters with both letters and digits; "pass12" passes, "password" fails.
     */
    @Length(min = 6, max = 18, message = "密码长度在6-18位之间")
    @Order(3)
    @Password(message = "密码必须同时包含数字和字母", scheme = Password.Scheme.ALPHA_NUMERIC)
    private EditText passwd;

    Validator validator;

    /**
     * Filled only by the three-argument constructor; null when the framework rebuilt the fragment
     * with the empty constructor, which the success callback guards against.
     */
    private LoginActivity login;
    private MyApplication app;
    private Activity activity;

    @SuppressLint("ValidFragment")
    public RegFragment(LoginActivity login, MyApplication app,
                       Activity activity) {
        this.login = login;
        this.app = app;
        this.activity = activity;

    }

    /**
     * Framework entry point for recreation; onCreateView then restores activity and app, but login
     * stays null.
     */
    public RegFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.reg_fragment, container, false);
        // 系统重建时只调用无参构造，从所在的页面取回
        activity = getActivity();
        // Requires the application to be a MyApplication, since its logined flag and
        // finishActivity are used after registration.
        app = (MyApplication) activity.getApplication();
        phone = (EditText) view.findViewById(R.id.username);
        passwd = (EditText) view.findViewById(R.id.password);
        valicode = (EditText) view.findViewById(R.id.valicode);
        sendMsg = (Button) view.findViewById(R.id.action_sendmsg);
        doReg = (Button) view.findViewById(R.id.do_reg);

        // The validator works from this fragment's field annotations, and this fragment receives
        // its success and failure callbacks.
        validator = new Validator(this);
        validator.setValidationListener(this);
        sendMsg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button shows exactly this text only before a countdown starts or after it
                // finishes, because the handler replaces it with "重发(Ns)" each second and restores
                // it at the end. Comparing the label therefore blocks a second code request while
                // a countdown is running.
                if (sendMsg.getText().toString().equals("发送验证码")) {
                    OkHttpUtils
                            .post()
                            .url("https://project.example/plugins/api/common/sendsms")
                            .addParams("phone", phone.getText().toString())
                            .addParams("temp_id", REG_SMS_TEMPLATEID)
                            .build()
                            .execute(new BaseCallBack<BaseDataBean>() {

                                @Override
                                public void onError(Call call, Exception e) {
                                    ToastUtil.showToast(activity, "验证码发送失败");

                                }

                                @Override
                                public void onResponse(BaseDataBean bean) {
                                    Log.i(TAG, "验证码发送结果：" + bean.toString());
                                    // Only code "0" starts the countdown; otherwise the server's
                                    // message is shown and the label stays as is, so another tap
                                    // retries.
                                    if (bean.code.equals("0")) {
                                        // 60-second resend countdown
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Each pass sleeps one second and then increments i:
                                                // passes 1 to 60 send 59 down to 0 as obj, and pass
                                                // 61 sets what to 1 so the handler resets the label
                                                // and the thread exits.
                                                int i = 0;
                                                while (true) {
                                                    i++;
                                                    try {
                                                        Thread.sleep(1000);
                                                        Message msg = handler.obtainMessage();
                                                        msg.obj = 60 - i;
                                                        if (i > 60) {
                                                            msg.what = 1;
                                                            handler.sendMessage(msg);
                                                            break;
                                                        }
                                                        handler.sendMessage(msg);
                                                    } catch (Exception e) {
                                                        // Any exception pushes i to 60, so the following
                                                        // pass reaches 61 and finishes the countdown with a
                                                        // label reset.
                                                        i = 60;
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).start();
                                    } else
                                        ToastUtil.showToast(activity, bean.message);
                                }
                            });
                } else {
                    ToastUtil.showToast(activity, "验证码已经发送");
                }
            }
        });
        doReg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Field checks only; registration is posted from onValidationSucceeded.
                validator.validate();

            }

        });

        return view;
    }


    /**
     * The no-argument Handler constructor binds this to the looper of the thread that creates the
     * fragment, so label changes run there rather than on the countdown thread. what 1 means the
     * countdown is done; otherwise obj holds the seconds left.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                sendMsg.setText("发送验证码");
            } else {
                String tips = "重发(%ds)";
                // obj 30 renders as "重发(30s)".
                sendMsg.setText(String.format(tips, msg.obj));
            }
        }
    };

    /**
     * Posts the phone, the SMS code and the password to the register endpoint once every annotated
     * field is valid.
     */
    @Override
    public void onValidationSucceeded() {
        // 认证通过
        OkHttpUtils.post()
                .url("https://project.example/plugins/api/user/register")
                .addParams("phone", phone.getText().toString())
                .addParams("code", valicode.getText().toString())
                .addParams("passwd", passwd.getText().toString())
                .build()
                .execute(new BaseCallBack<BaseDataBean>() {

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showToast(activity, "注册失败");
                    }

                    @Override
                    public void onResponse(BaseDataBean bean) {
                        Log.i(TAG, "注册结果：" + bean.toString());
                        if (bean.code.equals("0")) {
                            // The response data is read as a flat JSON object of strings; its
                            // token and user_id entries become the stored session.
                            LinkedHashMap<String, String> jsonMap = JSON.parseObject(
                                    bean.data,
                                    new TypeReference<LinkedHashMap<String, String>>() {
                                    });
                            // Writes the session keys: token, the entered phone as username, an
                            // empty usericon and the returned userid.
                            share = SharePrefenceUtils.getUtils();
                            share.write("token", jsonMap.get("token"));
                            share.write("username", phone.getText().toString());
                            share.write("usericon", "");
                            share.write("userid", jsonMap.get("user_id"));
                            ToastUtil.showToast(activity, "注册成功");
                            // Notifies the host only when it was passed in through the
                            // constructor, then flags the app as logged in and closes the host
                            // activity.
                            if (login != null) login.signupListener.onBasicLogined();
                            app.logined = true;
                            app.finishActivity(activity);
                        } else
                            ToastUtil.showToast(activity, bean.message);
                    }

                });

    }

    /**
     * Shows one toast per invalid field, each combining every message of the rules that field
     * broke.
     */
    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // 认证失败
        System.out.println(errors);
        for (ValidationError error : errors) {
            error.getView();
            String message = error.getCollatedErrorMessage(activity);
            ToastUtil.showToast(activity, message);
        }
    }

}
