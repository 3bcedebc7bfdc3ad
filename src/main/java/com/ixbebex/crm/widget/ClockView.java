/*
 * Draws a gauge: a grey 240-degree track, a coloured arc for the current progress, a white band
 * over the lower gap, centred label, commission and rate texts, and a needle turned to the end of
 * the coloured arc. setProgress animates the shared rotate field and each update triggers a
 * redraw, so onDraw paints the arc and the needle from the same angle. The text setters only store
 * strings and invalidate. Colours and the main text size come from XML attributes in the
 * constructor, and init must build the paints before any drawing. Touches are never handled, and
 * wrap_content falls back to a fixed 271 by 260 dp size.
 */
package com.ixbebex.crm.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.ixbebex.crm.R;
import com.ixbebex.crm.util.DensityUtil;
import com.ixbebex.crm.util.ViewEXKt;

public class ClockView extends View {
    /**
     * Length of the track in degrees; progress equal to mMaxProgress fills all of it.
     */
    private final int MAX_SWEEP_ANGLE = 240;
    /**
     * Android measures angles clockwise from three o'clock, so starting at 150 and sweeping 240
     * ends at 30 degrees, leaving a 120-degree gap centred at the bottom.
     */
    private final int START_SWEEP_ANGLE = 150;

    //进度条最大值
    private final int DEFAULT_MAX_PROGRESS = 100;

    /**
     * Stroke width in pixels, shared by the track and the progress arc.
     */
    private final float DEFAULT_CIRCLE_WIDTH = ViewEXKt.toDp2px(13);

    //进度颜色
    private final int DEFAULT_ARC_COLOR = Color.parseColor("#5869FF");
    //圆弧背景颜色
    private final int DEFAULT_BG_COLOR = Color.parseColor("#CBCBCB");

    //文字颜色
    private final int DEFAULT_TEXT_COLOR = Color.BLACK;

    //文字大小
    private final int DEFAULT_TEXT_SIZE = 23;

    //进度颜色
    private int mArcColor = DEFAULT_ARC_COLOR;
    //圆弧背景颜色
    private int mBgColor = DEFAULT_BG_COLOR;
    //文字颜色
    private int mTextColor = DEFAULT_TEXT_COLOR;

    //文字大小
    private int mTextSize = DEFAULT_TEXT_SIZE;

    //进度条最大值
    private int mMaxProgress = DEFAULT_MAX_PROGRESS;

    //旋转角度
    private float rotate;

    //主部分画笔
    private Paint mCirclePaint;
    //背景画笔
    private Paint mBgPaint;

    //中间白色遮挡区域画笔
    private Paint whiteRectPaint;

    //第一行文字
    private Paint mTextPaint;

    //第一行字样
    private Paint mTextLabelPaint;
    /**
     * Commission line, already prefixed by setPerformanceText; empty when hidden.
     */
    private String performanceText = "";
    /**
     * Rate text with its percent sign, or the not-set message, as built by setCompletionRateText.
     */
    private String completionRate = "";
    /**
     * False only after setCompletionRateText received an empty string; onDraw then uses 16 sp for
     * the rate text instead of mTextSize.
     */
    private boolean isTargetValueNotSet = true;

    //文本区域
    private final Rect mTextBound = new Rect();

    //白色遮挡区域
    private Rect whiteRect;

    //指示针
    private Path pointerPath;

