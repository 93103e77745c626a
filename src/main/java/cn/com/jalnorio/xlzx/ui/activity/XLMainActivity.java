package cn.com.jalnorio.xlzx.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.base.MyBaseFragmentActivity;
import cn.com.jalnorio.xlzx.model.XLNoticeModel;
import cn.com.jalnorio.xlzx.ui.fragment.DisFragment;
import cn.com.jalnorio.xlzx.ui.fragment.HomeFragment;
import cn.com.jalnorio.xlzx.ui.fragment.LearnFragment;
import cn.com.jalnorio.xlzx.ui.fragment.MineFragment;
import cn.com.jalnorio.xlzx.util.db.DBManager;

import com.umeng.analytics.MobclickAgent;
import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.logic.manager.MCManager;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCUpgradeModel;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCSettingService;
import com.zaldevo.imooc.logic.upgrade.MCDownloadManager;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.dialog.MCCommonDialog;
import com.zaldevo.uikit.toast.MCToast;

import java.util.List;

/**
 * Main screen with four bottom tabs. It also receives the upgrade-check result
 * (OnAnalyzeBackBlock) and the dialog callbacks (cancel, update).
 */
public class XLMainActivity extends MyBaseFragmentActivity
		implements RadioGroup.OnCheckedChangeListener, MCAnalyzeBackBlock,MCCommonDialog.INetworkListener {
	/**
	 * Set at the end of onCreate and never cleared here, so it keeps pointing at the last created
	 * instance.
	 */
	public static XLMainActivity mainActivity;
    // 底部导航按钮
    public RadioGroup rg_bottomTag;
    private RadioButton rb_study;
    private RadioButton rb_discover;
    // 四个基本页面的Fragment
    private Fragment[] fragments = new Fragment[4];
    // 基本的TitleView
    private BaseTitleView titleView;
    // 退出的时间，这个值用来记录判断当用户按下退出键时，如果两次时间小于2秒。就退出应用
    private long backTime = 0;
    private MCCommonDialog commonDialog;//升级
    private MCDownloadManager mc_manager;//升级

	/**
	 * Stays 1 in this class, so the "type != 1" test in OnAnalyzeBackBlock never lets the
	 * no-upgrade case through.
	 */
	private int type = 1;

    private MCUpgradeModel upgrade;
    private MCSettingService mcSettingService;
    private Handler mHandler = new Handler();
    private DBManager manager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        initView();

		try {
			getPackageManager().getPackageInfo(
					getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		MCManager.initialize(getApplicationContext());
        // 一开始默认的Fragment为首页Fragment
        setCheckFragment();
		mainActivity = XLMainActivity.this;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
		//初始化升级管理
		mc_manager = new MCDownloadManager(this, 1);
		//初始化setting
		mcSettingService = new MCSettingService();
        manager = new DBManager();
        titleView = (BaseTitleView) findViewById(R.id.main_title_view);
        titleView.setLeftImgVisible(false);
        titleView.setRightImgVisible(false);
		//首页Fragment初始化
        fragments[0] = new HomeFragment();
        rg_bottomTag = (RadioGroup) findViewById(R.id.rg_bottomTag);

        rb_study = (RadioButton) findViewById(R.id.rb_study);
        rb_discover = (RadioButton) findViewById(R.id.rb_discovery);
        changeDiscoverPic();
    }

    /**
     * 设置一开始选中的Fragment
     */
    private void setCheckFragment() {
        // 主页被选中
        rg_bottomTag.check(R.id.rb_home);
        titleView.setVisibility(View.GONE);
        FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
        // Only the home fragment is added here. The listener is registered after check(), so this
        // first check does not trigger changeFragment.
        ft.add(R.id.fl_main_content, fragments[0]).commitAllowingStateLoss();
        rg_bottomTag.setOnCheckedChangeListener(this);
        YouMengUtils.onEvent(this, "index");
    }

    /**
     * Expects fragments[to] to be non-null; onCheckedChanged creates it before calling here. Adds
     * the fragment once and afterwards only shows or hides it, so each tab keeps its state.
     */
    public void changeFragment(int to) {
        choiceBaseTitle(to);
        FragmentTransaction ft = this.getSupportFragmentManager()
                .beginTransaction();
        if (!fragments[to].isAdded()) {
            ft.add(R.id.fl_main_content, fragments[to]);
        }
        // Empty slots are skipped, because tabs that were never opened have no fragment yet.
        for (int i = 0; i < fragments.length; i++) {
            if (i == to) {
                ft.show(fragments[i]);
            } else if (fragments[i] != null) {
                ft.hide(fragments[i]);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 设置各个fragment下title的显示
     *
     * @param choice
     */
    private void choiceBaseTitle(int choice) {
        // The title bar stays hidden for every tab; index 2 leaves it as it is.
        if (choice == 0) {
            titleView.setVisibility(View.GONE);
        } else if (choice == 1) {
            titleView.setVisibility(View.GONE);
        } else if (choice == 3) {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * 返回处理
     */
    @Override
    public void onBackPressed() {
        // 这里对返回事件进行处理，双击退出
        long currentTime = System.currentTimeMillis();
        // A press 2000 ms or more after the last one only warns and restarts the timer. For
        // example, presses at 0 and 1500 ms finish the activity, but presses at 0 and 2500 ms do
        // not.
        if ((currentTime - backTime) >= 2000) {
            MCToast.show(this, "再按一次退出!");
            backTime = currentTime;
        } else {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_home:
                if (fragments[0] == null)
                    fragments[0] = new HomeFragment();
                changeFragment(0);// 参数代表界面按钮的顺序
                YouMengUtils.onEvent(this, "index");
                break;
            case R.id.rb_study:
                if (fragments[1] == null)
                    fragments[1] = new LearnFragment();
                changeFragment(1);
                YouMengUtils.onEvent(this, "learn");
                break;
            case R.id.rb_discovery:
                if (fragments[2] == null) {
                    fragments[2] = new DisFragment();
                }
                changeFragment(2);
                YouMengUtils.onEvent(this, "discover");
                break;
            case R.id.rb_mine:
                if (fragments[3] == null) {
                    fragments[3] = new MineFragment();
                }
                changeFragment(3);
                YouMengUtils.onEvent(this, "mine");
                break;
        }
    }

    public void checkLearnFragment() {
        rb_study.setChecked(true);
    }
    public void changeDiscoverPic() {
           //发现展示红点
            if (manager.queryNoticeList() != null&&manager.queryNoticeList().size()>0) {
                for (XLNoticeModel model : manager.queryNoticeList()) {
                    // The first notice with readStatus "0" shows the marked icon and returns.
                    // Otherwise each read notice sets the plain icon again, so the last one
                    // decides.
                    if (model.readStatus.equals("0")) {
                        Drawable top = getResources().getDrawable(R.drawable.discover_selector_new);
                        top.setBounds(0,0,top.getMinimumWidth(),top.getMinimumHeight());
                        rb_discover.setCompoundDrawables(null,top,null,null);
                        return;
                    } else {
                        Drawable top = getResources().getDrawable(R.drawable.discover_selector);
                        top.setBounds(0,0,top.getMinimumWidth(),top.getMinimumHeight());
                        rb_discover.setCompoundDrawables(null,top,null,null);
                    }
                }
            }


    }

	/**
	 * 弹出更新对话框
	 */
	public void createUpdateDialog(String content, int layoutResId,
								   MCBaseDefine.MCUpgradeType type, Handler handler) {
		commonDialog = new MCCommonDialog("更新", "升级",content, layoutResId, type, handler);
		android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
		commonDialog.show(ft, "update");
		// The button text and listeners are set 200 ms after show(), probably so the dialog views
		// exist by then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				commonDialog.setCommitText("升级");
				commonDialog.setCommitListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (commonDialog.getListener() != null) {
							commonDialog.getListener().update(commonDialog.getType());
						}
					}
				});
				commonDialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (commonDialog.getListener() != null) {
							// For a forced upgrade with a handler, cancel becomes an empty message
							// 0 to that handler instead of listener.cancel().
							if(commonDialog.getType() == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE){
								if(commonDialog.getHandler()!=null) {
									commonDialog.getHandler().sendEmptyMessage(0);
								}else {
									commonDialog.getListener().cancel();
								}
							}else{
								commonDialog.getListener().cancel();
							}

						}
					}
				});
			}
		}, 200);

	}

	private void dismissDialog() {
		if (commonDialog != null) {
			commonDialog.dismiss();
		}
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	public void cancel() {
		dismissDialog();
	}

	@Override
	public void backgrounder() {
	}

	@Override
	public void update(MCBaseDefine.MCUpgradeType upgradeType) {
		// 升级按钮回调
		// 开始更新
		if (mc_manager != null && upgrade != null) {
			dismissDialog();
			mc_manager.setDownloadUrl(upgrade.getUrl());
			mc_manager.startDownLoad(upgradeType, mHandler);
		}
	}


	public String getVersionName(Context context) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packInfo.versionName;
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, @SuppressWarnings("rawtypes") List resultList) {
		if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
			// Only the first element of a successful result is used, so an empty list would throw
			// here.
			upgrade = (MCUpgradeModel) resultList.get(0);
			MCLog.d("ASS", " version = " + upgrade.getAppVersion());
			try {
				// The versionName must equal the server version exactly. Any mismatch, higher or
				// lower, counts as an upgrade.
				if (getVersionName(this).equals(upgrade.getAppVersion())) {
					upgrade.setType(MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE);
				} else {
					upgrade.setType(MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE);
					// An enforce flag of 1 upgrades an optional update to a forced one.
					if (upgrade.getEnforeUpdate() == 1) {
						upgrade.setType(MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If the version cannot be read, the check is treated as no upgrade, so no dialog
				// appears.
				upgrade.setType(MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE);
			}
			if (upgrade.getType() == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE) {
				// Saves whether an update is pending, so it can be read after this result is
				// handled.
				MCSaveData.saveIsUpdated(false, this);
			} else {
				MCSaveData.saveIsUpdated(true, this);
			}

			if(upgrade.getType() != MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NO_UPGRADE || type != 1){
				if (upgrade.getType() == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE) {
					// 可选升级
					createUpdateDialog(upgrade.getContent(), R.layout.customdialog_layout,
							MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE, mHandler);
					// createUpdateDialog has just set commonDialog, so it is non-null here.
					commonDialog.setNetworkListener(this);
				} else if (upgrade.getType() == MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE) {
					// 强制升级
					createUpdateDialog(upgrade.getContent(), R.layout.zq_custom_must_dialog_layout,
							MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE, mHandler);
					commonDialog.setNetworkListener(this);
				}
			}
		} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
			// An empty result clears the saved pending-update flag.
			MCSaveData.saveIsUpdated(false, this);
		} else if (!result.isExposedToUser()) {
			// 错误
			result.getResultCode();
		}
	}
}
