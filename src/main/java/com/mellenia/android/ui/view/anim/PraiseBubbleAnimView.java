/*
 * Spawns image bubbles that pop in, drift upward along a random cubic Bézier curve while fading,
 * and are removed when their animation ends. addImageView picks a random drawable, adds an
 * ImageView and starts a set that runs a 1200 ms alpha-and-scale entrance together with a longer
 * path animation. Start, control and end points are derived from mWidth and mHeight, which
 * onMeasure fills, so bubbles added before the first measure are placed from zero sizes.
 */
package com.mellenia.android.ui.view.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.android.common.DisplayUtil;
import com.mellenia.android.ui.view.BaseResRelativeLayout;

import java.util.Random;

public class PraiseBubbleAnimView extends BaseResRelativeLayout {

    /**
     * Cached by onMeasure and read when each bubble's path is built; both stay 0 until the view
     * has been measured.
     */
    private int mWidth = 0, mHeight = 0;
    private int[] mResIdList = null;
    private Random mRandom = new Random();
    /**
     * Path durations in milliseconds; one is picked per bubble, and since the entrance lasts only
     * 1200 ms it also sets how long the whole bubble lives.
     */
    private int[] DURATION = {3800, 4600, 4200, 5000};
    /**
     * Holds a single entry, so the random pick always yields the linear interpolator. The outer
     * set applies it to all its children, which also replaces the path animator's default easing.
     */
    private Interpolator[] inteceptors = {new LinearInterpolator()};

    public enum BubbleStartPos {left, right};

    /**
     * Each constructor delegates down the chain and also calls initView, so initView runs up to
     * three times; its body is empty, so the repeats have no effect.
     */
    public PraiseBubbleAnimView(Context context) {
        this(context, null);
        initView();
    }

    public PraiseBubbleAnimView(Context context, AttributeSet attrs) {
        this(context, attrs   , 0);
        initView();
    }

    public PraiseBubbleAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    private void initView () {

    }

    public void setResDraw (int res) {
        mResIdList = new int[1];
        mResIdList[0] = res;
    }

    /**
     * A null or empty array is ignored and the previous list is kept; otherwise the caller's array
     * is stored without copying, so later edits to it change the picks.
     */
    public void setResList (int[] res) {
        if (null == res
                || 0 >= res.length)
            return;
        mResIdList = res;
    }

    public void addImageView () {
        addImageView(BubbleStartPos.left);
    }

    public void addImageView (BubbleStartPos pos) {
        // With no list set, a one-element list of the resource looked up as star_shape_1 is
        // installed and kept for later calls.
        if (null == mResIdList
                || 0 >= mResIdList.length) {
            mResIdList = new int[1];
            mResIdList[0] = getResDraw("star_shape_1");
        }

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(mResIdList[mRandom.nextInt(mResIdList.length)]);
        addView(imageView);

        Animator set = getAnimator(imageView, pos);
        // The listener is on the combined set, so removal waits for the longer path animation
        // rather than the entrance.
        set.addListener(new AnimEndListener(imageView));
        set.start();
    }

    /**
     * 生成动画
     */
    private Animator getAnimator(View target, BubbleStartPos pos) {
        AnimatorSet enter= getEnterAnimtor(target);
        ValueAnimator bezierValueAnimator= getBezierValueAnimator(target, pos);
        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playTogether(enter, bezierValueAnimator);
        finalSet.setInterpolator(inteceptors[mRandom.nextInt(inteceptors.length)]);
        finalSet.setTarget(target);
        return finalSet;
    }

    /**
     * 入场动画set
     */
    private AnimatorSet getEnterAnimtor(View target) {
        // Values overshoot to 1.1 and settle at 1, giving a small pop as the bubble appears.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA,0.2f, 1.1f, 1f);//透明度动画
        ObjectAnimator scaleX= ObjectAnimator.ofFloat(target, View.SCALE_X,0.2f, 1.1f, 1f);//缩放动画
        ObjectAnimator scaleY= ObjectAnimator.ofFloat(target, View.SCALE_Y,0.2f, 1.1f, 1f);
        AnimatorSet enter=new AnimatorSet();
        enter.setDuration(1200);
        enter.setInterpolator(new LinearInterpolator());
        enter.playTogether(alpha, scaleX, scaleY);
        enter.setTarget(target);
        return enter;
    }

