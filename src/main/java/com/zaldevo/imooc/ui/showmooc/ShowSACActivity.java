/*
 * Runs the course study screen: an embedded video player on top, a pager of course detail, chapter
 * and (when Const.IS_ZQ is set) evaluation fragments below, and a fan-out menu of course tools.
 * Sections chosen from the chapter list or the full-screen popup go through play(), which branches
 * on media type. Videos load into the player with a record timer and seek tracking. Documents open
 * locally or are offered for download. Coursewares are looked up through the course service first,
 * and the other types launch their own activities. mShouldPlaySection and mCourse are shared by
 * the lifecycle methods: onPause saves a breakpoint and onResume restarts the timer. The back
 * paths write the studied chapter and media sequence into the "course" result extra.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.umeng.socialize.UMShareAPI;
import com.jalnorio.media.JalnorioVideoView;
import com.jalnorio.media.JalnorioVideoView.FullScreenCallBack;
import com.jalnorio.service.SaveRecordInterface;
import com.zaldevo.base.asyncimage.HttpBitMap;
import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.define.MCBaseDefine.MCUpgradeType;
import com.zaldevo.base.download.MCDownloadQueue;
import com.zaldevo.base.download.MCDownloadTask;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.model.SFPSectionModel;
import com.zaldevo.base.network.MCNetwork;
import com.zaldevo.base.network.MCNetworkDefine;
import com.zaldevo.base.network.MCNetworkDefine.MCNetworkStatus;
import com.zaldevo.base.storage.MCUserDefaults;
import com.zaldevo.base.utils.MCCourseConst;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCChapterAndSectionModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.SaveRecordModel;
import com.zaldevo.imooc.logic.proxy.MCLoginProxy;
import com.zaldevo.imooc.logic.save.MCSaveData;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.service_.MCCourseService;
import com.zaldevo.imooc.logic.service_.MCCourseServiceInterface;
import com.zaldevo.imooc.logic.service_.MCLearningRecordService;
import com.zaldevo.imooc.logic.upgrade.MCDownloadManager;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.logic.utils.OpenFile;
import com.zaldevo.imooc.logic.utils.TimeFormatUtils;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPImageBaseActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenActivity;
import com.zaldevo.imooc.ui.SFPscreen.MCSFPScreenNoThumbActivity;
import com.zaldevo.imooc.ui.adapter.MyFragmentAdapterNew;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.chapter.ChapterFragment;
import com.zaldevo.imooc.ui.download.DownloadResourcesActivity;
import com.zaldevo.imooc.ui.live.MCLiveOnLineActivity;
import com.zaldevo.imooc.ui.mymooc.PicTxtWebviewActivity;
import com.zaldevo.imooc.ui.pathmenu.MyAnimations;
import com.zaldevo.imooc.ui.view.ChapterDownloadView;
import com.zaldevo.imooc.ui.view.FullplaySectionsView;
import com.zaldevo.imooc.ui.view.MCSendTalkDialogFragment;
import com.zaldevo.imooc.ui.view.MyComposerView;
import com.zaldevo.uikit.dialog.MCCommonDialog;
import com.zaldevo.uikit.resolution.MCResolution;
import com.zaldevo.uikit.toast.MCToast;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * 课程学习页面：包含课程详情、章节、评价以及播放器
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class ShowSACActivity extends MCBaseActivity implements OnPageChangeListener, OnClickListener, FullScreenCallBack {
    /**
     * Tag used for the lifecycle log written in onDestroy.
     */
    private static final String TAG = ShowSACActivity.class.getSimpleName();

    /**
     * The wrapper holds the composer item views, trimmed by removeView; the show/hide button is
     * made visible while the menu is open and hidden when a close animation ends.
     */
    private RelativeLayout composerButtonsWrapper, composerButtonsShowHideButton;
    /**
     * focus_img's drawable level records the menu state: 0 means closed and 1 means open, and
     * onClick reads it to decide which way to toggle; iv_focus_point is the notice marker hidden
     * once the notice item is opened.
     */
    private ImageView composerButtonsShowHideButtonIcon, focus_img, iv_focus_point;
    //聊天
    private MCSendTalkDialogFragment dialogFragment;
    /**
     * Replaced on every createCommonDialog call; showDownDocDialog attaches its confirm listener
     * to whichever instance is current 200 ms later.
     */
    private MCCommonDialog downDialog;


    /**
     * 播放器的控件
     */
    public JalnorioVideoView mVideoFragment;
    /**
     * 加载失败界面的布局
     */
    private RelativeLayout reload_layout;
    /**
     * Static, so it is shared by every instance of this screen; onKeyUp clears it when the back
     * key leaves full screen.
     */
    public static boolean isFullByClick = false;
    /**
     * Static counter that onKeyUp increments each time the back key takes the player out of full
     * screen.
     */
    public static int clickCount = 0;

    /**
     * Set by onPause whenever the player exists, and consumed by the next onResume to restart the
     * record timer for the current section.
     */
    private boolean should_start_when_resume = false;
    // 锁屏就停止的动画是否需要继续播放。
    private boolean should_resume_loading_when_resume = false;
    /**
     * Timestamp written at the end of onResume; isOtherAppBack measures a back key-up against it
     * so a release arriving within 150 ms of resuming is ignored.
     */
    private long OtherAppBackTime = 0;
    /**
     * Created in onCreate and only cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * Full height of the player container, read after the first layout pass; animation() scales
     * it. It is 0 until the posted runnable in onCreate has run.
     */
    private int height = 0;
    /**
     * Passed unchanged as the "path" extra when a courseware opens the list screen in
     * initSFPBlock.
     */
    private String YUNPAN_PATH = "http://yunpan.sdk.cloudstore.example/api/downloadbyte?token=";

    /**
     * Whether the player area is considered open; animation() only starts when the requested state
     * differs from this value.
     */
    boolean mCurrentStatus = true;

    /**
     * Looked up again on each onResume and referenced by onStop.
     */
    private SensorManager mSensorManager;

    private Context mContext;
    private ViewPager mViewPager;
    /**
     * Pager pages follow insertion order: detail is index 0, chapter is 1 and evaluation is 2 when
     * it is added, which is what onPageSelected and the tab clicks rely on.
     */
    private List fragmentList = new ArrayList();

    private RelativeLayout pagerLayout;
    private RelativeLayout rl_evaluation;
    private FrameLayout playerLayout;
    private ChapterFragment mChapterFragment;
    private CourseEvaluationFragment mCourseEvaluationFragment;
    private CourseDetailFragment mCourseDetailFragment;
    private String uid;
    /**
     * Player position in milliseconds captured in onPause; it is divided by 1000 before being
     * saved as the breakpoint.
     */
    private int CurrentPosition;
    private TextView detail_tv, chapter_tv, evaluation_tv;
    private ImageView back_img, note_img, download_img, share_img, tab_evaluation_img;
    private ImageView tab_detail_img, tab_chapter_img;

    private MCCourseModel mCourse;
    /**
     * The section most recently passed to play(). It is stored before the media-type branch, so it
     * can hold a non-video section too. It drives the record timers, the breakpoint and the
     * studied sequence returned to the caller.
     */
    private MCSectionModel mShouldPlaySection;
    /**
     * Created lazily when the user confirms a document download, and cleared in onStop.
     */
    private MCDownloadManager manager;

    /**
     * Six composer items whose titles come from MapClass keys 5 down to 0 in initData, matching
     * the keys the handler uses to pick each item's target screen.
     */
    private MyComposerView cv_Notice, cv_ThemeForum, cv_Test, cv_Homework, cv_Question, cv_Note;

    private MCCourseServiceInterface mCourseService;

    private Dialog dialog;
    /**
     * Id of the last clicked view, kept so loginBackBlock can resume the note or download action
     * after a login completes.
     */
    private int viewId;

    /**
     * The player container's own params object captured in onCreate; animation() changes its
     * height in place and re-applies it.
     */
    private ViewGroup.LayoutParams layoutParamsFram;

    private MCCourseConst mCCourseConst;
    private TextView titleText;
    private ValueAnimator animator;
    private PopupWindow popupWindow;

    /**
     * Opens the screen for a tapped composer item. Only messages with what == 1 act, carrying the
     * tapped view. The view id maps to a MapClass key from 0 to 5; entry [1] is the target
     * Activity class and entry [0] is the title set in initData. For example, tapping the homework
     * item gives key 2 and starts MapClass.get(2)[1] with a "courseId" extra. The notice item also
     * hides its own dot and the focus dot. An unmatched id shows a not-yet-available toast. The
     * what 0 message sent from onStart goes straight to super.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                View v = (View) msg.obj;
                int index = v.getId();
                Integer mapId = null;
                if (index == R.id.composer_button_notic) {
                    MyComposerView noticeView = (MyComposerView) composerButtonsWrapper.findViewById(R.id.composer_button_notic);
                    noticeView.setPointVisibility(View.GONE);
                    iv_focus_point.setVisibility(View.GONE);
                    mapId = 5;
                } else if (index == R.id.composer_button_people) {
                    mapId = 4;
                } else if (index == R.id.composer_button_place) {
                    mapId = 3;
                } else if (index == R.id.composer_button_homework) {
                    mapId = 2;
                } else if (index == R.id.composer_button_thought) {
                    mapId = 1;
                } else if (index == R.id.composer_button_sleep) {
                    mapId = 0;
                }
                if (mapId == null) {
                    MCToast.show(ShowSACActivity.this, "该功能后续开放，敬请期待!");
                } else {
                    Intent intent = new Intent(ShowSACActivity.this, (Class<?>) mCCourseConst.MapClass.get(mapId)[1]);
                    intent.putExtra("courseId", mCourse.getId());
                    startActivity(intent);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Orientation the activity requested before onCreate forced portrait; play() restores it for
     * video sections and forces portrait for every other type.
     */
    private int orgInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Saved before the next line overrides it, so video playback can later go back to the
        // original request.
        orgInfo = getRequestedOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //判断是否已经保存fragment
        if (savedInstanceState != null) {
            // Dropping the saved "android:fragments" state before super.onCreate stops the
            // framework from recreating old fragment instances. The fragments built in initData
            // are then the only ones the pager adapter sees. This has to happen before
            // super.onCreate, which is what reads that state.
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.showmooc_main_layout);
        mCourseService = new MCCourseService();
        mCCourseConst = MCCourseConst.getInstance();
        timer = new Timer();
        // If reading the stored user id throws, the exception is ignored and uid stays null.
        try {
            uid = MCSaveData.getUserInfo(Contants.UID, this).toString();
        } catch (Exception e) {

        }
        // The launching intent must carry the course as a Serializable "course" extra; initData
        // and play read mCourse's id without a null check.
        mCourse = (MCCourseModel) getIntent().getExtras().getSerializable("course");
        // initView must run first. initData uses the pager, composer views and tab views it looks
        // up, and initView in turn needs mCCourseConst, which is set above.
        initView();
        initData();
        // Captured after initView has sized the container through adjustVideoView.
        layoutParamsFram = playerLayout.getLayoutParams();
        // Posting defers the read until after layout, when getHeight returns the measured size
        // instead of 0.
        playerLayout.post(new Runnable() {

            @Override
            public void run() {
                height = playerLayout.getHeight();
            }
        });
        // Animates a fraction from 0 to 1 over 300 ms; animation() attaches the listener that
        // turns the fraction into a container height.
        animator = ObjectAnimator.ofFloat(0f, 1f).setDuration(300);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Contants.NETWORK_CHANGED_ACTION);
        // Registered here and unregistered in onDestroy.
        registerReceiver(mNetworkListener, filter);
        MyAnimations.initOffset(this);

    }

    /**
     * 显示章节列表
     *
     * @param dropView
     */
    public PopupWindow showSectionLists(View dropView) {
        // Lists chapters in a popup one third of the display wide and as tall as its parent, for
        // example 360 px on a 1080 px wide display. Tapping an entry calls play() with that
        // section. The popup is anchored to dropView, offset horizontally by the device width.
        Display dispaly = getWindow().getWindowManager().getDefaultDisplay();
        // The view receives the chapter fragment's current list and the playing section, so the
        // chapters must already be loaded.
        FullplaySectionsView fullplaySectionsView = new FullplaySectionsView(this, mChapterFragment.getmChaptes(), this.getCurrentPlayingSection());
        fullplaySectionsView.setOnSectionListClickListener(new FullplaySectionsView.OnSectionListClickListener() {

            @Override
            public void onSectionListClick(MCSectionModel section) {
                ShowSACActivity.this.play(section);

            }
        });
        PopupWindow popWindow = new PopupWindow(fullplaySectionsView, dispaly.getWidth() / 3, ViewGroup.LayoutParams.MATCH_PARENT);

        popWindow.setContentView(fullplaySectionsView);

        popWindow.setOutsideTouchable(true);
        popWindow.setAnimationStyle(R.style.SectionPopwindowStyle);
        try {
            // 设置对话框背景
            popWindow.setBackgroundDrawable(getResources().getDrawable(R.color.fullplay_bg));
        } catch (Exception e) {
            e.printStackTrace();
        }
        dropView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        popWindow.showAsDropDown(dropView, MCResolution.getInstance(this).getDevWidth(this), 0);
        popWindow.setFocusable(true);

        return popWindow;
    }

    /**
     * Returns true only when the section's id equals the id of the section in the last entry of
     * the chapter list. Any exception, such as an empty list (get(-1)) or a null id, is printed
     * and gives false.
     */
    public boolean theSectionIsLastest(MCSectionModel section) {
        boolean ret = false;
        List<MCChapterAndSectionModel> chapters = mChapterFragment.getmChaptes();
        try {
            if (section.getId().equals(chapters.get(chapters.size() - 1).getSection().getId())) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a full-width download popup whose height is the mooc_500_dp dimension. The download
     * view is handed the popup so it can act on it, and the dismiss listener does nothing.
     */
    private PopupWindow chapterDownloadPop() {
        final ChapterDownloadView downView = new ChapterDownloadView(mContext, mChapterFragment.getmChaptes(), mCourse);
        int witdh = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.mooc_500_dp);
        PopupWindow popWindow = new PopupWindow(downView, witdh, height);
        downView.setPop(popWindow);

        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.white));
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });

        return popWindow;
    }

    /***
     * 视频播放，返回当前位置
     */
    public int getCurrentDuration() {
        // Delegates to the player's current position getter.
        return mVideoFragment.getCurrentDuratoin();
    }

    public MCSectionModel getCurrentPlayingSection() {
        return mShouldPlaySection;
    }

    public MCCourseModel getmCourse() {
        return mCourse;
    }

    /**
     * Builds the pager fragments, titles the composer items from MapClass, shows the pager and
     * hides the reload layout, then opens the chapter page.
     */
    private void initData() {
        mChapterFragment = new ChapterFragment();
        mCourseDetailFragment = new CourseDetailFragment();
        mCourseEvaluationFragment = new CourseEvaluationFragment();
        fragmentList.add(mCourseDetailFragment);
        fragmentList.add(mChapterFragment);

        // The evaluation page exists only in the Const.IS_ZQ build; otherwise the pager has two
        // pages and index 2 is never reached.
        if (Const.IS_ZQ) {
            fragmentList.add(mCourseEvaluationFragment);
        }
        // A limit of 2 keeps every page in memory, so switching tabs does not recreate the
        // fragments.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(this);
        cv_Notice.setTitle((String) mCCourseConst.MapClass.get(5)[0]);
        cv_ThemeForum.setTitle((String) mCCourseConst.MapClass.get(4)[0]);
        cv_Test.setTitle((String) mCCourseConst.MapClass.get(3)[0]);
        cv_Homework.setTitle((String) mCCourseConst.MapClass.get(2)[0]);
        cv_Question.setTitle((String) mCCourseConst.MapClass.get(1)[0]);
        cv_Note.setTitle((String) mCCourseConst.MapClass.get(0)[0]);
        // Decides from the course id whether the notice marker dots are shown.
        ShowMoocCommon.setNoticPointVisible(mCourse.getId(), iv_focus_point, composerButtonsWrapper, this);
        pagerLayout.setVisibility(View.VISIBLE);
        reload_layout.setVisibility(View.INVISIBLE);
        mViewPager.setAdapter(new MyFragmentAdapterNew(getFragmentManager(), fragmentList));
        // Index 1 is the chapter list, which is the page shown first.
        mViewPager.setCurrentItem(1);
        if (Const.IS_ZQ) {
            // The evaluation tab starts in the unselected style with its indicator hidden, because
            // the chapter page is the one selected.
            evaluation_tv.setTextAppearance(this,
                    R.style.CourseNameTextStyle);
            tab_evaluation_img.setVisibility(View.INVISIBLE);
        }
        // The course image becomes the player background only when Const.WHATYPALYBACKGROUP is
        // set.
        if (Const.WHATYPALYBACKGROUP) {
            setBackGroup();
        }

    }

    /**
     * Framework key under which fragment state is saved; onCreate removes it from the saved
     * bundle.
     */
    private static String FRAGMENTS_TAG = "android:fragments";

    private void initView() {

        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        pagerLayout = (RelativeLayout) findViewById(R.id.layout);
        reload_layout = (RelativeLayout) findViewById(R.id.reload_layout);
        reload_layout.setOnClickListener(this);
        rl_evaluation = (RelativeLayout) findViewById(R.id.rl_evaluation);
        evaluation_tv = (TextView) findViewById(R.id.evaluation_tv);
        evaluation_tv.setOnClickListener(this);
        detail_tv = (TextView) findViewById(R.id.detail_tv);
        detail_tv.setOnClickListener(this);
        chapter_tv = (TextView) findViewById(R.id.chapter_tv);
        chapter_tv.setOnClickListener(this);

        back_img = (ImageView) findViewById(R.id.back_img);
        note_img = (ImageView) findViewById(R.id.note_img);
        share_img = (ImageView) findViewById(R.id.share_img);
        download_img = (ImageView) findViewById(R.id.download_img);
        focus_img = (ImageView) findViewById(R.id.focus_img);
        back_img.setOnClickListener(this);
        note_img.setOnClickListener(this);
        share_img.setOnClickListener(this);
        // The share button is hidden in the Const.IS_YOUXUN_DEAF build.
        if (Const.IS_YOUXUN_DEAF) {
            share_img.setVisibility(View.GONE);
        }
        download_img.setOnClickListener(this);
        focus_img.setOnClickListener(this);
        tab_detail_img = (ImageView) findViewById(R.id.tab_detail_img);
        tab_chapter_img = (ImageView) findViewById(R.id.tab_chapter_img);
        tab_evaluation_img = (ImageView) findViewById(R.id.tab_evaluation_img);
        // The evaluation tab, its indicator and its container follow the same Const.IS_ZQ switch
        // that decides whether initData adds the evaluation fragment.
        if (!Const.IS_ZQ) {
            evaluation_tv.setVisibility(View.GONE);
            tab_evaluation_img.setVisibility(View.GONE);
            rl_evaluation.setVisibility(View.GONE);
        } else {
            evaluation_tv.setVisibility(View.VISIBLE);
            tab_evaluation_img.setVisibility(View.VISIBLE);
            rl_evaluation.setVisibility(View.VISIBLE);
        }
        cv_Notice = (MyComposerView) findViewById(R.id.composer_button_notic);
        cv_ThemeForum = (MyComposerView) findViewById(R.id.composer_button_people);
        cv_Test = (MyComposerView) findViewById(R.id.composer_button_place);
        cv_Homework = (MyComposerView) findViewById(R.id.composer_button_homework);
        cv_Question = (MyComposerView) findViewById(R.id.composer_button_thought);
        cv_Note = (MyComposerView) findViewById(R.id.composer_button_sleep);
        composerButtonsWrapper = (RelativeLayout) findViewById(R.id.composer_buttons_wrapper);
        composerButtonsShowHideButton = (RelativeLayout) findViewById(R.id.composer_buttons_show_hide_button);
        composerButtonsShowHideButtonIcon = (ImageView) findViewById(R.id.composer_buttons_show_hide_button_icon);
        // Trimming happens before listeners are attached, so only the items that remain get a
        // click handler; this needs mCCourseConst to be set before initView.
        removeView(mCCourseConst.count);
        // Each remaining item closes the menu when tapped. It resets the focus level to closed,
        // rotates the icon back and hides the show/hide button when that rotation ends. The tapped
        // item grows while the others shrink, and every item is made unclickable. The tapped view
        // is sent to mHandler 250 ms later, after the 200 ms animations, and the handler opens the
        // item's screen.
        for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
            final View smallIcon = composerButtonsWrapper.getChildAt(i);
            // Captured so the inner loop can tell the tapped item apart from the others.
            final int position = i;
            smallIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                        focus_img.getDrawable().setLevel(0);
                        Animation rotateAnimation = MyAnimations.getRotateAnimation(-225, 0, 200);
                        composerButtonsShowHideButtonIcon.startAnimation(rotateAnimation);
                        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                composerButtonsShowHideButton.setVisibility(View.GONE);
                            }
                        });
                        smallIcon.startAnimation(MyAnimations.getMaxAnimation(200));
                        // Clickability is not restored in this listener; the wrapper's animate-in
                        // call on reopening is the only other place the items are touched.
                        smallIcon.setClickable(false);
                        for (int j = 0; j < composerButtonsWrapper.getChildCount(); j++) {
                            if (j != position) {
                                View smallIcon = composerButtonsWrapper.getChildAt(j);
                                smallIcon.startAnimation(MyAnimations.getMiniAnimation(200));
                                smallIcon.setClickable(false);
                            }
                        }
                        // 延迟消息
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = view;
                        // The delay is longer than the 200 ms grow/shrink animations, so the new
                        // screen starts after they have played.
                        mHandler.sendMessageDelayed(msg, 250);
                }
            });
        }

        mVideoFragment = (JalnorioVideoView) findViewById(R.id.video_fragment);
        // The player needs the activity before use, and reports full-screen changes back through
        // adjustVideoView.
        mVideoFragment.initWithActivity(this);
        mVideoFragment.setFullScreenCallBack(this);
        playerLayout = (FrameLayout) findViewById(R.id.player_layout);
        // Sizes the player container as soon as it has been looked up; it must come after
        // playerLayout is assigned.
        adjustVideoView();
        titleText = (TextView) findViewById(R.id.titleText);
        iv_focus_point = (ImageView) findViewById(R.id.focus_img_point);
    }

    public boolean isSectionPlayedOver() {
        // Delegates to the player's end-of-media check.
        return mVideoFragment.isPlayedEndTime();
    }

    /**
     * Uses the course image as the player background when the course has an image URL. It waits
     * for the first global layout so the player has a real width and height. It downloads the
     * image on a new thread, scales it to the player's size and hands it over. The listener
     * removes itself on the first callback, so the download starts once.
     */
    public void setBackGroup() {

        if (mCourse.getImageUrl() != null) {
            mVideoFragment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            Bitmap mBitMap = HttpBitMap.getHttpBitmap(mCourse.getImageUrl());
                            // A null bitmap from the download leaves the background unchanged.
                            if (mBitMap != null) {
                                mBitMap = Bitmap.createScaledBitmap(mBitMap, mVideoFragment.getWidth(),
                                        mVideoFragment.getHeight(), true);
                                mVideoFragment.setBackGroup(mBitMap);
                            }
                        }
                    }).start();
                    mVideoFragment.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Records the playing section's chapter and media sequence in the "course" result only when a
     * section with a non-empty id has been played. Unlike the back-button and back-key paths, it
     * overwrites the stored progress even when it is lower. The back key itself is consumed in
     * onKeyUp, which does not call super for it.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentPlayingSection() != null && !TextUtils.isEmpty(getCurrentPlayingSection().getId())) {
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            if (getCurrentPlayingSection() != null) {
                mCourse.setStudiedChapterSeq(getCurrentPlayingSection().getChapterSeq());
                mCourse.setStudiedMediaSeq(getCurrentPlayingSection().getSeq());
            }
            bundle.putSerializable("course", mCourse);
            intent.putExtras(bundle);
            // The caller reads the updated course from the "course" extra.
            this.setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        ViewGroup mContentParent = null;
        int layoutId = R.layout.share_layout;
        int gravity = Gravity.BOTTOM;
        viewId = v.getId();
        int id = v.getId();
        // The toolbar back button keeps progress moving forward only. A later chapter takes both
        // sequence numbers. The same chapter keeps the larger media sequence, and an earlier
        // chapter leaves both as they are. For example, with stored chapter 2, media 3: playing
        // chapter 2, media 5 stores media 5, and playing chapter 1, media 9 changes nothing.
        if (id == R.id.back_img) {
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            if (getCurrentPlayingSection() != null) {
                if (getCurrentPlayingSection().getChapterSeq() > mCourse.getStudiedChapterSeq()) {
                    mCourse.setStudiedChapterSeq(getCurrentPlayingSection().getChapterSeq());
                    mCourse.setStudiedMediaSeq(getCurrentPlayingSection().getSeq());
                } else if (getCurrentPlayingSection().getChapterSeq() >= mCourse.getStudiedChapterSeq()) {
                    mCourse.setStudiedMediaSeq(getCurrentPlayingSection().getSeq() > mCourse.getStudiedMediaSeq() ? getCurrentPlayingSection().getSeq()
                            : mCourse.getStudiedMediaSeq());
                }
            }
            bundle.putSerializable("course", mCourse);
            intent.putExtras(bundle);
            this.setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.note_img) {
            mVideoFragment.setUserVisibleHint(false);
            if (uid == Contants.DEFAULT_UID) {
                MCLoginProxy.loginInstance().login(mContext, loginBackBlock);
            } else {
                dialogFragment = new MCSendTalkDialogFragment(getString(R.string.course_note_label), mCourse.getId());
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                dialogFragment.show(ft, "note");
                note_img.setEnabled(true);
            }
        } else if (id == R.id.share_img) {
            mVideoFragment.setUserVisibleHint(false);
            if (uid == Contants.DEFAULT_UID) {
                MCLoginProxy.loginInstance().login(mContext, loginBackBlock);
            } else {
                dialogFragment = new MCSendTalkDialogFragment(getString(R.string.course_question_label), mCourse.getId());
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                dialogFragment.show(ft, "question");
                note_img.setEnabled(true);
            }
        } else if (id == R.id.detail_tv) {
            mViewPager.setCurrentItem(0, true);
        } else if (id == R.id.chapter_tv) {
            mViewPager.setCurrentItem(1, true);
        } else if (id == R.id.evaluation_tv) {
            if (Const.IS_ZQ) {
                mViewPager.setCurrentItem(2, true);
            }
        } else if (id == R.id.download_img) {
            if (uid == Contants.DEFAULT_UID) {
                MCLoginProxy.loginInstance().login(mContext, loginBackBlock);
            } else {
                popupWindow = chapterDownloadPop();
                popupWindow.setFocusable(true);
                popupWindow.showAtLocation(
                        LayoutInflater.from(mContext).inflate(layoutId, mContentParent), gravity, 0, 0);
            }
        } else if (id == R.id.focus_img) {
            if (uid == Contants.DEFAULT_UID) {
                MCLoginProxy.loginInstance().login(mContext, loginBackBlock);
            } else {
                if (focus_img.getDrawable().getLevel() == 0) {
                    composerButtonsShowHideButton.setVisibility(View.VISIBLE);
                    MyAnimations.startAnimationsIn(composerButtonsWrapper, 300);
                    composerButtonsShowHideButtonIcon.startAnimation(MyAnimations.getRotateAnimation(0, -270, 300));
                    focus_img.getDrawable().setLevel(1);
                } else {
                    MyAnimations.startAnimationsOut(composerButtonsWrapper, 300);
                    focus_img.getDrawable().setLevel(0);
                    Animation rotateAnimation = MyAnimations.getRotateAnimation(-225, 0, 300);
                    composerButtonsShowHideButtonIcon.startAnimation(rotateAnimation);
                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            composerButtonsShowHideButton.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs after a login attempt. It re-reads the stored uid whatever the result code, and if the
     * screen is still alive it resumes the note dialog or the download popup according to viewId.
     * Other buttons are not resumed.
     */
    private MCAnalyzeBackBlock loginBackBlock = new MCAnalyzeBackBlock() {

        @Override
        public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
            if (result.getResultCode() != MCResultCode.MC_RESULT_CODE_SUCCESS && result.getResultCode() != MCResultCode.MC_RESULT_CODE_EMPTY) {
                result.isExposedToUser();
            }

            uid = MCSaveData.getUserInfo(Contants.UID, ShowSACActivity.this).toString();
            if (!ShowSACActivity.this.isFinishing()) {
                if (viewId == R.id.note_img) {
                    dialogFragment = new MCSendTalkDialogFragment(getString(R.string.course_note_label), mCourse.getId());
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    dialogFragment.show(ft, "note");
                } else if (viewId == R.id.download_img) {
                    PopupWindow popWindow = chapterDownloadPop();
                    popWindow.showAtLocation(LayoutInflater.from(mContext).inflate(R.layout.share_layout, null), Gravity.BOTTOM, 0, 0);
                    popWindow.setFocusable(true);
                }
            }
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new course arrives only as a Serializable "course" extra; a missing bundle throws
        // inside the try and leaves course null.
        super.onNewIntent(intent);
        Serializable course = null;
        if (intent != null) {
            try {
                course = intent.getExtras().getSerializable("course");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A different course replaces mCourse and puts the player into its pre-play loading state.
        // The same course, or no course, just marks the player visible again.
        if (course != null && mCourse.getId() != ((MCCourseModel) course).getId()) {
            mCourse = (MCCourseModel) course;
            if (mVideoFragment != null) {
                mVideoFragment.setLoadingBeforePlay();
            }
        } else {
            mVideoFragment.setUserVisibleHint(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the last count composer items by removing the first 6 - count children, which assumes
     * the wrapper starts with six. For example, count 4 removes two views from index 0. A count
     * outside 2 to 6 is only logged and leaves every item, and null is ignored.
     */
    public void removeView(Integer count) {
        if (count == null) return;
        if (count > 6 || count < 2) {
            Log.e("e", "最大数字为6，最小为2");
        } else {
            composerButtonsWrapper.removeViews(0, 6 - count);
        }
    }

    /**
     * Removes the wrapper child at index 1.
     */
    public void removeViewByList(Set<Class> classes) {
        composerButtonsWrapper.getChildCount();
        composerButtonsWrapper.removeViewAt(1);
    }

    /**
     * Keeps the tabs in step with the pager. The selected page's label gets the selected text
     * style and its indicator is shown, the other labels and indicators are reset, and only the
     * selected fragment is left flagged visible. The evaluation tab and fragment are touched only
     * when Const.IS_ZQ is set.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                chapter_tv.setTextAppearance(this,
                        R.style.CourseNameTextStyle);
                detail_tv.setTextAppearance(this,
                        R.style.SectionSelectNameTextStyle);
                tab_detail_img.setVisibility(View.VISIBLE);
                tab_chapter_img.setVisibility(View.INVISIBLE);
                if (mChapterFragment.getVisible()) {
                    mChapterFragment.setVisible(false);
                }
                if (Const.IS_ZQ) {
                    if (mCourseEvaluationFragment.getVisible()) {
                        tab_evaluation_img.setVisibility(View.INVISIBLE);
                        mCourseEvaluationFragment.setVisible(false);
                        tab_evaluation_img.setVisibility(View.INVISIBLE);
                    }
                }
                if (Const.IS_ZQ) {
                    evaluation_tv.setTextAppearance(this,
                            R.style.CourseNameTextStyle);
                }
                mCourseDetailFragment.setVisible(true);
                break;
            case 1:
                detail_tv.setTextAppearance(this, R.style.CourseNameTextStyle);
                chapter_tv.setTextAppearance(this,
                        R.style.SectionSelectNameTextStyle);
                tab_detail_img.setVisibility(View.INVISIBLE);
                tab_chapter_img.setVisibility(View.VISIBLE);
                if (mCourseDetailFragment.getVisible()) {
                    mCourseDetailFragment.setVisible(false);
                }
                if (Const.IS_ZQ) {
                    if (mCourseEvaluationFragment.getVisible()) {
                        tab_evaluation_img.setVisibility(View.INVISIBLE);
                        mCourseEvaluationFragment.setVisible(false);
                    }
                }
                if (Const.IS_ZQ) {
                    evaluation_tv.setTextAppearance(this,
                            R.style.CourseNameTextStyle);
                }
                mChapterFragment.setVisible(true);
                break;
            case 2:
                detail_tv.setTextAppearance(this, R.style.CourseNameTextStyle);
                chapter_tv.setTextAppearance(this,
                        R.style.CourseNameTextStyle);
                tab_detail_img.setVisibility(View.INVISIBLE);
                tab_chapter_img.setVisibility(View.INVISIBLE);
                if (mCourseDetailFragment.getVisible() || mChapterFragment.getVisible()) {
                    mCourseDetailFragment.setVisible(false);
                    mChapterFragment.setVisible(false);
                }
                if (Const.IS_ZQ) {
                    evaluation_tv.setTextAppearance(this,
                            R.style.SectionSelectNameTextStyle);
                    tab_evaluation_img.setVisibility(View.VISIBLE);
                    mCourseEvaluationFragment.setVisible(true);
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The player is marked visible on every resume, before the restart check below.
        mVideoFragment.setUserVisibleHint(true);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Set by onPause, so this restarts the record timer and refreshes the time info for the
        // section that was playing when the screen was left.
        if (should_start_when_resume) {
            should_start_when_resume = false;
            if (mVideoFragment != null && mShouldPlaySection != null) {
                ShowMoocCommon.startRecordTimerNew(mShouldPlaySection,ShowSACActivity.this);
                ShowMoocCommon.updateTimeInfo(mShouldPlaySection.getId(),
                        mCourse.getId(), mVideoFragment.getPlayer());
            }
        }
        // Cleared without further action.
        if (should_resume_loading_when_resume) {
            should_resume_loading_when_resume = false;
        }
        super.onResume();
        // Stamped after super.onResume so isOtherAppBack measures from the moment the screen is
        // back.
        OtherAppBackTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        // Stops the record timer, pauses the player and saves a breakpoint in whole seconds. For
        // example, 125400 ms is sent as "125". Courseware sections get no breakpoint, and the save
        // result is ignored.
        if (mShouldPlaySection != null) {
            ShowMoocCommon.stopRecordTimer(mShouldPlaySection.getId());
        }
        if (mVideoFragment != null) {
            // Read before pausing, so the saved breakpoint is the position playback had reached.
            CurrentPosition = mVideoFragment.getCurrentPosition();
            if (mVideoFragment.isPlaying()) {
                mVideoFragment.pause();
            }
            // The timer restart in onResume depends on this flag.
            should_start_when_resume = true;
        }
        MCLearningRecordService recordService = new MCLearningRecordService();
        if (mShouldPlaySection != null && mShouldPlaySection.getType() != MCMediaType.MC_COURSEWARE_TYPE) {
            recordService.saveBreakPointPlay(mCourse.getId(), mShouldPlaySection.getId(), String.valueOf(CurrentPosition / 1000), new MCAnalyzeBackBlock() {
                @Override
                public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {

                }
            }, mContext);
        }
        if (mVideoFragment != null) {
            should_resume_loading_when_resume = true;
        }
        super.onPause();

    }

    @Override
    protected void onStart() {
        // Sends a what 0 message, which mHandler does not act on.
        mHandler.sendEmptyMessageDelayed(0, 500);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Dropped so a later download confirmation creates a fresh manager.
        manager = null;
        // Any exception from the sensor unregistration or the player call is ignored, so
        // super.onStop still runs.
        try {
            mSensorManager.unregisterListener((SensorEventListener) this);
            mVideoFragment.setUserVisibleHint(false);
        } catch (Exception e) {

        }
        super.onStop();
    }

    /**
     * Asks before downloading a document section. The confirm listener is attached 200 ms after
     * the dialog is shown rather than straight away. Confirming dismisses the dialog, creates the
     * download manager if needed and starts downloading the section's shared URL.
     */
    private void showDownDocDialog(final MCSectionModel section) {
        createCommonDialog("提示", "要查看该资料需要先下载，您继续吗？", R.layout.network_dialog_layout);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downDialog.setCommitListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downDialog.dismiss();
                        if (manager == null) {
                            manager = new MCDownloadManager(ShowSACActivity.this, 0);
                        }
                        manager.setDownloadUrl(section.getSharedUrl(), section);
                        manager.startDownLoad(MCUpgradeType.MC_UPGRADE_TYPE_NEED_UPGRADE, new Handler());
                    }
                });
            }
        }, 200);
    }

    /**
     * Central entry for opening any section. It does nothing unless Const.DSTATE is set. Both
     * fragments are refreshed from mCourse even when section is null. The previous section's timer
     * is stopped and the player stopped before the new section becomes mShouldPlaySection, so at
     * most one record timer is running. Then it branches on the media type.
     */
    public void play(MCSectionModel section) {
        if (!Const.DSTATE) return;
        mChapterFragment.refreshByCourse(mCourse);
        mCourseDetailFragment.refreshByCourse(mCourse);
        if (section == null) return;
        if (this.getCurrentPlayingSection() != null) {
            ShowMoocCommon.stopRecordTimer(this.getCurrentPlayingSection().getId());
        }
        mVideoFragment.stop();
        // Stamped here so the later record calls and activities that receive the section see the
        // current course id.
        section.setCourseId(mCourse.getId());
        mShouldPlaySection = section;
        // Only video sections may rotate, using the orientation saved in onCreate; every other
        // type is locked to portrait.
        if (mShouldPlaySection.getType() == MCMediaType.MC_VIDEO_TYPE) {
            setRequestedOrientation(orgInfo);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        note_img.setVisibility(View.VISIBLE);
        MCNetworkDefine.MCNetworkStatus netStatus = MCNetwork.currentNetwork(this);
        // With no network, no section type is opened: the player is cancelled, the chapter list
        // still marks the current section, and a toast is shown.
        if (netStatus == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE) {
            mVideoFragment.cancleWhenNoWifi();
            mChapterFragment.currentPlayingSection();
            MCToast.show(this, getResources().getString(R.string.download_nonetwork_label));
            return;
        }
        String sharedUrl = section.getSharedUrl();
        mChapterFragment.currentPlayingSection();
        // Link sections open their shared URL in whatever app handles ACTION_VIEW, after the click
        // is recorded.
        if (section.getType() == MCMediaType.MC_LINK_TYPE) {
            ShowMoocCommon.saveClickRecord(section,this);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sharedUrl));
            startActivity(intent);
        } else if (section.getType() == MCMediaType.MC_PROGRAMME_TYPE) {
            ShowMoocCommon.saveClickRecord(section,this);
            Intent intent = new Intent(this, PicTxtWebviewActivity.class);
            intent.putExtra("section", section);
            startActivity(intent);
        } else if (section.getType() == MCMediaType.MC_DOC_TYPE) {
            sharedUrl = section.getSharedUrl();
            // A null, empty or literal "null" shared URL cannot be downloaded, so the user is only
            // told that no address exists.
            if (sharedUrl == null || "".equals(sharedUrl) || "null".equals(sharedUrl)) {
                MCToast.show(this, "暂无下载地址");
                return;
            }
            // An existing local copy is opened directly; otherwise the download dialog is offered.
            String filePath = isFileExist(sharedUrl);
            MCLog.e("filepath", filePath);
            if (!TextUtils.isEmpty(filePath)) {
                ShowMoocCommon.saveClickRecord(section, this);
                File file = new File(filePath);
                OpenFile.openFile(file, this);
            } else {
                showDownDocDialog(section);
            }
        } else if (section.getType() == MCMediaType.MC_VIDEO_TYPE) {
            // On mobile data a video plays only if the user's network setting allows it; otherwise
            // a toast explains and nothing loads.
            if (netStatus == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
                if (!MCUserDefaults.getUserDefaults(mContext, Contants.NETWORK).getBoolean(Contants.NETWORK_SETTING)) {
                    MCToast.show(this, "现在不是WIFI网络呢，请在设置里设置非WIFI环境也在线看视频或者在WIFI环境下观看视频……");
                    return;
                }
            }
            titleText.setText(section.getName());
            // The URL prefers a finished local download over the remote address, and the section's
            // saved time is passed as the start point.
            mVideoFragment.setMediaUrlAndTime(getLoadOrJSONMediaPalyUrl(section), section.getTime());// 设置播放地址
            // Attached before the timer starts so seek tracking applies to this section.
            setRecordListener(mVideoFragment, section);
           
            ShowMoocCommon.startRecordTimerNew(section,this);
            ShowMoocCommon.updateTimeInfo(section.getId(), section.getCourseId(),
                    mVideoFragment.getPlayer());

        } else if (section.getType() == MCMediaType.MC_RESOURCE_TYPE) {
            ShowMoocCommon.saveClickRecord(section,this);
            Intent intent = new Intent(this, DownloadResourcesActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("section", section);
            intent.putExtras(bundle);
            // Request code 10; onActivityResult here forwards results to the share API and the
            // dialog's picture layout and has no case for this code.
            startActivityForResult(intent, 10);

        } else if (section.getType() == MCMediaType.MC_COURSEWARE_TYPE) {
            // The timer starts before the asynchronous lookup, so courseware time is counted from
            // the tap.
            ShowMoocCommon.startRecordTimerNew(section,this);
            initSFPBlock(section);
        } else if (section.getType() == MCMediaType.MC_HOMEWORK_TYPE) {
            ShowMoocCommon.goToHomeworkFromSection(mCourse, section, this);
        } else if (section.getType() == MCMediaType.MC_EVALUATION_TYPE) {
            ShowMoocCommon.goToSelfTestFromSection(mCourse, section, this);
        } else if (section.getType() == MCMediaType.MC_TOPIC_TYPE) {
            ShowMoocCommon.goToThemeForumFromSection(mCourse,section,this);
        } else if(section.getType() == MCMediaType.MC_LIVE_TYPE){
            Intent intent = new Intent(this, MCLiveOnLineActivity.class);
            intent.putExtra("itemsId",section.getId());
            startActivity(intent);

        } else {
            // Unknown media types end with a toast; mShouldPlaySection has already been replaced
            // by then.
            MCToast.show(this, "暂未开放的类型。");
            return;
        }
    }

    /**
     * Fetches courseware details and picks a screen. It proceeds only when the result description
     * contains the success text, and then takes the first result as the courseware model. A
     * non-empty item list opens the list screen. Otherwise a "video_image" courseware opens the
     * image screen and everything else opens a presentation screen. Both of those build a link
     * from the model's link without its query, a token made from the user name and site code, and
     * a path ending in the presentation XML.
     */
    private void initSFPBlock(final MCSectionModel model) {
        MCCourseService courseService = new MCCourseService();
        courseService.getNewSFPInfo(model.getId(), new MCAnalyzeBackBlock(){
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                if(result.getResultDesc().contains("成功")){
                    SFPSectionModel sfpModel = (SFPSectionModel)resultList.get(0);
                    if(sfpModel.itemModelList!=null && sfpModel.itemModelList.size()>0){
                        Intent intent = new Intent(ShowSACActivity.this, MCSFPListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("section", model);
                        bundle.putSerializable("course", mCourse);
                        bundle.putSerializable("itemModel", sfpModel);
                        bundle.putString("path", YUNPAN_PATH);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else{
                            // Here the first segment of cloudPath is URL-decoded and joined with
                            // the second, so cloudPath must contain at least one slash. For
                            // example, cloudPath "a%20b/c" gives path "a b/c", and a link "L?q=1"
                            // becomes "L?token=u/s&path=a b/c/Data/jalnorioPresentation.xml". The
                            // "path" extra is the same link with the file part replaced by
                            // imsmanifest.xml.
                            if(sfpModel.type.equals("video_image")){
                                String link = sfpModel.link;
                                link = link.split("[?]")[0];
                                String token = "?token="+sfpModel.cloudUserName+"/"+sfpModel.cloudSiteCode;
                                String header = sfpModel.cloudUserName+"/"+sfpModel.cloudSiteCode;
                                String[] arr = sfpModel.cloudPath.split("/");
                                String dir = null;
                                try {
                                    dir = URLDecoder.decode(arr[0],"utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String path = dir+"/"+arr[1];
                                link = link + token + "&path="+path+"/Data/jalnorioPresentation.xml";
                                Intent intent = new Intent(ShowSACActivity.this, MCSFPImageBaseActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("section", model);
                                bundle.putSerializable("course", mCourse);
                                intent.putExtras(bundle);
                                intent.putExtra("link", link);
                                intent.putExtra("path", link.replace("Data/jalnorioPresentation.xml", "imsmanifest.xml"));
                                intent.putExtra("cloudPath", path);
                                intent.putExtra("header", header);
                                startActivity(intent);
                                // Returning here keeps the general presentation branch below from
                                // also starting.
                                return;
                            }
                           //没有数据 直接跳转课件讲堂
                           String link = sfpModel.link;
                           link = link.split("[?]")[0];
                           String token = "?token="+sfpModel.cloudUserName+"/"+sfpModel.cloudSiteCode;
                           String header = sfpModel.cloudUserName+"/"+sfpModel.cloudSiteCode;

                           // This branch uses cloudPath as is, without decoding, and builds the
                           // manifest URL separately from the presentation URL.
                           String path = sfpModel.cloudPath;
                           String manifest_path = link + token + "&path="+path+"/imsmanifest.xml";
                           link = link + token + "&path="+path+"/Data/jalnorioPresentation.xml";

                           Intent intent;
                           // Sections whose name contains "FLASH" open the screen without
                           // thumbnails.
                           if(model.getName().contains("FLASH")){
                               intent = new Intent(ShowSACActivity.this, MCSFPScreenNoThumbActivity.class);
                           }else{
                               intent = new Intent(ShowSACActivity.this, MCSFPScreenActivity.class);
                           }
                           Bundle bundle = new Bundle();
                           bundle.putSerializable("section", model);
                           bundle.putSerializable("course", mCourse);
                           intent.putExtras(bundle);
                           intent.putExtra("link", link);
                           intent.putExtra("path", manifest_path);
                           intent.putExtra("cloudPath", path);
                           intent.putExtra("header", header);
                           startActivity(intent);
                    }
                }

            }
        },this);

    }

    /**
     * 设置侦听
     *
     * @param jalnorioVideoView
     * @param section        当前小节
     */
    private void setRecordListener(final JalnorioVideoView jalnorioVideoView, final MCSectionModel section) {

        // Records viewing spans around seeks. The seek bar's progress is treated as parts per
        // thousand of the duration, so progress 250 on a 200000 ms video is position 50000 ms.
        // Programmatic progress updates refresh model to the current position. When a seek starts,
        // a record is saved from the section's stored time up to model.endIndex. When it ends, the
        // new position becomes both model.startIndex and the section's time in seconds, which is
        // the start of the next saved span.
        jalnorioVideoView.setRecordListener(new SaveRecordInterface() {
            // Stays null until the player first reports a non-user progress change, and both seek
            // callbacks skip their work until then.
            SaveRecordModel model = null;

            @Override
            public void trackSeekBar(SeekBar bar, long durition) {
                MCLearningRecordService service = new MCLearningRecordService();
                if (model != null) {
                    // section.getTime() must parse as a whole number of seconds; it is converted
                    // to milliseconds for formatting.
                    service.saveVideoRecord(mCourse.getId(), section.getId(), TimeFormatUtils.formatTime(Long.parseLong(section.getTime()) * 1000),
                            TimeFormatUtils.formatTime(model.endIndex), TimeFormatUtils.formatTime(durition), new MCAnalyzeBackBlock() {
                                @Override
                                public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {

                                }
                            }, mContext);
                }
            }

            @Override
            public void afterTrackSeekbar(SeekBar bar, long durition) {
                long newposition = bar.getProgress() * durition / 1000;
                if (model != null) {
                    model.startIndex = newposition;
                    section.setTime(String.valueOf(model.startIndex / 1000));
                }
            }

            @Override
            public void progressChanged(SeekBar bar, long durition, boolean fromuser) {
                // User drags are skipped, so endIndex keeps the position playback had reached
                // before the seek began.
                if (!fromuser) {
                    long newposition = bar.getProgress() * durition / 1000;
                    model = new SaveRecordModel(newposition, newposition);
                    model.endIndex = bar.getProgress() * durition / 1000;
                }
            }
        });
    }

    /**
     * Returns the local file path when the download queue holds a finished task for this section
     * and the file path is non-empty; otherwise it returns the section's media URL.
     */
    public String getLoadOrJSONMediaPalyUrl(MCSectionModel section) {
        MCDownloadTask itemTask = MCDownloadQueue.mDownloadTasks.get(section.getId());
        String url = "";
        if (itemTask != null && itemTask.getNode().isDownloadOver()) {
            String id = String.valueOf(itemTask.getNode().getSectionId());
            url = FileUtils.getVideoFullPath(id);
            if (TextUtils.isEmpty(url)) {
                url = section.getMediaUrl();
            }
        } else {
            url = section.getMediaUrl();
        }
        return url;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed here. A release within 150 ms of the last resume is
        // ignored. In full screen it only forces portrait, counts the exit and clears
        // isFullByClick. Otherwise it saves forward-only progress into the "course" result, with
        // the same rules as the toolbar back button, and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isOtherAppBack(150)) {
                if (mVideoFragment != null && mVideoFragment.isFullScreen()) {
                    clickCount++;
                    isFullByClick = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    if (getCurrentPlayingSection() != null) {
                        if (getCurrentPlayingSection().getChapterSeq() > mCourse.getStudiedChapterSeq()) {
                            mCourse.setStudiedChapterSeq(getCurrentPlayingSection().getChapterSeq());
                            mCourse.setStudiedMediaSeq(getCurrentPlayingSection().getSeq());
                        } else if (getCurrentPlayingSection().getChapterSeq() >= mCourse.getStudiedChapterSeq()) {
                            mCourse.setStudiedMediaSeq(getCurrentPlayingSection().getSeq() > mCourse.getStudiedMediaSeq() ? getCurrentPlayingSection().getSeq()
                                    : mCourse.getStudiedMediaSeq());
                        }
                    }
                    bundle.putSerializable("course", mCourse);
                    intent.putExtras(bundle);
                    this.setResult(RESULT_OK, intent);

                    finish();
                }
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }

    /**
     * True when fewer than IntervalTime milliseconds have passed since onResume stamped
     * OtherAppBackTime. For example, resuming at 1000 and releasing at 1100 gives 100, which is
     * under 150, so the key is ignored.
     */
    private boolean isOtherAppBack(int IntervalTime) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - OtherAppBackTime < IntervalTime) {
            return true;
        }
        return false;
    }

    /**
     * Looks for the URL's last path segment as a file under Contants.APK_PATH. For example,
     * ".../docs/a.pdf" checks APK_PATH/a.pdf. It returns the absolute path when a regular file
     * exists, or an empty string otherwise, which play() treats as not downloaded.
     */
    private String isFileExist(String fileUrl) {
        String filePath = "";
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
        File file = new File(Contants.APK_PATH + File.separator + fileName);
        if (file.exists() && file.isFile()) {
            filePath = file.getAbsolutePath();
        }
        return filePath;
    }

    /**
     * 处理布局的开合效果
     *
     * @param isOpen
     */
    public synchronized void animation(final boolean isOpen) {
        // Runs only when the requested state differs from mCurrentStatus. Opening grows the
        // container from 0 to the measured height and closing shrinks it back. For example, with
        // height 600, a fraction of 0.5 gives 300 px either way. The state flag flips as soon as
        // the animation starts.
        if (mCurrentStatus != isOpen) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float cVal = (Float) animator.getAnimatedValue();
                    if (isOpen) {
                        layoutParamsFram.height = (int) (height * cVal);
                    } else {
                        layoutParamsFram.height = (int) (height * (1 - cVal));
                    }
                    playerLayout.setLayoutParams(layoutParamsFram);
                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();
            mCurrentStatus = isOpen;
        }
    }

    /* 网络发生变化后 */
    private BroadcastReceiver mNetworkListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // No network returns at once, because play() handles the offline case when a section
            // is chosen.
            MCNetworkStatus status = MCNetwork.currentNetwork(context);// 获取当前连接网络的类型
            if (status == MCNetworkStatus.MC_NETWORK_STATUS_NONE) {
                return;
            } else {
                // Switching to mobile data stops the player unless the user allowed non-WiFi
                // viewing, the same setting play() checks.
                if (status == MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
                    if (!MCUserDefaults.getUserDefaults(mContext, Contants.NETWORK).getBoolean(Contants.NETWORK_SETTING)) {
                        if (mVideoFragment != null) {
                            mVideoFragment.cancleWhenNoWifi();
                        }
                    }

                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Undoes the registration made in onCreate, then cancels the timer and releases the
        // player.
        unregisterReceiver(mNetworkListener);
        timer.cancel();
        mVideoFragment.release();
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the configuration change to the player, which decides whether it is now full
        // screen and calls back into adjustVideoView.
        mVideoFragment.onConfigurationChanged();
    }

    @Override
    public void adjustVideoView() {
        if (mVideoFragment.isFullScreen()) {
            ShowSACActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
            params.height = MCResolution.getInstance(this).getDevHeight(this);
            params.width = MCResolution.getInstance(this).getDevWidth(this);
            playerLayout.setLayoutParams(params);
        } else {
            ShowSACActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ViewGroup.LayoutParams params = playerLayout.getLayoutParams();
            params.width = MCResolution.getInstance(this).getDevWidth(this);
            params.height = (params.width * 9) / 16;
            playerLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the share API and, when a dialog with a picture layout is open, to
        // that layout; super is not called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (dialogFragment != null && dialogFragment.getPic_layout() != null) {
            dialogFragment.getPic_layout().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces downDialog with a new dialog and shows it through a fragment transaction, so
     * showDownDocDialog finds the new instance when its delayed listener runs.
     */
    public void createCommonDialog(String title, String content, int layoutId)
    {
        downDialog = new MCCommonDialog(title,content,layoutId);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        downDialog.show(ft,"下载");
    }



}