    /**
     * Kept so a new setProgress call can cancel an animation that is still running.
     */
    private ValueAnimator valueAnimator;

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //获取自定义属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ClockView);
        mArcColor = typedArray.getColor(R.styleable.ClockView_ArcColor, DEFAULT_ARC_COLOR);
        mBgColor = typedArray.getColor(R.styleable.ClockView_BgColor, DEFAULT_BG_COLOR);
        mTextColor = typedArray.getColor(R.styleable.ClockView_TextColor, DEFAULT_TEXT_COLOR);
        // Truncated to int and later passed through textSizeSpToPx, which scales it by the
        // display's sp factor; 23 is used when the attribute is absent.
        mTextSize = (int) typedArray.getDimension(R.styleable.ClockView_TextSize, DEFAULT_TEXT_SIZE);
        // The array is released once read; init then builds the paints from the fields just set.
        typedArray.recycle();
        init();
    }

    /**
     * Creates each paint, the path and the rect once so onDraw allocates none of them; it must run
     * before the first draw because onDraw uses them without null checks.
     */
    private void init() {
        mCirclePaint = new Paint();
        mCirclePaint.setColor(mArcColor);
        mCirclePaint.setStrokeWidth(DEFAULT_CIRCLE_WIDTH);
        // 设置抖动
        mCirclePaint.setDither(true);
        // 设置抗锯齿(边缘平滑)
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);

        mBgPaint = new Paint();
        mBgPaint.setColor(mBgColor);
        mBgPaint.setStrokeWidth(DEFAULT_CIRCLE_WIDTH);
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.STROKE);
        // Round caps make the grey track ends round; the progress paint keeps the default cap.
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);

        whiteRectPaint = new Paint();
        whiteRectPaint.setColor(Color.parseColor("#FFFFFF"));
        whiteRectPaint.setStrokeWidth(30);
        whiteRectPaint.setAntiAlias(true);
        whiteRectPaint.setStyle(Paint.Style.FILL);

        // Paint for the large rate figure; onDraw sets its size and typeface on each frame.
        mTextPaint = new Paint();
        mTextPaint.setStrokeWidth(4);
        mTextPaint.setTextSize(textSizeSpToPx(mTextSize));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // Grey label paint shared by the 完成率 label, 14 sp here, and the commission line, which
        // sets it to 12 sp.
        mTextLabelPaint = new Paint();
        mTextLabelPaint.setStrokeWidth(4);
        mTextLabelPaint.setTextSize(textSizeSpToPx(14));
        mTextLabelPaint.setAntiAlias(true);
        mTextLabelPaint.setColor(Color.parseColor("#999999"));
        mTextLabelPaint.setTextAlign(Paint.Align.LEFT);

        pointerPath = new Path();
        whiteRect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //设置view的背景色
        setBackgroundColor(Color.parseColor("#FFFFFF"));

        //宽度的一半
        int cellWidth = getWidth() / 2;
        // The arc fits a square of side getWidth() inset 10 dp on each edge, and the height is not
        // used; e.g. width 800 px at density 2 gives a box from 20 to 780 on both axes.
        float startX = DensityUtil.INSTANCE.dp2px(10.0F);
        float endX = cellWidth * 2 - startX;
        float startY = DensityUtil.INSTANCE.dp2px(10.0F);
        float endY = cellWidth * 2 - startY;

        //1.画弧背景(背景看起来是空心的)
        canvas.drawArc(startX, startY, endX, endY, START_SWEEP_ANGLE, MAX_SWEEP_ANGLE, false, mBgPaint);
        //2.画进度
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // Both are reset on each frame because the needle at the end of the previous draw switched
        // this paint to FILL with a 2 dp stroke.
        mCirclePaint.setStrokeWidth(DEFAULT_CIRCLE_WIDTH);

        // The sweep is rotate itself, so the arc grows with each animation frame.
        canvas.drawArc(startX, startY, endX, endY, START_SWEEP_ANGLE, rotate, false, mCirclePaint);

        //画白色遮挡矩形
        whiteRect.set(0, (int) (cellWidth * 1.5 - startY), cellWidth * 2, (int) (cellWidth * 1.5 + 35));
        // With width 800 and startY 20, cellWidth is 400 and the band spans y 580 to 635 across
        // the whole width.
        canvas.drawRect(whiteRect, whiteRectPaint);

        canvas.save();
        //3.文字
        //3.1绘制完成率
        String rateText = "完成率";
        mTextLabelPaint.getTextBounds(rateText, 0, rateText.length(), mTextBound);
        // Centred horizontally from the measured bounds; the baseline sits half a cellWidth above
        // the box bottom, then moves up by the text height plus 20 px.
        float startTextX = (startX + endX) / 2 - mTextBound.width() / 2.0f;
        float startTextY = endY - cellWidth / 2.0f;
        canvas.drawText(rateText, startTextX, startTextY - mTextBound.height() - 20, mTextLabelPaint);

        //3.2绘制提成
        if (isTargetValueNotSet || !TextUtils.isEmpty(performanceText)) {
            // This size stays on the shared label paint for the draws that follow, including the
            // 完成率 label.
            mTextLabelPaint.setTextSize(textSizeSpToPx(12));
            mTextLabelPaint.getTextBounds(performanceText, 0, performanceText.length(), mTextBound);
            // Placed 2.8 text heights below the shared line, under the rate figure.
            canvas.drawText(performanceText, (startX + endX) / 2 - mTextBound.width() / 2.0f, endY - cellWidth / 2.0f + 2.8f * mTextBound.height(), mTextLabelPaint);
        }

        //3.3绘制百分比
        String text = completionRate;

        // mTextSize when a rate is set, 16 sp for the not-set message.
        mTextPaint.setTextSize(textSizeSpToPx(isTargetValueNotSet ? mTextSize : 16));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBound);
        // Adding half the text height lowers the baseline so the figure sits roughly centred on
        // the shared line.
        canvas.drawText(text, (startX + endX) / 2 - mTextBound.width() / 2.0f, endY - cellWidth / 2.0f + mTextBound.height() / 2.0f + 0, mTextPaint);
        canvas.save();

        //4.画指示针
        canvas.translate((float) getWidth() / 2, (float) getWidth() / 2);
        // The path points straight up, which is 270 in arc terms, so rotating by rotate + 240 puts
        // the tip at 150 + rotate, where the coloured arc ends; with rotate 0 it points at the
        // track start.
        canvas.rotate(rotate + 240);
        pointerPath.reset();
        // Tapered needle, 8 dp wide at the centre and 2 dp at the tip, which stops 35 dp short of
        // cellWidth from the centre.
        pointerPath.lineTo(-ViewEXKt.toDp2px(4), 0);
        pointerPath.lineTo(-ViewEXKt.toDp2px(1), -cellWidth + ViewEXKt.toDp2px(35));
        pointerPath.lineTo(ViewEXKt.toDp2px(1), -cellWidth + ViewEXKt.toDp2px(35));
        pointerPath.lineTo(ViewEXKt.toDp2px(4), 0);
        pointerPath.lineTo(0, 0);
        // Reuses the arc paint so the needle takes mArcColor.
        mCirclePaint.setStrokeWidth(ViewEXKt.toDp2px(2));
        mCirclePaint.setStyle(Paint.Style.FILL);
        pointerPath.close();
        canvas.drawPath(pointerPath, mCirclePaint);
    }

    /**
     * 设置当前进度
     *
     * @param mCurrentProgress 当前进度，限制在0到100之间
     */
    public void setProgress(float mCurrentProgress) {
        // Clamped to 0..100 regardless of mMaxProgress.
        if (mCurrentProgress < 0) {
            mCurrentProgress = 0;
        }
        if (mCurrentProgress > 100) {
            mCurrentProgress = 100;
        }

        // With max 100, progress 50 gives 50 * 240 / 100 = 120 degrees.
        float currentAngle = mCurrentProgress * MAX_SWEEP_ANGLE / mMaxProgress;

        // Cancelling keeps two animators from writing rotate at once; the new one starts from
        // whatever angle the old one reached.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.cancel();
        }
        // Both ends are offset by 240 and the listener removes it; e.g. from rotate 60 to 120
        // degrees the animator runs 300 to 360.
        valueAnimator = ValueAnimator.ofFloat(rotate + 240, currentAngle + 240);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // Rounds to two decimals, e.g. 301.2367 becomes 301.24, so rotate becomes 61.24.
            float format = Math.round(value * 100) / 100f;
            rotate = format - 240;
            postInvalidate();
        });
        valueAnimator.start();
    }

    public void setPerformanceText(String text, boolean isShow) {
        if (isShow) {
            // The prefix is added here so onDraw only has to test for emptiness.
            performanceText = "提成：" + text;
        } else {
            performanceText = "";
        }
        invalidate();
    }

    public void setCompletionRateText(String text) {
        // text must not be null, since isEmpty would throw NullPointerException.
        if (text.isEmpty()) {
            isTargetValueNotSet = false;
            completionRate = "目标值未设置";
        } else {
            isTargetValueNotSet = true;
            // Percent signs are stripped so the suffix is added once; e.g. "123456789%" becomes
            // "1234567...%", while "85%" stays "85%".
            completionRate = text.replace("%", "");

            if (completionRate.length() > 7) {
                completionRate = completionRate.substring(0, 7) + "...";
            } else {
                completionRate = completionRate;
            }
            completionRate += "%";
        }
        invalidate();
    }

    /**
     * 设置最大进度
     *
     * @param mMaxProgress 最大进度
     */
    public void setMaxProgress(int mMaxProgress) {
        // Only affects later setProgress calls; the current angle is not recomputed and nothing is
        // redrawn.
        this.mMaxProgress = mMaxProgress;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false means no touch reaches this view's listeners and the gesture goes back
        // to the parent.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by super stands when neither dimension is AT_MOST.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // wrap_content fallbacks; a dimension in AT_MOST mode takes these even when the parent's
        // limit is smaller.
        int height = DensityUtil.INSTANCE.dp2px(260);
        int width = DensityUtil.INSTANCE.dp2px(271);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        //当布局参数设置为wrap_content时，设置默认值
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, height);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, height);
        }

    }

    /**
     * 将文字的sp单位转换为像素px进行绘制
     *
     * @param sp 文字大小(sp)
     * @return 像素值
     */
    private int textSizeSpToPx(int sp) {
        // Truncated to int; e.g. 14 sp at a scaled density of 2.0 gives 28 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }
}
