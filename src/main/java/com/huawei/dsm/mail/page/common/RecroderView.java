/*
 * Recording indicator drawn as a fixed-size toast: background, prompt text and a microphone icon.
 * A level overlay rises with the recorder's amplitude. While a recorder is set, each draw samples
 * getMaxAmplitude and schedules another draw 100 ms later, so the view keeps animating until the
 * recorder is cleared.
 */
package com.huawei.dsm.mail.page.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.util.TypedValue;
import android.view.View;

import com.huawei.dsm.mail.R;

public class RecroderView extends View{
	//重绘间隔(毫秒)
	private static final int UPDATE_TIME = 100 ;
	//音量每次变动的大小
	private static final int STEP = 15 ;
	//最大振幅，用于按比例缩放音量高度
    private static final int MAX_VALUE = 32768 ;
  //背景及音量图标
	private Drawable toastBg ;
	private Drawable recoderNoVol ;
	private Drawable recoderMaxVol ;
	//振音符号的变化大小
	private int mCurrent ;
	private int target ;
	//提示信息画笔
	private Paint mPaint ;
	//mediaRecoder对象
	private MediaRecorder mRecorder ;
	
	public RecroderView(Context context) {
		super(context);
		toastBg = getResources().getDrawable(R.drawable.recoder_toast_bg);
		recoderNoVol = getResources().getDrawable(R.drawable.recoder_no_vol);
		recoderMaxVol = getResources().getDrawable(R.drawable.recoder_max_vol);
		toastBg.setBounds(0, 0, toastBg.getIntrinsicWidth(), toastBg.getIntrinsicHeight());
		recoderNoVol.setBounds(0, 0, recoderNoVol.getIntrinsicWidth(), recoderNoVol.getIntrinsicHeight());
		recoderMaxVol.setBounds(0, 0, recoderMaxVol.getIntrinsicWidth(), recoderMaxVol.getIntrinsicHeight());
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
	}
	
	//动态添加数据对象
	public void setRecorder(MediaRecorder mediaRecorder){
		mRecorder = mediaRecorder ;
	}
	
	//为当前视图设置大小
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and sizes the view exactly to the background's intrinsic
		// size.
		super.onMeasure(toastBg.getIntrinsicWidth() | MeasureSpec.EXACTLY,
				toastBg.getIntrinsicHeight() | MeasureSpec.EXACTLY);
	}

	//重绘加载当前视图
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//绘制背景
		toastBg.draw(canvas);
		
        // The icon bounds start at 0, so this offset centers the icon horizontally on the
        // background.
        int left = toastBg.getBounds().centerX() - recoderNoVol.getBounds().centerX();
		//获取恰当提醒字体位置
		String text = getResources().getString(R.string.please_say);
		Rect bounds = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), bounds);
		int textHeight = bounds.height();
		int textWidth = bounds.width();
		// Splits the height left over after the icon and text into three equal gaps. For example,
		// height 300, icon 150 and text 30 give top = 40.
		int top = (getHeight() - recoderNoVol.getBounds().height() - textHeight) / 3 ;
		//绘制提醒字样
        canvas.drawText(text, (getWidth() - textWidth) / 2, getHeight() - top - bounds.bottom, mPaint);
        canvas.translate(left, top);
        
        //绘制无音量图标
        recoderNoVol.draw(canvas);
        int vh = recoderNoVol.getBounds().height();
        //绘制振音当前视图，里面振音图标上下有浮动变化
        if(mRecorder != null){
        	// Scales the amplitude to icon pixels: with vh = 120, an amplitude of 16384 gives
        	// target 60.
        	target = mRecorder.getMaxAmplitude() * vh / MAX_VALUE ;
            // The level jumps up at once but falls at most STEP pixels per frame: from 100 toward
            // 60 it goes to 85, then 70, then 60.
            if(mCurrent > target ){
            	mCurrent -= Math.min(mCurrent - target,STEP) ;
            }else{
            	mCurrent = target ;
            }
            if(mCurrent > 0){
            	//只绘制音量图标底部高度为mCurrent的部分，达到浮动变化的效果
            	Rect rect = new Rect(0, vh - mCurrent, getWidth(), vh);
            	canvas.clipRect(rect);
            	canvas.translate(1, 0);
            	recoderMaxVol.draw(canvas);
            }
            
            // Drawing is rescheduled only while a recorder is set, so passing null to setRecorder
            // stops the loop.
            postInvalidateDelayed(UPDATE_TIME);
        }
	}
	
	/**
	 * Marks only this view for layout and does not propagate the request to its parents.
	 */
	public void requestLayout(){
		forceLayout() ;
	}
}
