package com.zaldevo.imooc.ui.SFPscreen;

/**
 * 课件讲堂（无缩略图）：视频与屏幕画面，不显示缩略图条
 */
public class MCSFPScreenNoThumbActivity extends MCSFPImageBaseActivity {

}
