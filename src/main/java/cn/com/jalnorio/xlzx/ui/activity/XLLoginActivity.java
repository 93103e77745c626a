/*
 * Drives the sign-in screen: the user types an account and password, the login button sends them
 * to XLUserInfoService, and the asynchronous callback checks the result code, stores the
 * credentials and either uses the only returned site or asks the user to pick one. Picking a site
 * copies its values into the static Const fields and the user-info defaults file, initialises
 * plugin parameters, broadcasts the login action and replaces this screen with the main activity.
 * Focus listeners toggle the clear controls and icons of the two fields, and a soft-keyboard
 * listener slides the scroll view up while the keyboard is open.
 */
package cn.com.jalnorio.xlzx.ui.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.index.XLInitInformation;
import cn.com.jalnorio.xlzx.model.XLUserModel;
import cn.com.jalnorio.xlzx.service.XLUserInfoService;
import cn.com.jalnorio.xlzx.ui.view.LoadingDialog;
import cn.com.jalnorio.xlzx.util.SoftKeyboardStateHelper;

import com.zaldevo.base.dialog.MCCreateDialog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.base.utils.DensityUtil;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCFullUserModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.MCToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录界面
 */
public class XLLoginActivity extends MCBaseActivity implements View.OnClickListener, TextWatcher {
    private Button bt_login;
    private ImageView iv_user_del;
    private ImageView iv_psw_del;
    private ImageView iv_user_img;
    private ImageView iv_psw_img;
    private EditText et_user;
    private EditText et_password;
    private String email_text;
    private String password_text;
    private ScrollView scrollView;
    /**
     * Preferences file "XKZX" holds the loginId and password of the last successful login; the
     * editor writes to it only after such a login.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * 第一次进入界面，直接加载进来时调用的方法。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, which is why both window calls
        // precede the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        sp = getSharedPreferences("XKZX", Context.MODE_PRIVATE);
        editor = sp.edit();
        et_user = (EditText) findViewById(R.id.et_user);
        et_password = (EditText) findViewById(R.id.et_psd);
        bt_login = (Button) findViewById(R.id.bt_login_xnkj);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        iv_user_del = (ImageView) findViewById(R.id.user_delete);
        iv_psw_del = (ImageView) findViewById(R.id.psw_delete);
        iv_user_img = (ImageView) findViewById(R.id.email_image);
        iv_psw_img = (ImageView) findViewById(R.id.password_image);
        // 设置显示登录名，缓存在sp中
        if (Const.SHOW_USERNAME) {
            if(sp != null){
                String username = sp.getString("loginId", Const.USERNAME);
                String password = sp.getString("password", Const.PASSWORD);
                et_user.setText(username);
                et_password.setText(password);
            }
            et_user.setSelection(et_user.getText().length());
        }

        initEvents();
    }

    private void initEvents() {
        setListener();
        setImageResource(et_user, et_password);
        SoftKeyboardState();
    }

    private void setListener() {
        iv_user_del.setOnClickListener(this);
        iv_psw_del.setOnClickListener(this);
        bt_login.setOnClickListener(this);
        et_user.addTextChangedListener(this);
        et_password.addTextChangedListener(this);
    }

    private void setImageResource(View user, View psw) {
        // Each field shows its clear icon and label only while focused and swaps its leading icon
        // to the focused drawable, so the controls follow focus between the two fields.
        user.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_user_del.setVisibility(View.VISIBLE);
                    findViewById(R.id.user_delete_word).setVisibility(View.VISIBLE);
                    iv_user_img.setBackgroundResource(R.drawable.login_user_focus);
                } else {
                    iv_user_del.setVisibility(View.INVISIBLE);
                    findViewById(R.id.user_delete_word).setVisibility(View.INVISIBLE);
                    iv_user_img.setBackgroundResource(R.drawable.login_user);
                }
            }
        });

        psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_psw_del.setVisibility(View.VISIBLE);
                    findViewById(R.id.psw_delete_word).setVisibility(View.VISIBLE);
                    iv_psw_img.setBackgroundResource(R.drawable.login_psw_focus);
                } else {
                    iv_psw_del.setVisibility(View.INVISIBLE);
                    findViewById(R.id.psw_delete_word).setVisibility(View.INVISIBLE);
                    iv_psw_img.setBackgroundResource(R.drawable.login_psw);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click first hides both clear controls, whichever view was tapped, and snapshots
        // the current text of both fields.
        iv_user_del.setVisibility(View.INVISIBLE);
        findViewById(R.id.user_delete_word).setVisibility(View.INVISIBLE);
        iv_psw_del.setVisibility(View.INVISIBLE);
        findViewById(R.id.psw_delete_word).setVisibility(View.INVISIBLE);
        email_text = et_user.getText().toString();
        password_text = et_password.getText().toString();
        if (v.getId() == R.id.bt_login_xnkj) {
            login(email_text, password_text);

        } else if (v.getId() == R.id.psw_delete) { // 删除密码框中的内容
            if (et_password.getText().toString().length() > 0) {
                et_password.setText("");
            }
        } else if (v.getId() == R.id.user_delete) {
            if (et_user.getText().toString().length() > 0) {// 删除用户名中的内容
                et_user.setText("");
            }
        }
    }


    private void login(String email, String password) {
        // Both fields must be non-empty; otherwise only a toast appears and no request is made.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            // The loading dialog cannot be closed by back or an outside touch and does not dim the
            // screen, so it stays up until the callback dismisses it.
            final LoadingDialog dialog = new LoadingDialog(XLLoginActivity.this, R.layout.view_tips_loading2);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setDimAmount(0);
            dialog.show();
            XLUserInfoService.getInstance().loginByJalnorio(email, password,
                    new MCAnalyzeBackBlock() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void OnAnalyzeBackBlock(MCServiceResult result, List objs) {
                            // Runs when the service answers; the dialog is closed and the clear
                            // controls hidden on every outcome, failures included.
                            dialog.dismiss();
                    /*
                     * 清楚软键盘界面残留效果
                     */
                            iv_psw_del.setVisibility(View.INVISIBLE);
                            findViewById(R.id.psw_delete_word).setVisibility(View.INVISIBLE);
                            iv_user_del.setVisibility(View.INVISIBLE);
                            findViewById(R.id.user_delete_word).setVisibility(View.INVISIBLE);
                            if (checkLogin(result.getResultCode())) {
                                // On success the Const fields are updated so that the next visit
                                // to this screen prefills the account just used, and commit writes
                                // the preferences synchronously before navigation starts.
                                Const.AUTOLOGIN = true;
                                Const.SHOW_USERNAME = true;
                                editor.putString("loginId", email);
                                editor.putString("password", password);
                                editor.commit();
                                Const.USERNAME = email;
                                Const.PASSWORD = password;
                                YouMengUtils.signIn(email);
                                dialog.dismiss();
                                // A single site entry skips the chooser, so a list of one goes
                                // straight to afterChoiceSite(0); any other size, including zero,
                                // opens the site picker.
                                if (objs.size() == 1) {
                                    afterChoiceSite(0, objs);
                                } else {
                                    showChoiceSiteDialog(objs);
                                }
                            }
                        }
                    }, this);
        } else {
            Toast.makeText(XLLoginActivity.this, getResources().getString(R.string.email_null_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 进行界面处理
     */
    private boolean checkLogin(MCCommonResult.MCResultCode rCode) {
        // Any code other than empty, failure or network failure counts as success. Each branch
        // logs a "login" event whose result value is the shown message or "success"; for example,
        // MC_RESULT_CODE_FAILURE toasts the wrong-password text, logs it and returns false.
        boolean result = false;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if (rCode == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            MCToast.show(XLLoginActivity.this, "未找到账号信息");
            hashMap.put("result", "未找到账号信息");
            YouMengUtils.onEvent(XLLoginActivity.this, "login", hashMap);
        } else if (rCode == MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE) {
            MCToast.show(XLLoginActivity.this, "账号密码错误");
            hashMap.put("result", "账号密码错误");
            YouMengUtils.onEvent(XLLoginActivity.this, "login", hashMap);
        } else if (rCode == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            MCToast.show(XLLoginActivity.this, "网络连接失败");
            hashMap.put("result", "网络连接失败");
            YouMengUtils.onEvent(XLLoginActivity.this, "login", hashMap);
        } else {
            hashMap.put("result", "success");
            YouMengUtils.onEvent(XLLoginActivity.this, "login", hashMap);
            result = true;
        }
        return result;
    }

    private void showChoiceSiteDialog(List<XLUserModel> objs) {
        // 解锁
        findViewById(R.id.bt_login_xnkj).setClickable(true);
        final List<XLUserModel> userModelList = objs;
        List<String> items = new ArrayList<String>();

        // Names are added in list order, so the position the dialog reports indexes straight back
        // into userModelList.
        for (XLUserModel userModel : userModelList) {
            items.add(userModel.siteModel.name);
        }
        MCCreateDialog.getInstance().createSelectDialog(XLLoginActivity.this, "选择站点", items,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        afterChoiceSite(position, userModelList);
                    }
                });
    }

    private void afterChoiceSite(int position, List<XLUserModel> objs) {
        // position must be a valid index into objs; the chosen entry becomes the stored user.
        XLUserModel userModel = objs.get(position);
        MCFullUserModel fullUserModel = new MCFullUserModel();
        fullUserModel.setId(userModel.loginId);
        Const.LOGINID = userModel.loginId;
        // The nickname falls back to the loginId when it is empty or the literal text "null", and
        // the login type falls back to unTyxlLoginToken when it is empty.
        if ("null".equals(userModel.nickName) || TextUtils.isEmpty(userModel.nickName)) {
            fullUserModel.setNickname(userModel.loginId);
        } else {
            fullUserModel.setNickname(userModel.nickName);
        }
        if (TextUtils.isEmpty(userModel.loginType)) {
            fullUserModel.setLoginType(userModel.unTyxlLoginToken);
        } else {
            fullUserModel.setLoginType(userModel.loginType);
        }
        fullUserModel.setLoginToken(userModel.loginToken);
        fullUserModel.setImageUrl(userModel.photo);
        // If saving throws, the exception is swallowed and the site setup below still runs.
        try {
            MCSaveData.saveUserInfo(fullUserModel, XLLoginActivity.this);
        } catch (Exception e) {
        }
        // These static site fields are read elsewhere in the app; SITECODE is assigned here before
        // the defaults write below reads it back.
        Const.SITE_LOCAL_URL = userModel.siteModel.domain;
        Const.SITECODE = userModel.siteModel.learnspaceCode;
        Const.MY_OWN_SITECODE = userModel.siteModel.code;
        Const.SITENAME = userModel.siteModel.name;
        Const.LEARNSPACEADRESS=userModel.siteModel.learnspaceaddress;

        // Persists the chosen site into the user-info defaults file so the values outlive the
        // static fields.
        MCUserDefaults.getUserDefaults(this, Contants.USERINFO_FILE).putString("learloginType", userModel.unTyxlLoginToken);
        MCUserDefaults.getUserDefaults(this, Contants.USERINFO_FILE).putString(Contants.ADDRESS,
                userModel.siteModel.domain);
        MCUserDefaults.getUserDefaults(this, Contants.USERINFO_FILE).putString(Contants.SITE_CODE, Const.SITECODE);
        MCUserDefaults.getUserDefaults(this, Contants.USERINFO_FILE).putString(Contants.LEARNSPACEADDRESS, userModel.siteModel.learnspaceaddress);
        MCUserDefaults.getUserDefaults(this, Contants.USERINFO_FILE).putString(Contants.ADDRESS,
                Const.SITE_LOCAL_URL);
        MCUserDefaults.getUserDefaults(this, Contants.USERINFO_FILE).putString(Contants.MY_SITECODE,
                userModel.siteModel.code);

        // Plugin parameters are initialised only after Const and the defaults are filled. The
        // login broadcast then goes out and the main activity starts, and finish removes this
        // screen so back does not return to it.
        XLInitInformation.initPluginParams(XLLoginActivity.this);

        Intent intent = new Intent(Contants.USER_LOGIN_ACTION);
        sendBroadcast(intent);
        startActivity(new Intent(XLLoginActivity.this, XLMainActivity.class));
        finish();
    }

    /**
     * 实现布局跟随动画
     *
     * @param rootView
     *            :要跟随的view
     * @param translationY
     *            :Y方向的位移值
     */
    private void rootViewAnimation(ScrollView rootView, float[] translationY) {
        // With a single target value the animator starts from the view's current translation, so
        // repeated open and close events move between the two positions over 300 ms.
        ObjectAnimator mAnimator = ObjectAnimator.ofFloat(rootView, "TranslationY", translationY);
        mAnimator.setDuration(300);
        mAnimator.start();
    }

    private void SoftKeyboardState() {
        // The helper watches the scroll view. On open the view shifts up by the pixel value
        // DensityUtil.dip2px gives for -102, and on close it returns to 0, whatever keyboard
        // height is reported.
        SoftKeyboardStateHelper keyboardStateHelper = new SoftKeyboardStateHelper(scrollView);
        keyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                rootViewAnimation(scrollView, new float[]{DensityUtil.dip2px(XLLoginActivity.this, -102)});

            }

            @Override
            public void onSoftKeyboardClosed() {
                rootViewAnimation(scrollView, new float[]{DensityUtil.dip2px(XLLoginActivity.this, 0)});
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this watcher, so every edit to either one refreshes both cached texts.
        email_text = et_user.getText().toString();
        password_text = et_password.getText().toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
