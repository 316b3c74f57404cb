/*
 * Signs a user in with a phone number and a password. The login button runs Saripaar validation
 * over the two annotated fields, and on success the credentials are posted to the login endpoint.
 * A "0" response stores the returned token and user id, together with the phone, in shared
 * preferences. It then sets the application's logged-in flag, notifies the host LoginActivity when
 * one was passed in, and finishes the host activity. Any other response code, or a network error,
 * only shows a toast.
 */
package cn.evrolin.tujing.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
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
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Order;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

public class LoginFragment extends Fragment implements Validator.ValidationListener {
	private static final String TAG = "==LoginFragment";
	private Button doLogin;
	SharePrefenceUtils share;

	@NotEmpty(message = "请输入手机号")
	@Order(1)
	private EditText username;

	/**
	 * Accepted only at 6 to 18 characters mixing letters and digits, the same rule the
	 * registration and reset screens apply.
	 */
	@Length(min = 6, max = 18, message = "密码长度在6-18位之间")
	@Order(2)
	@Password(message = "密码必须同时包含数字和字母", scheme = Password.Scheme.ALPHA_NUMERIC)
	private EditText pass;

	private Validator validator;

	/**
	 * Set only by the three-argument constructor; it stays null after system recreation, hence the
	 * null check before the listener call.
	 */
	private LoginActivity login;
	private MyApplication app;
	private Activity activity;

	@SuppressLint("ValidFragment")
	public LoginFragment(LoginActivity login, MyApplication app,
			Activity activity) {
		this.login = login;
		this.app = app;
		this.activity = activity;
	}

	public LoginFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_fragment, container, false);
		// 系统重建时只调用无参构造，从所在的页面取回
		activity = getActivity();
		app = (MyApplication) activity.getApplication();
		username = (EditText) view.findViewById(R.id.username);
		pass = (EditText) view.findViewById(R.id.password);
		doLogin = (Button) view.findViewById(R.id.action_dologin);
		validator = new Validator(this);
		validator.setValidationListener(this);
		doLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The request is sent only from onValidationSucceeded, so both field rules must
				// pass first.
				validator.validate();

			}

		});

		return view;
	}

	@Override
	public void onValidationSucceeded() {
		// 认证通过

		final String phone = username.getText().toString();
		final String passwd = pass.getText().toString();

		OkHttpUtils.post().url("https://project.example/plugins/api/user/login")
				.addParams("phone", phone).addParams("passwd", passwd).build()
				.execute(new BaseCallBack<BaseDataBean>() {

					@Override
					public void onError(Call call, Exception e) {
						ToastUtil.showToast(activity, "登录失败");
					}

					@Override
					public void onResponse(BaseDataBean bean) {
						Log.i(TAG, "登录结果：" + bean.toString());
						if (bean.code.equals("0")) {
							// data is expected to be a flat JSON object of strings; its token and
							// user_id entries are written to preferences below.
							LinkedHashMap<String, String> jsonMap = JSON.parseObject(
									bean.data,
									new TypeReference<LinkedHashMap<String, String>>() {
									});
							share = SharePrefenceUtils.getUtils();
							share.write("token",
									jsonMap.get("token"));
							share.write("username", phone);
							share.write("usericon", "");
							share.write("userid", jsonMap.get("user_id"));
							app.logined = true;
							ToastUtil.showToast(activity, "登录成功");
							if (login != null) login.signupListener.onBasicLogined();
							app.finishActivity(activity);
						} else
							ToastUtil.showToast(activity, bean.message);
					}

				});
	}

	/**
	 * Shows one toast per failing field, each joining that field's rule messages.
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
