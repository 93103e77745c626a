/*
 * Gates all analytics reporting behind one static switch. The constants are event ids for screens
 * and actions, and the send methods pass them to MobclickAgent only while the switch is on. The
 * switch starts off, so every call made before setOpen(true) is dropped silently, not queued or
 * replayed later.
 */
package com.zaldevo.base.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The string values, not the constant names, are what reach MobclickAgent.onEvent. Their trailing
 * comments label the screen or action each one marks.
 */
public class YouMengUtils {
    public static final String XL_LESSON_NOTICE = "lesson_notice"; //课程公告
    public static final String XL_NOTICE = "notice"; //公告
    public static final String XL_NOTICE_CONTENT = "notice_content"; //公告详情
    public static final String XL_TEACH_PLAN = "teach_plan"; //教学计划
    public static final String XL_TEACH_PROGRAM = "teach_program"; //教学大纲
    public static final String XL_START_STUDY = "start_study"; //开始学习
    public static final String XL_LEARN_COURSE = "learn_course"; //开始学习
    public static final String XL_STUDY_ONLINE = "study_online"; //在线留言
    public static final String XL_STUDY_ONLINE_CONTENT = "study_online_content"; //在线留言详情
    public static final String XL_STUDY_ONLINE_COMMIT = "study_online_commit"; //学习留言提交

    public static final String XL_ANSWER_QUESTION_ONLINE = "answer_question_online"; //在线答疑
    public static final String XL_ANSWER_ONLINE_CONTENT = "answer_online_content"; //在线答疑详情列表
    public static final String XL_ANSWER_ONLINE_COMMIT = "answer_online_commit"; //在线答疑提交

    public static final String XL_TEST_ONLINE = "test_online"; //在线考试
    public static final String XL_TEST_ONLINE_CONTENT = "test_online_content"; //在线考试详情列表
    public static final String XL_TEST_ONLINE_COMMIT = "test_online_commit"; //在线考试提交

    public static final String XL_REVIEW_MATERIAL = "review_material"; //复习资料
    public static final String XL_REFERENCE_MATERIAL = "reference_material"; //参考资料

    public static final String XL_CALL_US = "call_us"; // 联系我们

    public static final String XL_INDEX = "index"; // 首页
    public static final String XL_MINE = "mine"; // 个人中心
    public static final String XL_LEARN = "learn"; // 在学课程
    public static final String XL_DISCOVER = "discover"; // 发现

    /**
     * Home-screen entries carry the index_ prefix so they stay distinct from the same feature
     * reached elsewhere, for example XL_INDEX_CALL_US versus XL_CALL_US.
     */
    public static final String XL_INDEX_STUDY_ONLINE_MORE = "index_study_online_more"; //学习在线查看更多（首页）
    public static final String XL_INDEX_STUDY_ONE = "index_study_one"; //学习在线条目1（首页）
    public static final String XL_INDEX_STUDY_TWO = "index_study_two"; //学习在线条目2（首页）
    public static final String XL_INDEX_STUDY_THREE = "index_study_three"; //学习在线条目3（首页）

    public static final String XL_INDEX_QUERY_SCORE = "index_query_score"; //查询成绩（首页）
    public static final String XL_INDEX_QUERY_SCORE_MORE = "index_query_score_more"; //查询成绩更多（首页）
    public static final String XL_QUERY_TUITION = "query_tuition"; //查询学费

    public static final String XL_INDEX_NOTICE_MORE = "index_notice_more"; //最新公告更多（首页）
    public static final String XL_INDEX_STUDY_ONLINE = "index_study_online"; //学习在线（首页）
    public static final String XL_INDEX_CALL_US = "index_call_us"; //联系我们（首页）

    public static final String XL_INDEX_TEACH_PLAN = "index_teach_plan"; //教学计划（首页）
    public static final String XL_QUERY_LESSON = "query_lesson"; //查询课表

    public static final String XL_FRIEND_TRENDS = "friend_trends"; //校友圈（首页）
    public static final String XL_FRIEND_TRENDS_LIST = "friend_trends_list"; //查看留言
    public static final String XL_FRIEND_TRENDS_WRITE = "friend_trends_write"; //发表留言
    public static final String XL_FRIEND_TRENDS_COMMIT = "friend_trends_commit"; //提交留言

    public static final String XL_MINE_TRENDS = "mine_trends"; //校友圈（个人中心）
    public static final String XL_MINE_INFO = "mine_info"; //个人中心（个人信息）
    public static final String XL_MINE_POINT = "mine_point"; //积分（个人中心）
    public static final String XL_MINE_POINT_SIGN_IN = "mine_point_sign_in"; //积分签到（个人中心）

    public static final String XL_SETTING = "setting"; //设置
    public static final String XL_SETTING_LOGOUT = "setting_logout"; //退出登录
    public static final String XL_SETTING_ALLOW_PUSH = "setting_allow_push"; //允许推送
    public static final String XL_SETTING_IS_WIFI = "setting_is_wifi"; //wifi状态下自动播放
    public static final String XL_SETTING_CLEAR_CACHE = "setting_clear_cache"; //清除缓存
    public static final String XL_SETTING_VERSION = "setting_version"; //版本号
    public static final String XL_SETTING_OPINION = "setting_opinion"; //意见反馈
    public static final String XL_SETTING_OPINION_COMMIT = "setting_opinion_commit"; //意见反馈提交
    public static final String XL_SETTING_ABOUT = "setting_about"; //关于

    public static final String XL_MINE_CACHE= "mine_cache"; //我的缓存
    public static final String XL_MINE_EMAIL= "mine_email"; //我的邮件

    public static final String XL_LOGIN = "login"; //登录

    /**
     * Process-wide state shared by every caller. setOpen changes it for all send methods at once,
     * and a later setOpen(false) stops reporting again.
     */
    private static boolean isOpen = false;

    public static void setOpen(boolean open) {
        isOpen = open;
    }

    /**
     * Records an event with no attributes, only while the switch is on.
     */
    public static void onEvent(Context context, String id) {
        if (isOpen)  {
            MobclickAgent.onEvent(context, id);
        }
    }
    /**
     * Sends the event together with its key/value attributes under the same switch, handing the
     * map over as given.
     */
    public static void onEvent(Context context, String id, HashMap<String, String> map) {
        if (isOpen) {
            MobclickAgent.onEvent(context, id, map);
        }
    }

    /**
     * Reports a user sign-in with id as the profile id, under the same switch, so sign-ins made
     * before setOpen(true) are never reported.
     */
    public static void signIn(String id) {
        if (isOpen) {
            MobclickAgent.onProfileSignIn(id);
        }
    }
}
