/*
 * Builds a home screen from a title description (a top image, a row of scroll entries and a list
 * of content sections), then fills the sections with notice, in-study course and score lists.
 * onCreateView wires the views and starts loading: the title comes from its cache file when one
 * exists, else from XLHomePageService. The title callback sets the requestNotice, requestCourse
 * and requestScore flags, builds the section callbacks in initContentBlock and requests each
 * flagged section. Each section callback draws its rows into a child of lv_content picked by fixed
 * position, and on a network failure re-reads that section's cache file through itself. onRefresh
 * repeats the section requests for the flags already set.
 */
package cn.com.jalnorio.xlzx.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.jalnorio.xlzx.R;
import cn.com.jalnorio.xlzx.base.XLBaseV4Fragment;
import cn.com.jalnorio.xlzx.model.XLCourseListModel;
import cn.com.jalnorio.xlzx.model.XLHomePageScrollTitleModel;
import cn.com.jalnorio.xlzx.model.XLHomePageTitleModel;
import cn.com.jalnorio.xlzx.model.XLNoticeModel;
import cn.com.jalnorio.xlzx.model.XLScoreListModel;
import cn.com.jalnorio.xlzx.service.XLHomePageService;
import cn.com.jalnorio.xlzx.ui.activity.XLCourseDetailToListActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLMainActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLNoticeListActivity;
import cn.com.jalnorio.xlzx.ui.activity.XLSearchScoreActivity;
import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import cn.com.jalnorio.xlzx.ui.adapter.HomePageGridViewAdapter;
import cn.com.jalnorio.xlzx.ui.view.ThirdViews.sensorimageview.KCGravityScrollView;

import com.bumptech.glide.Glide;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.log.MCLog;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.utils.DensityUtil;
import com.zaldevo.base.utils.YouMengUtils;
import com.zaldevo.imooc.logic.contants.Contants;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service_.MCAnalyzeBackBlock;
import com.zaldevo.imooc.logic.utils.Const;
import com.zaldevo.imooc.logic.utils.FileUtils;
import com.zaldevo.imooc.ui.view.BaseTitleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the swipe layout's listener in initView, so a pull-down gesture calls onRefresh;
 * the lv_content children, the flags and the callback fields are shared state that every callback
 * below reads or writes.
 */
