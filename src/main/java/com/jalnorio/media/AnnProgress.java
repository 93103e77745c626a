/*
 * Draws horizontal segments along the top edge of a View from four public lists of line models.
 * Each segment runs from start progress times barWidth to end progress times barWidth. Callers
 * fill the lists, set barWidth and call update() to redraw. The stroke width comes from the
 * AnnProgress_strokeWidth attribute, with 40 as the default.
 */
package com.jalnorio.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalnorio.media.model.MediaLineModel;
import com.jalnorio.media.model.SFPMediaLineModel;
import com.jalnorio.mooc.mediaplayer.R;

import java.util.ArrayList;
import java.util.List;

public class AnnProgress extends View {
    private Paint customProgressPaint;
    private AnnProgress pp;
    // 进度条半径
    private float customRadius = 20;
    // 进度条线宽
    private float customStrokeWidth = 40;
	public  List<MediaLineModel> showInfoList = new ArrayList<MediaLineModel>();
	public  List<MediaLineModel> drawRecordList = new ArrayList<MediaLineModel>();
	public  List<SFPMediaLineModel> sfpShowInfoList = new ArrayList<SFPMediaLineModel>();
	public  List<SFPMediaLineModel> sfpDrawRecordList = new ArrayList<SFPMediaLineModel>();

    public AnnProgress(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public AnnProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public AnnProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }
    /**
     * Multiplies every model's progress values to give x positions; until it is set it is 0, so
     * all segments collapse to x 0.
     */
    private float barWidth;
    
    public void setBarWidth(float barWidth){
    	this.barWidth = barWidth;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //宽度
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        //高度
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Without an exact size, the view asks for padding plus twice the radius and twice the
        // stroke: with defaults and no padding, 20*2 + 40*2 = 120 px each way.
        int mWidth = specModeWidth == MeasureSpec.EXACTLY ? specSizeWidth : (int) (getPaddingLeft() + customRadius * 2 + customStrokeWidth * 2 + getPaddingRight());
        int mHeight = specModeHeight == MeasureSpec.EXACTLY ? specSizeHeight : (int) (getPaddingTop() + customRadius * 2 + customStrokeWidth * 2 + getPaddingBottom());

        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * The lists are read only in onDraw, so changes to them show only after this call.
     */
    public void update() {

    	invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A new Paint is built on each draw, so a changed stroke width or theme color is picked
        // up.
        customProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置是否抗锯齿
        customProgressPaint.setAntiAlias(true);
        //设置画笔的风格
        customProgressPaint.setStyle(Paint.Style.STROKE);
        //设置线的宽度
        customProgressPaint.setStrokeWidth(customStrokeWidth);
        customProgressPaint.setColor(getResources().getColor(R.color.theme_color));
        for(MediaLineModel ourModel:showInfoList){
        	float startWidth = ourModel.getStartProgress()*barWidth;
        	float endWidth = ourModel.getEndProgress()*barWidth;
        	// At y 0 the stroke is centred on the top edge, so only its lower half, 20 px with the
        	// default width, falls inside the view. Example: start 0.25, end 0.5, barWidth 400
        	// draws from 100 to 200.
        	canvas.drawLine(startWidth, 0, endWidth, 0, customProgressPaint);
        }
        for(MediaLineModel ourModel:drawRecordList){
        	float startWidth = ourModel.getStartProgress()*barWidth;
        	float endWidth = ourModel.getEndProgress()*barWidth;
        	canvas.drawLine(startWidth, 0, endWidth, 0, customProgressPaint);
        }
        
        // SFP segments are drawn after the others with the same paint, so overlaps are
        // indistinguishable.
        for(SFPMediaLineModel ourModel:sfpShowInfoList){
        	float startWidth = ourModel.getStartProgress()*barWidth;
        	float endWidth = ourModel.getEndProgress()*barWidth;
        	canvas.drawLine(startWidth, 0, endWidth, 0, customProgressPaint);
        }
        for(SFPMediaLineModel ourModel:sfpDrawRecordList){
        	float startWidth = ourModel.getStartProgress()*barWidth;
        	float endWidth = ourModel.getEndProgress()*barWidth;
        	canvas.drawLine(startWidth, 0, endWidth, 0, customProgressPaint);
        }
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AnnProgress, defStyle, 0);
        //设置线的宽度
        customStrokeWidth = typedArray.getDimension(R.styleable.AnnProgress_strokeWidth, (int) customStrokeWidth);
        typedArray.recycle();
		pp =  (AnnProgress)findViewById(R.id.progress);

    }

}
