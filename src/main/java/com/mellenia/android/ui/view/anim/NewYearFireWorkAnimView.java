/*
 * Plays a timed New Year effect: ten rockets rise from the bottom and burst, two centred images
 * pop in and then grow while fading, and a text line above them grows, holds, then grows while
 * fading. Every animator built during construction and by setFireWorkRes joins the one shared
 * AnimatorSet, which is then started by an onStartAnimView overload; onStartDefAnimView shows the
 * order of calls, with resources and message set first and the start last. When the last image
 * step ends, the registered AnimListener is called. The ViewGroup overload uses this to remove the
 * view again, and detaching from the window cancels the set.
 */
package com.mellenia.android.ui.view.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.DisplayUtil;
import com.mellenia.android.ui.view.BaseResLinearLayout;
import com.mellenia.android.ui.view.BaseResRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 新年烟花特效动画
 */
public class NewYearFireWorkAnimView extends BaseResRelativeLayout {

    /**
     * Number of firework columns built per setFireWorkRes call; also sets the spacing, since the
     * width is split into MAX_FIRE+1 steps.
     */
    private static final int MAX_FIRE = 10;

    /**
     * View id given to the start image so the message view can be placed ABOVE it; the end image
     * gets no id.
     */
    private static final int NEW_YEAR_RES_ID = 10;
    /**
     * Base time in ms from which every delay and duration is derived, e.g. DURATION/3 = 833 and
     * DURATION/3*2 = 1666 with long division.
     */
    private static final long DURATION = 2500L;

    private TextView mMessageView = null;
    private ImageView mNewYearStartView = null;
    private ImageView mNewYearEndView = null;
    private RelativeLayout mFireWorkView = null;
    /**
     * Single set that every animator of this view joins; started by onStartAnimView and cancelled
     * on detach.
     */
    private AnimatorSet mAnimatorSet = null;
    /**
     * Receives onEnd when endAnim finishes; set by onStartAnimView.
     */
    private AnimListener mAnimListener = null;

    public NewYearFireWorkAnimView(Context context) {
        this(context, null);
    }