public class HomeFragment extends XLBaseV4Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each notice row appends "?noticeId=" and the notice id to this address, so a notice with id
     * 42 opens this action with the query "?noticeId=42".
     */
    public String baseUrl = Const.SITE_LOCAL_URL + "/mobile/notice_detial.action";

    private View view;
    private GridView scrollView_gv;
    private MCAnalyzeBackBlock getTitleBlock;
    private LinearLayout lv_content;
    private KCGravityScrollView kcGravityScrollView;
    private SwipeRefreshLayout refresh_layout;
    private RelativeLayout empty_layout;
    private Dialog loading;
    private BaseTitleView titleView;
    /**
     * Number of scroll entries that fit across one screen width; getColumnWidth divides the screen
     * width by it, so each entry is a quarter of the screen wide.
     */
    private int SCROLL_NUM = 4;
    /**
     * Only valid after getColumnWidth has run, which setScrollAdapter does before it reads this
     * value.
     */
    private int ColumnWidth;
    private String onlineCourseData;
    private String scoreData;
    private String noticeData;
    private String titleData;
    /**
     * Replaced by the title model's content list on each successful title callback; the loop that
     * sets the three request flags walks it.
     */
    private List<XLHomePageScrollTitleModel> contentList = new ArrayList<>();
    private MCAnalyzeBackBlock getNoticeTitleBlock;
    private MCAnalyzeBackBlock getCourseTitleBlock;
    private MCAnalyzeBackBlock getScoreTitleBlock;
    /**
     * These flags are only ever set to true, in the title callback, and nothing in this class
     * clears them, so once a section has been seen onRefresh keeps requesting it; requestNotice
     * also decides which lv_content child each section callback writes to.
     */
    private boolean requestNotice;
    private boolean requestCourse;
    private boolean requestScore;
    private ImageView iv_head_icon;
    private RelativeLayout rl_empty;

    /**
     * Each file holds the raw text of one answer; it is read with FileUtils.readSDFile and handed
     * to analyzeDataWithResult with a success-coded result, so cached text is drawn exactly like a
     * fresh answer.
     */
    private static final String NOTICE_NAME = Contants.IMAGE_PATH + "/homeNotice.txt";
    private static final String ONLINECOURSE_NAME = Contants.IMAGE_PATH + "/homeOnline.txt";
    private static final String SCORE_NAME = Contants.IMAGE_PATH + "/homeScore.txt";
    private static final String TITLE_NAME = Contants.IMAGE_PATH + "/homeTitle.txt";

    /**
     * Built once per instance from the same paths as the constants above; setCache tests these,
     * while the failure branches of the callbacks build new File objects for the same paths.
     */
    File file_notice = new File(NOTICE_NAME);
    File file_online = new File(ONLINECOURSE_NAME);
    File file_score = new File(SCORE_NAME);
    File file_title = new File(TITLE_NAME);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_page_fragment, container, false);
        initView(view);
        // The spinner is started before the first requests go out, so that no answer (nor a
        // cached or offline one, given at once) comes before it, and after onRefresh, which stops
        // it when no score request goes out. The score callbacks set it back to false, or the
        // title callback when the title fails or has no score section.
        onRefresh();
        refresh_layout.setRefreshing(true);
        initTitleBlock();
        initCache();
        return view;
    }

    /**
     * With a title cache file, the title and section caches are drawn through setCache; without
     * one, only the title request goes out from here, and a section cache is then used only by a
     * callback's network-failure branch. The success code set here is what routes cached text into
     * the success branch of each callback.
     */
    private void initCache() {
        MCCommonResult result = new MCCommonResult();
        result.setResultCode(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS);
        if (file_title.exists()) {
            setCache(result);
        } else {
            XLHomePageService.getInstance().getHomePageTitle(getTitleBlock);
        }
    }

    /**
     * The title is handled first because its callback sets the request flags and assigns the
     * section callback fields that the reads below pass on. If reading the title throws, the error
     * is printed and the section reads still go on with whatever those fields hold at that point.
     */
    private void setCache(MCCommonResult result) {
        //首页标题
        try {
            titleData = FileUtils.readSDFile(TITLE_NAME);
            XLHomePageService.getInstance().analyzeDataWithResult(result, titleData, XLHomePageTitleModel.class, getTitleBlock);

        } catch (IOException e) {

            e.printStackTrace();

        }

        //通知公告
        if (file_notice.exists()) {

            if (file_notice.exists()) {
                try {
                    noticeData = FileUtils.readSDFile(NOTICE_NAME);
                    XLHomePageService.getInstance().analyzeDataWithResult(result, noticeData, XLNoticeModel.class, getNoticeTitleBlock);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {

                LinearLayout course_content = (LinearLayout) lv_content.getChildAt(0);
                LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                rl_empty.setVisibility(View.VISIBLE);
                ll_course_title.setVisibility(View.GONE);
            }
            //在学课程
            if (file_online.exists()) {
                try {
                    onlineCourseData = FileUtils.readSDFile(ONLINECOURSE_NAME);
                    XLHomePageService.getInstance().analyzeDataWithResult(result, onlineCourseData, XLCourseListModel.class, getCourseTitleBlock);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {

                // A missing section cache shows that section's empty view and hides its row
                // container, so the section is not left with no rows and no message.
                LinearLayout course_content = (LinearLayout) lv_content.getChildAt(1);
                LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                rl_empty.setVisibility(View.VISIBLE);
                ll_course_title.setVisibility(View.GONE);
            }

            if (file_score.exists()) {
                try {
                    scoreData = FileUtils.readSDFile(SCORE_NAME);
                    XLHomePageService.getInstance().analyzeDataWithResult(result, scoreData, XLScoreListModel.class, getScoreTitleBlock);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {

                LinearLayout course_content = (LinearLayout) lv_content.getChildAt(2);
                LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                rl_empty.setVisibility(View.VISIBLE);
                ll_course_title.setVisibility(View.GONE);
            }

        } else {
            //在学课程
            if (file_online.exists()) {
                try {
                    onlineCourseData = FileUtils.readSDFile(ONLINECOURSE_NAME);
                    XLHomePageService.getInstance().analyzeDataWithResult(result, onlineCourseData, XLCourseListModel.class, getCourseTitleBlock);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {

                // getChildAt gives null when the title produced fewer sections than this index;
                // returning here also skips the score step below, so a missing course section
                // leaves scores to the network request.
                LinearLayout course_content = (LinearLayout) lv_content.getChildAt(0);
                if (course_content == null) {
                    return;
                }
                LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                rl_empty.setVisibility(View.VISIBLE);
                ll_course_title.setVisibility(View.GONE);
            }

            if (file_score.exists()) {
                try {
                    scoreData = FileUtils.readSDFile(SCORE_NAME);
                    XLHomePageService.getInstance().analyzeDataWithResult(result, scoreData, XLScoreListModel.class, getScoreTitleBlock);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {

                LinearLayout course_content = (LinearLayout) lv_content.getChildAt(1);
                if (course_content == null) {
                    return;
                }
                LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                rl_empty.setVisibility(View.VISIBLE);
                ll_course_title.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Must run before any request or callback, since they all use lv_content and refresh_layout;
     * the fixed title text is set here and never changed in this class.
     */
    private void initView(View view) {
        titleView = (BaseTitleView) view.findViewById(R.id.titleView);
        titleView.setTitle("晨光学院");
        titleView.setLeftImgVisible(false);
        empty_layout = (RelativeLayout) view.findViewById(R.id.empty_layout);
        refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        scrollView_gv = (GridView) view.findViewById(R.id.scrollView_gv);
        lv_content = (LinearLayout) view.findViewById(R.id.lv_content);
        refresh_layout.setColorSchemeResources(R.color.theme_color);
        refresh_layout.setOnRefreshListener(this);
        kcGravityScrollView = (KCGravityScrollView) view.findViewById(R.id.root);
    }

    /**
     * The cast binds to screenWidth before the division, so this is integer division: a
     * 1080-pixel-wide screen gives 270, and a 1082-pixel one also gives 270 because the remainder
     * is dropped.
     */
    private void getColumnWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;//获取屏幕宽度
        ColumnWidth = (int) screenWidth / SCROLL_NUM;
    }

    @Override
    public void onResume() {
        super.onResume();
        kcGravityScrollView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        kcGravityScrollView.pause();
    }

    String picUrl;

    /**
     * Lays the entries out as a single row: as many columns as items, each ColumnWidth wide, with
     * the grid exactly that total width and 80 dp high. For example, 6 items on a 1080-pixel
     * screen give 6 × 270 = 1620 pixels, wider than the screen; an empty list gives a grid of
     * width 0.
     */
    private void setScrollAdapter(ArrayList dataList) {
        getColumnWidth();
        HomePageGridViewAdapter adapter = new HomePageGridViewAdapter(getActivity(), dataList);
        scrollView_gv.setAdapter(adapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adapter.getCount() * ColumnWidth, DensityUtil.dip2px(80));
        scrollView_gv.setLayoutParams(params);
        scrollView_gv.setColumnWidth(ColumnWidth);
        scrollView_gv.setNumColumns(adapter.getCount());
    }

    /**
     * The child indices the callbacks write to depend on requestNotice alone. The course and score
     * callbacks are built in both branches even when their own flags are false, while the notice
     * callback exists only when requestNotice is set. Must run after the flags are set and before
     * any section request, since the requests pass the fields assigned here.
     */
    private void initContentBlock() {
        if (requestNotice) {
            getNoticeTitleBlock = new MCAnalyzeBackBlock() {
                @Override
                public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                    // The row container is cleared before rows are added, so a second answer for
                    // the same section (a cached one and then a network one, or a refresh)
                    // replaces the rows rather than adding to them; every notice row is 48 dp
                    // high.
                    if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                        //成功
                        LinearLayout content = (LinearLayout) lv_content.getChildAt(0);
                        LinearLayout ll_content_title = (LinearLayout) content.findViewById(R.id.ll_content_title);
                        RelativeLayout rl_empty = (RelativeLayout) content.findViewById(R.id.empty_none);
                        ll_content_title.setVisibility(View.VISIBLE);
                        rl_empty.setVisibility(View.GONE);
                        ll_content_title.removeAllViews();
                        for (int i = 0; i < resultList.size(); i++) {
                            final XLNoticeModel model = (XLNoticeModel) resultList.get(i);
                            RelativeLayout content_item = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_page_notice_item, null);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48));
                            content_item.setLayoutParams(params);
                            content_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The link is baseUrl plus "?noticeId=" plus the notice id,
                                    // sent with the notice title under the keys "link" and
                                    // "title". readStatus is set to "1" on the in-memory row model
                                    // before the page opens.
                                    Intent intent = new Intent(getActivity(), OpenOtherUrlActivity.class);
                                    String link = baseUrl + "?noticeId=" + model.getId();
                                    String title = model.getTitle();
                                    intent.putExtra("link", link);
                                    intent.putExtra("title", title);
                                    model.readStatus = "1";
                                    startActivity(intent);
                                }
                            });
                            TextView tv_dot_title = (TextView) content_item.findViewById(R.id.tv_dot_title);
                            TextView tv_dot_right_text = (TextView) content_item.findViewById(R.id.tv_dot_right_text);
                            tv_dot_title.setText(model.getTitle());
                            tv_dot_right_text.setText(model.getTime());
                            ll_content_title.addView(content_item);
                        }
                    } else {
                        //失败 读取缓存
                        File file = new File(NOTICE_NAME);
                        // The cached text is passed with this success-coded result rather than
                        // with the failed result, so the re-entry into this same callback draws
                        // the rows instead of looping back into this branch.
                        MCCommonResult cacheResult = new MCCommonResult();
                        cacheResult.setResultCode(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS);
                        // Only an unreachable server falls back to the cache; an empty or refused
                        // answer read back from it comes here again and ends in the empty view.
                        if (file.exists() && result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                            try {
                                noticeData = FileUtils.readSDFile(NOTICE_NAME);
                                XLHomePageService.getInstance().analyzeDataWithResult(cacheResult, noticeData, XLNoticeModel.class, getNoticeTitleBlock);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {

                            LinearLayout course_content = (LinearLayout) lv_content.getChildAt(0);
                            LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                            RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                            rl_empty.setVisibility(View.VISIBLE);
                            ll_course_title.setVisibility(View.GONE);
                        }
                    }
                }
            };
            // In the layout with notices, courses go to child 1. Each course row loads its picture
            // with Glide and shows course_default_bg when loading fails.
            getCourseTitleBlock = new MCAnalyzeBackBlock() {
                @Override
                public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                    if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                        //成功
                        LinearLayout course_content = (LinearLayout) lv_content.getChildAt(1);
                        LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                        RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                        ll_course_title.setVisibility(View.VISIBLE);
                        rl_empty.setVisibility(View.GONE);
                        ll_course_title.removeAllViews();
                        for (int i = 0; i < resultList.size(); i++) {
                            final XLCourseListModel model = (XLCourseListModel) resultList.get(i);
                            RelativeLayout content_item = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.study_list_item, null);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            content_item.setLayoutParams(params);
                            TextView study_course_name = (TextView) content_item.findViewById(R.id.study_course_name);
                            ImageView course_img = (ImageView) content_item.findViewById(R.id.course_img);
                            TextView study_credit = (TextView) content_item.findViewById(R.id.study_credit);
                            final int finalI = i;
                            content_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only the first three rows send an analytics event; a fourth
                                    // row (index 3) opens the course with no event. The index is
                                    // copied into finalI because the listener can only capture a
                                    // final local.
                                    if (finalI == 0) {
                                        YouMengUtils.onEvent(getActivity(), "index_study_one");
                                    } else if (finalI == 1) {
                                        YouMengUtils.onEvent(getActivity(), "index_study_two");
                                    } else if (finalI == 2) {
                                        YouMengUtils.onEvent(getActivity(), "index_study_three");
                                    }
                                    // The row's id, photo, name and credit are copied into an
                                    // MCCourseModel, which travels as a Serializable extra under
                                    // the key "course".
                                    MCCourseModel courseModel = new MCCourseModel();
                                    courseModel.setId(model.getCourseId());
                                    courseModel.setImageUrl(model.getPhoto());
                                    courseModel.setName(model.getCourseName());
                                    courseModel.setCredit(model.credit);
                                    Intent intent = new Intent(getActivity(), XLCourseDetailToListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("course", courseModel);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });


                            study_course_name.setText(model.getCourseName());
                            study_credit.setText(model.credit);
                            Glide.with(getActivity()).load(model.getPhoto()).error(R.drawable.course_default_bg).into(course_img);
                            ll_course_title.addView(content_item);
                        }
                    } else {
                        //失败 读取缓存
                        File file = new File(ONLINECOURSE_NAME);
                        MCCommonResult cacheResult = new MCCommonResult();
                        cacheResult.setResultCode(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS);
                        // Only an unreachable server falls back to the cache; an empty or refused
                        // answer read back from it comes here again and ends in the empty view.
                        if (file.exists() && result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                            try {
                                onlineCourseData = FileUtils.readSDFile(ONLINECOURSE_NAME);
                                XLHomePageService.getInstance().analyzeDataWithResult(cacheResult, onlineCourseData, XLCourseListModel.class, getCourseTitleBlock);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {

                            LinearLayout course_content = (LinearLayout) lv_content.getChildAt(1);
                            LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                            RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                            rl_empty.setVisibility(View.VISIBLE);
                            ll_course_title.setVisibility(View.GONE);
                        }
                    }
                }
            };

            // Stops the spinner before looking at the result, so any answer ends it, including a
            // cached answer re-entering after a network failure. The notice and course callbacks
            // never stop it, which is why onRefresh and the title callback stop it themselves when
            // no score request goes out.
            getScoreTitleBlock = new MCAnalyzeBackBlock() {
                @Override
                public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                    refresh_layout.setRefreshing(false);
                    if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                        //成功
                        LinearLayout content = (LinearLayout) lv_content.getChildAt(2);
                        RelativeLayout rl_empty = (RelativeLayout) content.findViewById(R.id.empty_none);
                        LinearLayout ll_content_title = (LinearLayout) content.findViewById(R.id.ll_content_title);
                        ll_content_title.setVisibility(View.VISIBLE);
                        rl_empty.setVisibility(View.GONE);
                        ll_content_title.removeAllViews();
                        for (int i = 0; i < resultList.size(); i++) {
                            final XLScoreListModel model = (XLScoreListModel) resultList.get(i);
                            // Score rows reuse the notice row layout, with the course name on the
                            // left and the score in the right-hand text; these rows have no click
                            // action.
                            RelativeLayout content_item = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_page_notice_item, null);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48));
                            content_item.setLayoutParams(params);
                            TextView tv_dot_title = (TextView) content_item.findViewById(R.id.tv_dot_title);
                            TextView tv_dot_right_text = (TextView) content_item.findViewById(R.id.tv_dot_right_text);

                            tv_dot_title.setText(model.courseName);
                            tv_dot_right_text.setText(model.courseScore);
                            ll_content_title.addView(content_item);
                        }
                    } else {
                        //失败 读取缓存
                        File file = new File(SCORE_NAME);
                        MCCommonResult cacheResult = new MCCommonResult();
                        cacheResult.setResultCode(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS);
                        // Only an unreachable server falls back to the cache; an empty or refused
                        // answer read back from it comes here again and ends in the empty view.
                        if (file.exists() && result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                            try {
                                scoreData = FileUtils.readSDFile(SCORE_NAME);
                                XLHomePageService.getInstance().analyzeDataWithResult(cacheResult, scoreData, XLScoreListModel.class, getScoreTitleBlock);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {

                            LinearLayout course_content = (LinearLayout) lv_content.getChildAt(2);
                            LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                            RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                            rl_empty.setVisibility(View.VISIBLE);
                            ll_course_title.setVisibility(View.GONE);
                        }
                    }
                }
            };


        } else {
            // Layout without notices: courses take child 0 and scores child 1, one position lower
            // than in the branch above.
            getCourseTitleBlock = new MCAnalyzeBackBlock() {
                @Override
                public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                    if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                        //成功
                        LinearLayout course_content = (LinearLayout) lv_content.getChildAt(0);
                        LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                        RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                        ll_course_title.setVisibility(View.VISIBLE);
                        rl_empty.setVisibility(View.GONE);
                        ll_course_title.removeAllViews();
                        for (int i = 0; i < resultList.size(); i++) {
                            final XLCourseListModel model = (XLCourseListModel) resultList.get(i);
                            RelativeLayout content_item = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.study_list_item, null);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            content_item.setLayoutParams(params);
                            TextView study_course_name = (TextView) content_item.findViewById(R.id.study_course_name);
                            ImageView course_img = (ImageView) content_item.findViewById(R.id.course_img);
                            TextView study_credit = (TextView) content_item.findViewById(R.id.study_credit);
                            ImageView study_img = (ImageView) content_item.findViewById(R.id.study_img);
                            final int finalI = i;
                            content_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finalI == 0) {
                                        YouMengUtils.onEvent(getActivity(), "index_study_one");
                                    } else if (finalI == 1) {
                                        YouMengUtils.onEvent(getActivity(), "index_study_two");
                                    } else if (finalI == 2) {
                                        YouMengUtils.onEvent(getActivity(), "index_study_three");
                                    }
                                    MCCourseModel courseModel = new MCCourseModel();
                                    courseModel.setId(model.getCourseId());
                                    courseModel.setImageUrl(model.getPhoto());
                                    courseModel.setName(model.getCourseName());
                                    courseModel.setCredit(model.credit);
                                    Intent intent = new Intent(getActivity(), XLCourseDetailToListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("course", courseModel);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });


                            study_course_name.setText(model.getCourseName());
                            study_credit.setText(model.credit);
                            Glide.with(getActivity()).load(model.getPhoto()).error(R.drawable.course_default_bg).into(course_img);
                            ll_course_title.addView(content_item);
                        }
                    } else {
                        //失败 读取缓存
                        File file = new File(ONLINECOURSE_NAME);
                        MCCommonResult cacheResult = new MCCommonResult();
                        cacheResult.setResultCode(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS);
                        // Only an unreachable server falls back to the cache, as in the layout
                        // with notices.
                        if (file.exists() && result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                            try {
                                onlineCourseData = FileUtils.readSDFile(ONLINECOURSE_NAME);
                                XLHomePageService.getInstance().analyzeDataWithResult(cacheResult, onlineCourseData, XLCourseListModel.class, getCourseTitleBlock);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {

                            LinearLayout course_content = (LinearLayout) lv_content.getChildAt(0);
                            LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                            RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                            rl_empty.setVisibility(View.VISIBLE);
                            ll_course_title.setVisibility(View.GONE);
                        }
                    }
                }
            };
            // Like the score callback above, this stops the spinner first for every result; only
            // the child index differs.
            getScoreTitleBlock = new MCAnalyzeBackBlock() {
                @Override
                public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                    refresh_layout.setRefreshing(false);
                    if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                        //成功
                        LinearLayout content = (LinearLayout) lv_content.getChildAt(1);
                        RelativeLayout rl_empty = (RelativeLayout) content.findViewById(R.id.empty_none);
                        LinearLayout ll_content_title = (LinearLayout) content.findViewById(R.id.ll_content_title);
                        ll_content_title.setVisibility(View.VISIBLE);
                        rl_empty.setVisibility(View.GONE);
                        ll_content_title.removeAllViews();
                        for (int i = 0; i < resultList.size(); i++) {
                            final XLScoreListModel model = (XLScoreListModel) resultList.get(i);
                            RelativeLayout content_item = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_page_notice_item, null);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(48));
                            content_item.setLayoutParams(params);
                            TextView tv_dot_title = (TextView) content_item.findViewById(R.id.tv_dot_title);
                            TextView tv_dot_right_text = (TextView) content_item.findViewById(R.id.tv_dot_right_text);

                            tv_dot_title.setText(model.courseName);
                            tv_dot_right_text.setText(model.courseScore);
                            ll_content_title.addView(content_item);
                        }
                    } else {
                        //失败 读取缓存
                        File file = new File(SCORE_NAME);
                        MCCommonResult cacheResult = new MCCommonResult();
                        cacheResult.setResultCode(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS);
                        // The cache is read only when the file exists and the failure was a
                        // network one; any other failure shows the empty view straight away.
                        if (file.exists() && result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                            try {
                                scoreData = FileUtils.readSDFile(SCORE_NAME);
                                XLHomePageService.getInstance().analyzeDataWithResult(cacheResult, scoreData, XLScoreListModel.class, getScoreTitleBlock);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {

                            LinearLayout course_content = (LinearLayout) lv_content.getChildAt(1);
                            LinearLayout ll_course_title = (LinearLayout) course_content.findViewById(R.id.ll_content_title);
                            RelativeLayout rl_empty = (RelativeLayout) course_content.findViewById(R.id.empty_none);
                            rl_empty.setVisibility(View.VISIBLE);
                            ll_course_title.setVisibility(View.GONE);
                        }
                    }
                }
            };
        }
    }

    /**
     * Must run before initCache, which passes getTitleBlock either to the cached parse or to the
     * network request.
     */
    private void initTitleBlock() {
        getTitleBlock = new MCAnalyzeBackBlock() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List resultList) {
                if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                    //成功
                    XLHomePageTitleModel model = (XLHomePageTitleModel) resultList.get(0);
                    MCLog.d("KCKC", "请求接口回调之后");
                    kcGravityScrollView.resume();
                    picUrl = Const.SITE_LOCAL_URL + model.getTopIcon();
                    kcGravityScrollView.set_ImageView(Const.SITE_LOCAL_URL + model.getTopIcon());
                    setScrollAdapter(model.getScroll_title());
                    contentList = model.getContent_title();
                    // One home_page_content view is appended to lv_content for each content entry,
                    // in list order. The fixed child indices in the section callbacks assume this
                    // order is notices, courses, scores, or courses, scores when notices are
                    // absent.
                    for (int i = 0; i < model.getContent_title().size(); i++) {
                        LinearLayout content = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_page_content, null);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.topMargin = DensityUtil.px2dip(30);
                        content.setLayoutParams(params);
                        MCImageView iv_content_icon = (MCImageView) content.findViewById(R.id.iv_content_icon);
                        TextView tv_content_title = (TextView) content.findViewById(R.id.tv_content_title);
                        TextView tv_more = (TextView) content.findViewById(R.id.tv_more);
                        final String title = model.getContent_title().get(i).getTitle();
                        tv_content_title.setText(title);
                        iv_content_icon.setImageUrl(Const.SITE_LOCAL_URL + model.getContent_title().get(i).getIcon());

                        // The "more" link matches the section title exactly; a title that matches
                        // none of the three does nothing when tapped.
                        tv_more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (title.equals("通知公告")) {
                                    YouMengUtils.onEvent(getActivity(), "index_notice_more");
                                    startActivity(XLNoticeListActivity.class);
                                } else if (title.equals("在学课程")) {
                                    // The main activity is reached through a static field; when it
                                    // is null the tap does nothing and sends no event.
                                    if (XLMainActivity.mainActivity != null) {
                                        YouMengUtils.onEvent(getActivity(), "index_study_online_more");
                                        XLMainActivity.mainActivity.checkLearnFragment();
                                    }
                                } else if (title.equals("成绩查询")) {
                                    YouMengUtils.onEvent(getActivity(), "index_query_score_more");
                                    YouMengUtils.onEvent(getActivity(), "index_query_score_more");
                                    startActivity(XLSearchScoreActivity.class);
                                }
                            }
                        });

                        lv_content.addView(content);
                    }

                    // These checks use contains while the "more" link needs an exact match, so a
                    // title that only contains one of the three texts sets its flag but gets no
                    // "more" action; because of the else-if chain, a title containing several
                    // texts sets only the first flag that matches.
                    for (XLHomePageScrollTitleModel contentTitle : contentList) {
                        if (contentTitle.getTitle().contains("通知公告")) {
                            requestNotice = true;
                        } else if (contentTitle.getTitle().contains("在学课程")) {
                            requestCourse = true;
                        } else if (contentTitle.getTitle().contains("成绩查询")) {
                            requestScore = true;
                        }
                    }
                    // Built after the flags are set and before the requests below, since the
                    // notice and course requests pass the fields this call assigns.
                    initContentBlock();
                    if (requestNotice) {
                        XLHomePageService.getInstance().getNoticeTitle(getNoticeTitleBlock);
                    }
                    if (requestCourse) {
                        XLHomePageService.getInstance().getOnlineCourseTitle(getCourseTitleBlock);
                    }
                    if (requestScore) {
                        XLHomePageService.getInstance().getScoreTitle(getScoreTitleBlock);
                    } else {
                        // No score request is sent here, so nothing else would stop the spinner
                        // that onCreateView started.
                        refresh_layout.setRefreshing(false);
                    }

                } else {
                    // On a title failure the spinner is stopped and no section requests are sent,
                    // so the flags and the sections keep whatever an earlier title answer gave
                    // them.
                    refresh_layout.setRefreshing(false);
                    File file = new File(TITLE_NAME);
                    MCCommonResult result1 = new MCCommonResult();
                    result1.setResultCode(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS);
                    if (file.exists()) {
                    }
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        if (requestCourse) {
            XLHomePageService.getInstance().getOnlineCourseTitle(getCourseTitleBlock);
        }
        if (requestNotice) {
            XLHomePageService.getInstance().getNoticeTitle(getNoticeTitleBlock);
        }
        if (requestScore) {
            XLHomePageService.getInstance().getScoreTitle(getScoreTitleBlock);
        } else {
            refresh_layout.setRefreshing(false);
        }
    }

    /**
     * Opens the given activity with a plain intent and no extras; the "more" links use it for the
     * notice list and the score search.
     */
    private void startActivity(Class cls) {
        startActivity(new Intent(getActivity(), cls));
    }
}
