/*
 * Hosts the login screen as a FakeActivity. onCreate inflates the layout, registers the wrapped
 * activity with MyApplication, wires the four header controls to onClick and shows LoginFragment
 * first. onClick swaps the fragment in R.id.fragment_content between login, registration and
 * password recovery through setFragment, and toggles which header labels are visible. A global
 * layout listener hides the logo and close button while the layout is shrunk inside its window.
 * Platform callbacks for action code 8 are turned into messages on the Handler created in
 * onCreate.
 */
package cn.evrolin.tujing.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.bean.UserInfo;
import cn.evrolin.tujing.fragment.FindPassFragment;
import cn.evrolin.tujing.fragment.LoginFragment;
import cn.evrolin.tujing.fragment.RegFragment;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.tools.FakeActivity;

import java.util.HashMap;

public class LoginActivity extends FakeActivity implements View.OnClickListener,Handler.Callback,PlatformActionListener {

    private ImageView close,logo;
    private View divider;
    private LinearLayout rootView;
    private TextView doReg,doLogin,findPass;
    /**
     * Set in onCreate, where the wrapped activity is added to it; the close button removes that
     * activity again through finishActivity.
     */
    private MyApplication application;

    private Handler handler;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR= 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    private static final String PAGENAME="LoginActivity"; // 页面描述

    public static final String action="evrolin.broadcast.action.login";

    /**
     * Public so code holding this instance can reach the listener; only setOnLoginListener assigns
     * it in this class.
     */
    public OnLoginListener signupListener;
    private static final String TAG = "==LoginActivity";

    public void onCreate() {

        // Created first, on the thread running onCreate, so the platform callbacks below have a
        // Handler to post to.
        handler=new Handler(this);

        activity.setContentView(R.layout.login);
        application=(MyApplication)activity.getApplication();
        application.addActivity(activity);
        rootView=(LinearLayout)activity.findViewById(R.id.root_view);

        close=(ImageView)activity.findViewById(R.id.action_close);
        logo=(ImageView)activity.findViewById(R.id.logo);
        doReg=(TextView)activity.findViewById(R.id.label_reg);
        doLogin=(TextView)activity.findViewById(R.id.label_login);
        findPass=(TextView)activity.findViewById(R.id.action_findpass);
        divider=activity.findViewById(R.id.divider);

        close.setOnClickListener(this);//设置关闭按钮的点击事件
        doReg.setOnClickListener(this);//设置注册按钮的点击事件
        doLogin.setOnClickListener(this);//设置登录按钮的点击事件
        findPass.setOnClickListener(this);//设置找回密码点击事件

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Difference between the window's root view height and this layout's height, in
                // pixels; for example a root of 1920 and a layout of 1100 gives 820, which is over
                // 100 and hides the logo and close button, while equal heights give 0 and show
                // them.
                int hei=rootView.getRootView().getHeight()-rootView.getHeight();
                if (hei>100) {
                    hideLogoAndClose();
                }else {
                    showLogoAndClose();
                }

            }
        });
        // The login form is the first page; every fragment is built with this instance, the
        // application and the wrapped activity.
        setFragment(new LoginFragment(this,application,activity));
    }

    /**
     * 隐藏图标和关闭按钮
     */
    public void hideLogoAndClose(){
        close.setVisibility(View.GONE);
        logo.setVisibility(View.GONE);
    }
    /**
     * 显示图标和关闭按钮
     */
    public void showLogoAndClose(){
        close.setVisibility(View.VISIBLE);
        logo.setVisibility(View.VISIBLE);
    }
    /**
     * 设置登陆监听
     *
     * @param l 处理结果的监听
     */
    public void setOnLoginListener(OnLoginListener l) {
        signupListener = l;
    }

    /**
     * Listener contract held in signupListener; its methods are declared here but not called
     * anywhere in this class.
     */
    public interface OnLoginListener {
        boolean onSignUp(UserInfo info);
        boolean onSignin(Platform plat, HashMap<String, Object> res);
        void onBasicLogined();
    }

    @Override
    public void onClick(View view) {

        int id=view.getId();

        Log.i(TAG,"ID:"+id);

        switch (id){
            case R.id.action_close:
                //关闭登录页面
                application.finishActivity(activity);
                break;
            case R.id.label_reg:
                //进入注册页面
                doReg.setVisibility(View.GONE);
                doLogin.setVisibility(View.VISIBLE);
                setFragment(new RegFragment(this,application, activity));
                break;

            case R.id.label_login:
                //进入登录页面
                doLogin.setVisibility(View.GONE);
                doReg.setVisibility(View.VISIBLE);
                setFragment(new LoginFragment(this,application, activity));
                break;
            case R.id.action_findpass:
                //进入找回密码界面
                doLogin.setVisibility(View.GONE);
                doReg.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                findPass.setVisibility(View.GONE);
                setFragment(new FindPassFragment(this,application, activity));
                break;
        }
    }
    @SuppressWarnings("deprecation")
    public void setFragment(Fragment fragment){
        // replace removes whatever fragment sits in fragment_content before adding the new one, so
        // only one form is attached; the transaction is not put on the back stack, so Back does
        // not return to the previous form.
        FragmentManager fm=activity.getFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returning false passes every message on to the Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
    public void show(Context context) {
        super.show(context, null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {

        // Only action code 8 is forwarded; the message carries a two-element Object[] holding the
        // platform name and the result map.
        if (action == 8) {
            Message msg =new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(),res};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {

        if (action == 8) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        // The stack trace is printed for every action code, not only 8.
        t.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == 8) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }
}