    public NewYearFireWorkAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewYearFireWorkAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != mAnimatorSet) {
            mAnimatorSet.cancel();
        }
    }

    private void initView () {
        // Created before the init steps because each of them adds animators to it.
        mAnimatorSet = new AnimatorSet();
        initNewYearView();
        initMessageView();
        initFireworkView();
    }

    private void initNewYearView () {
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        startParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        endParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mNewYearStartView = new ImageView(getContext());
        mNewYearEndView = new ImageView(getContext());

        // Both images start with zero horizontal scale, so they stay hidden until startAnim scales
        // them.
        mNewYearStartView.setScaleX(0);
        mNewYearEndView.setScaleX(0);

        mNewYearStartView.setId(NEW_YEAR_RES_ID);

        addView(mNewYearStartView, startParams);
        addView(mNewYearEndView, endParams);

        // Pop-in from 0 to 1.2 scale over 833 ms, but only after a 2500 ms delay, so the images
        // appear after the fireworks have gone up.
        ValueAnimator startAnim = ValueAnimator.ofFloat(0, 1.2f)
                .setDuration(DURATION /3);

        // Burst-out runs 1666 ms after an 833 ms pause, and playSequentially starts that pause
        // only once startAnim ends.
        ValueAnimator endAnim = ValueAnimator.ofFloat(0, 1)
                .setDuration(DURATION /3 *2);

        startAnim.setStartDelay(DURATION);
        endAnim.setStartDelay(DURATION /3);

        startAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                mNewYearStartView.setScaleX(offset);
                mNewYearStartView.setScaleY(offset);
                mNewYearEndView.setScaleX(offset);
                mNewYearEndView.setScaleY(offset);
            }
        });

        endAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                // Scale grows from the 1.2 left by startAnim to 3.2 for the start image and 3.7
                // for the end image, so the two layers spread apart.
                mNewYearStartView.setScaleX(1.2f + offset * 2);
                mNewYearStartView.setScaleY(1.2f + offset * 2);
                mNewYearEndView.setScaleX(1.2f + offset * 2.5f);
                mNewYearEndView.setScaleY(1.2f + offset * 2.5f);
                // Alpha falls twice as fast as offset and reaches 0 at offset 0.5, so both images
                // vanish halfway through while still growing.
                mNewYearStartView.setAlpha(1 - offset * 2);
                mNewYearEndView.setAlpha(1 - offset * 2);
            }
        });

        endAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reached only after the whole image chain; with the 500 ms set delay this is
                // about 500 + 2500 + 833 + 833 + 1666 = 6332 ms after start.
                if (null != mAnimListener) {
                    mAnimListener.onEnd(NewYearFireWorkAnimView.this);
                }
            }
        });

        // Chains endAnim after startAnim inside the shared set; animators added later run
        // alongside this chain.
        mAnimatorSet.playSequentially(startAnim, endAnim);
    }

    private void initMessageView () {
        mMessageView = new TextView(getContext());
        mMessageView.setScaleX(0);
        mMessageView.setTextColor(Color.parseColor("#fadb86"));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Sits above the start image, found by NEW_YEAR_RES_ID, with a 20 dp gap.
        params.addRule(RelativeLayout.ABOVE, NEW_YEAR_RES_ID);
        params.bottomMargin = DisplayUtil.dip2px(getContext(), 20);
        addView(mMessageView, params);

        // Six keyframes split the run into five equal fractions: 0 to 1 in the first, a hold at 1
        // for the next three, then 1 to 2 in the last. It runs 4166 ms after a 1500 ms delay.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1, 1, 1, 1, 2)
                .setDuration(DURATION + DURATION /3 *2);

        animator.setStartDelay(DURATION /5 *3);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mMessageView.setScaleX(value);
                mMessageView.setScaleY(value);

                // Only the last segment fades: alpha = 2 - value, so value 1.5 gives alpha 0.5 and
                // value 2 gives 0.
                if (value > 1) {
                    mMessageView.setAlpha(2 - value);
                }
            }
        });

        mAnimatorSet.play(animator);
    }

    private void initFireworkView () {
        mFireWorkView = new RelativeLayout(getContext());
        // Full-size container for the firework columns; setFireWorkRes clears and refills it.
        addView(mFireWorkView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    //开始动画
    public void onStartAnimView (AnimListener listener) {
        // The 500 ms set delay comes before every child animator's own delay.
        mAnimListener = listener;
        mAnimatorSet.setStartDelay(500);
        mAnimatorSet.start();
    }

    //开始动画
    public void onStartAnimView (final ViewGroup group) {
        // Attaches this view full-size to group, then starts it with a listener that removes it
        // from group when the image burst ends.
        group.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        onStartAnimView(new AnimListener() {
            @Override
            public void onEnd(View view) {
                group.removeView(view);
            }
        });
        mAnimatorSet.setStartDelay(500);
        mAnimatorSet.start();
    }

    public void onStartDefAnimView (final ViewGroup group) {
        List<Drawable> boomList = new ArrayList<>();
        List<Drawable> shootList = new ArrayList<>();
        // Loads six boom and six shoot drawables by zero-padded name, _00 to _05, so index i of
        // each list forms a matching pair.
        for (int i=0; i<6; i++) {
            boomList.add(getRDraw(String.format("ic_firework_boom_%02d", i)));
            shootList.add(getRDraw(String.format("ic_firework_shoot_%02d", i)));
        }

        setFireWorkRes(boomList, shootList);
        setNewYearRes(
                getRDraw("ic_firework_new_year_0"),
                getRDraw("ic_firework_new_year_1"));
        setMessage("祝您新年快乐！！！");
        onStartAnimView(group);
    }

    //设置新年图片资源
    public void setNewYearResId (int startResId, int endResId) {
        // Non-positive ids are skipped, leaving the current image.
        if (0 < startResId) mNewYearStartView.setImageResource(startResId);
        if (0 < endResId) mNewYearEndView.setImageResource(endResId);
    }

    //设置新年图片资源
    public void setNewYearRes (Drawable startResId, Drawable endResId) {
        // A null drawable leaves that image as it is.
        if (null != startResId) mNewYearStartView.setImageDrawable(startResId);
        if (null != endResId) mNewYearEndView.setImageDrawable(endResId);
    }

    //设置烟花资源
    public void setFireWorkRes (List<Drawable> boomList, List<Drawable> shootList) {
        // Only the first min(boom, shoot) entries are used, so any index drawn is valid in both
        // lists. If either list is null or empty, nothing changes and no animators are added.
        int boomSize = boomList != null ? boomList.size() : 0;
        int shootSize = shootList != null ? shootList.size() : 0;
        boomSize = boomSize < shootSize ? boomSize : shootSize;
        if (0 >= boomSize) return;

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The screen width in pixels, not this view's width, spaces the columns.
        int width = dm.widthPixels;

        // Removes the old columns before MAX_FIRE new ones are built.
        mFireWorkView.removeAllViews();
        Random random = new Random();
        for (int i=0; i<MAX_FIRE; i++) {
            BaseResLinearLayout fireLayout = new BaseResLinearLayout(getContext());
            fireLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            fireLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams fireParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            fireParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Integer math steps the columns evenly: with width 1080, i = 3 gives 3*1080/11 = 294
            // px, and the last column, i = 9, starts at 883 px.
            fireParams.leftMargin = i * width / (MAX_FIRE+1);
            mFireWorkView.addView(fireLayout, fireParams);

            ImageView boomView = new ImageView(getContext());
            ImageView shootView = new ImageView(getContext());

            LinearLayout.LayoutParams boomParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Base 300 dp gap between the burst and the rocket below it in the column; it is
            // shifted by -50 to +49 dp further down.
            boomParams.bottomMargin = DisplayUtil.dip2px(getContext(), 300);

            fireLayout.addView(boomView, boomParams);
            fireLayout.addView(shootView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            //View的下标
            int index = random.nextInt(boomSize);
            // One random index picks both drawables, so each rocket gets the burst that belongs
            // with it.
            boomView.setImageDrawable(boomList.get(index));
            shootView.setImageDrawable(shootList.get(index));

            // Both stay hidden until AnimatorListenerAdapterX shows them when their animator
            // starts.
            boomView.setVisibility(View.INVISIBLE);
            shootView.setVisibility(View.INVISIBLE);

            //烟花出现高度
            int height = boomList.get(index).getIntrinsicHeight() /2;
            //动画延时启动，避免同步
            int startDelay = random.nextInt((int) (DURATION /4));
            //半径缩放大小
            float scaleSize = random.nextInt(3) /2 + 1.8f;
            //随机偏移距离
            boomParams.bottomMargin += DisplayUtil.dip2px(getContext(), (random.nextInt(100)-50));

            //上升动画
            ObjectAnimator shootAnim = ObjectAnimator.ofFloat(shootView, "translationY",
                    new float[]{height, -boomParams.bottomMargin-height}).setDuration(DURATION + startDelay);
            // The rocket moves from half a burst height below its place upward by the shifted gap
            // plus that half height, toward the burst's level. startDelay, 0 to 624 ms, is added
            // to both its delay and its duration, so the columns drift out of step.
            shootAnim.setStartDelay(startDelay);

            //上升隐藏动画
            ObjectAnimator shootHideAnim = ObjectAnimator.ofFloat(shootView, "alpha",
                    new float[]{1, 0}).setDuration(200);
            // The rocket fade is fixed at 2300 to 2500 ms, whatever startDelay is.
            shootHideAnim.setStartDelay(2300);

            //开花动画
            ValueAnimator boomAnim = ValueAnimator.ofFloat(0, 1)
                    .setDuration(DURATION /3 *2 + startDelay);
            // The burst waits 1666 ms plus startDelay and lasts just as long; e.g. startDelay 300
            // starts it at 1966 ms and ends it at 3932 ms.
            boomAnim.setStartDelay(DURATION /3 *2 + startDelay);
            // scaleSize is 1.8 or 2.8: nextInt(3)/2 uses integer division, so 0 and 1 give 0 and
            // only 2 gives 1.
            boomAnim.addUpdateListener(new AnimatorUpdateListenerX(boomView, scaleSize));
            shootAnim.addListener(new AnimatorListenerAdapterX(shootView));
            boomAnim.addListener(new AnimatorListenerAdapterX(boomView));

            // Adds this column's three animators to the shared set, where they run in parallel
            // with everything already in it.
            mAnimatorSet.playTogether(shootAnim, shootHideAnim, boomAnim);
        }
    }

    //设置文字
    public void setMessage (int resId) {
        // Only positive resource ids are applied.
        if (null != mMessageView
                && 0 < resId)
            mMessageView.setText(resId);
    }

    //设置文字
    public void setMessage (String message) {
        // Null or empty text keeps the current message.
        if (null != mMessageView
                && !TextUtils.isEmpty(message))
            mMessageView.setText(message);
    }

    /**
     * Burst update that scales the view from 0 up to scale while fading it from opaque to clear.
     * For example, at value 0.5 with scale 2.8 the view is at 1.4 size and alpha 0.5.
     */
    private class AnimatorUpdateListenerX implements ValueAnimator.AnimatorUpdateListener {

        private View mView = null;
        private float scale = 1;

        public AnimatorUpdateListenerX (View view, float scale) {
            mView = view;
            this.scale = scale;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            if (null != mView) {
                mView.setScaleX(scale * value);
                mView.setScaleY(scale * value);
                mView.setAlpha(1 - value);
            }
        }
    }

    /**
     * Keeps a view visible only while its animator runs, showing it on start and hiding it again
     * on end.
     */
    private class AnimatorListenerAdapterX extends AnimatorListenerAdapter {

        private View mView = null;

        public AnimatorListenerAdapterX (View view) {
            mView = view;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (null != mView) mView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (null != mView) mView.setVisibility(View.INVISIBLE);
        }
    }

    //动画监听
    public interface AnimListener {
        /**
         * Called with this firework view once the image burst animation ends.
         */
        void onEnd (View view);
    }
}