    /**
     * 上浮path动画
     */
    private ValueAnimator getBezierValueAnimator(View target, BubbleStartPos pos) {
        // The first control point sits near half the height and the second near a quarter, both
        // toward the right edge, so the curve bends up and right.
        BezierEvaluator evaluator= new BezierEvaluator(getPointF(2), getPointF(4));
        // Sized from the first resource, not the one shown; a drawable without an intrinsic width
        // gives a value of 0 or below and falls back to 30 dp.
        int sWidth = getResources().getDrawable(mResIdList[0]).getIntrinsicWidth() /2;

        if (sWidth <= 0)
            sWidth = DisplayUtil.dip2px(getContext(), 30);

        int suiji = DisplayUtil.dip2px(getContext(), 10);
        // Example: sWidth 40 and suiji 30 px give a start x from 11 to 40; for the right side with
        // mWidth 1080 it is 1011 to 1040.
        int move = sWidth - mRandom.nextInt(suiji);
        if (pos == BubbleStartPos.right) {
            move = mWidth - sWidth - mRandom.nextInt(suiji);
        }
        //起始点
        PointF start = new PointF(move, mHeight - 10);
        //终点距右边的距离
        int lastX = DisplayUtil.dip2px(getContext(), 50);

        // Example at density 3: 1080 - 150 - {0, 30, …, 120} gives x from 810 to 930, and y lands
        // between 10 and 29 px from the top.
        PointF last = new PointF((mWidth - lastX - mRandom.nextInt(5) * suiji), mRandom.nextInt(20) + 10);
        ValueAnimator valueAnimator= ValueAnimator.ofObject(evaluator, start, last);
        valueAnimator.addUpdateListener(new BezierListenr(target));
        valueAnimator.setTarget(target);
        valueAnimator.setDuration(DURATION[mRandom.nextInt(DURATION.length)]);
        return valueAnimator;
    }

    /**
     * 获取一个随机控制点
     * @param part 将控件高度分成part等份
     */
    private PointF getPointF(int part) {
        PointF pointF=new PointF();
        // Example: mWidth 1080 at density 3 gives x = 1020 - k·30 for k in 0..9, i.e. 750 to 1020;
        // mHeight 1500 with part 2 gives y from 711 to 730.
        pointF.x = (mWidth - DisplayUtil.dip2px(getContext(), 20)) - mRandom.nextInt(10) * DisplayUtil.dip2px(getContext(), 10);
        pointF.y = mHeight / part - 20 - mRandom.nextInt(20);
        return pointF;
    }

    private class BezierEvaluator implements TypeEvaluator<PointF> {

        private PointF point1, point2;

        public BezierEvaluator(PointF point1, PointF point2) {
            this.point1 = point1;
            this.point2 = point2;
        }

        @Override
        public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
            // Cubic Bézier weights (1-t)³, 3(1-t)²t, 3(1-t)t² and t³ blend start, both control
            // points and end; fraction 0 returns the start and 1 the end.
            float timeLeft = 1.0f - fraction;
            PointF point = new PointF();
            point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
                    + 3 * timeLeft * timeLeft * fraction * (point1.x)
                    + 3 * timeLeft * fraction * fraction * (point2.x)
                    + fraction * fraction * fraction * (endValue.x);
            point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
                    + 3 * timeLeft * timeLeft * fraction * (point1.y)
                    + 3 * timeLeft * fraction * fraction * (point2.y)
                    + fraction * fraction * fraction * (endValue.y);
            return point;
        }
    }

    private class BezierListenr implements ValueAnimator.AnimatorUpdateListener {

        private View view = null;

        public BezierListenr(View target) {
            view = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            //这里获取到贝塞尔曲线计算出来的的x y值 赋值
            PointF pointF = (PointF) animation.getAnimatedValue();
            // setX and setY move the view's top-left corner in the parent's coordinates.
            view.setX(pointF.x);
            view.setY(pointF.y);
            float fraction = animation.getAnimatedFraction();
            // Fades from opaque at the start of the path to transparent at its end.
            view.setAlpha(1 - fraction);
        }
    }

    private class AnimEndListener extends AnimatorListenerAdapter {

        private View view = null;

        public AnimEndListener (View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // onAnimationEnd also runs after a cancel, so the image is removed from this layout in
            // that case too.
            removeView(view);
        }
    }
}
