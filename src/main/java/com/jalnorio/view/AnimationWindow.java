/*
 * A popup window that slides its content down from above when shown and slides it back up before
 * closing. Both show paths call the platform show first and then pre_star, which plays an enter
 * animation as tall as the measured content and fires the show listener. dismiss is redirected to
 * pre_disappear, which plays the exit animation and calls dis, the real platform dismiss, only
 * when that animation ends. The right-aligned show helpers compute x offsets from the screen width
 * read once in init.
 */
package com.jalnorio.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class AnimationWindow extends PopupWindow {

    private int DURATION_TIME = 200;//动画持续时间
    private Animation enter_anima;//入场动画
    private Animation out_anima;// 出场动画
    private View contentView;//主窗口视图
    private Context context;

    private int width_sreen;//屏幕宽度

    private OnWindowDisListener dislistener;
    private OnWindowShowListener showlistener;


    public AnimationWindow(View contentView, Context context) {
        super(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.contentView = contentView;
        this.context = context;
        init();
    }

    private void init() {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // MeasureSpec value 0 is UNSPECIFIED, so the content reports its natural size; without
        // this the measured width and height used by showAsRightDown and both animations would be
        // 0.
        contentView.measure(0, 0);
        contentView.setLayoutParams(lp);
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));  //透明背景
        // Outside touches end in dismiss, which here plays the exit animation instead of closing
        // at once.
        this.setOutsideTouchable(true);//点击窗口周遭,关闭窗口

        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取当前屏幕宽度
        width_sreen = d.widthPixels;

    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        pre_star();
    }

    /**
     * The offset is relative to the anchor's left edge, e.g. screen 1080 and content 300 give xoff
     * 1080 - 300 - 35 = 745.
     */
    public void showAsRightDown(View anchor) { //根据具体屏幕来的
        this.showAsDropDown(anchor, width_sreen - contentView.getMeasuredWidth() - 35, 0);
    }

    public void showAsRightDefDown(View ahchor) {
        // Ignores the content width and uses a fixed 580 px, e.g. 1080 - 580 = 500 on a 1080 px
        // screen.
        this.showAsDropDown(ahchor, width_sreen - 580, 0);
    }


    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        pre_star();
    }

    private void pre_star() {
        // Built once on first show and then reused, so later changes to the content height or
        // DURATION_TIME do not affect it; setEnter_anima replaces it.
        if (enter_anima == null) {
            enter_anima = new TranslateAnimation(0f, 0f, -contentView.getMeasuredHeight(), 0f);
            enter_anima.setDuration(DURATION_TIME); // 默认起始
        }

        contentView.startAnimation(enter_anima);
        if (showlistener != null) {
            showlistener.onShow();
        }
    }

    public void pre_disappear() {


        if (out_anima == null) {
            // Ends one content height above the rest position, mirroring the enter animation.
            out_anima = new TranslateAnimation(0f, 0f, 0f, -contentView.getMeasuredHeight());
            out_anima.setDuration(DURATION_TIME); // 默认消失动画
        }
        // The end listener is set on every call, so an animation supplied through setOut_anima
        // still closes the window when it finishes.
        out_anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dis();
            }
        });


        contentView.startAnimation(out_anima);
        // The listener fires when the exit animation starts, before the window is actually closed.
        if (dislistener != null) {
            dislistener.onDis();
        }
    }

    /**
     * Closes immediately without animation; this is the only path to the platform dismiss, since
     * dismiss itself only starts the exit animation.
     */
    public void dis() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        pre_disappear();
    }

    /**
     * Only affects animations not yet created; returns this so calls can be chained.
     */
    public AnimationWindow setDurationTime(int time) {
        this.DURATION_TIME = time;

        return this;
    }

    public void SetOnWindowDisListener(OnWindowDisListener dislistener) {
        this.dislistener = dislistener;
    }

    public void SetOnWindowShowListener(OnWindowShowListener showlistener) {
        this.showlistener = showlistener;
    }

    public void setEnter_anima(Animation enter_anima) {
        this.enter_anima = enter_anima;
    }

    public void setOut_anima(Animation out_anima) {
        this.out_anima = out_anima;
    }

    public interface OnWindowDisListener {
        void onDis();
    }

    public interface OnWindowShowListener {
        void onShow();
    }

}
