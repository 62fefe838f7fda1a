/*
 * Builds one question-and-answer row: a title, a question line, an editable answer field and a
 * right arrow, with widgets fetched by name through the base class helpers. After construction the
 * caller runs one of the onCreate overloads to set the title, optionally the arrow visibility, and
 * the listener. Taps on the question area go through mItemListener to
 * OnClickListener.onItemQuestion, but only once onCreate has stored a listener. The question id is
 * only held here for the caller to read back.
 */
package com.mellenia.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ItemQuestionAnswerView extends BaseResLinearLayout {
    private TextView mTitle = null;
    private TextView mQuestion = null;
    private EditText mAnswer = null;
    private ImageView mArrow = null;

    private OnClickListener mListener = null;
    /**
     * Stays -1 until setQuestionId is called; nothing in this view reads it.
     */
    private long mQuestionId = -1;

    public ItemQuestionAnswerView(Context context) {
        super(context);
        initView();
    }

    public ItemQuestionAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ItemQuestionAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        View mContentView = getRLayout("view_item_question_answer");
        addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTitle    = (TextView) getRView("tv_title");
        mQuestion = (TextView) getRView("tv_question");
        mAnswer   = (EditText) getRView("answer");

        mArrow = (ImageView) getRView("iv_right");

        // Only the rl_question area is wired, so taps on the answer field or the arrow never reach
        // the caller's listener.
        getRView("rl_question").setOnClickListener(mItemListener);
    }

    /** 初期化 */
    public void onCreate(int nTitle, OnClickListener mListener) {
        // Turns the string resource id into text and hands off to the String overload, so both
        // paths share the same empty-title handling.
        onCreate(getContext().getString(nTitle), mListener);
    }
    /** 初期化 */
    public void onCreate(int nTitle, int nArrow, OnClickListener mListener) {
        onCreate(getContext().getString(nTitle), nArrow, mListener);
    }
    /** 初期化 */
    public void onCreate(String sTitle, OnClickListener mListener) {
        setTitle(sTitle);

        this.mListener = mListener;
    }
    /** 初期化 */
    public void onCreate(String sTitle, int nArrow, OnClickListener mListener) {
        setTitle(sTitle);
        // nArrow must be a View visibility constant such as View.VISIBLE or View.GONE; it goes
        // straight to the arrow's setVisibility.
        setArrowVisible(nArrow);

        this.mListener = mListener;
    }
    /** タイトル */
    private void setTitle(String sTitle) {
        // Null and "" both end as an empty title, so the field never keeps text from an earlier
        // call.
        if(!TextUtils.isEmpty(sTitle)) {
            mTitle.setText(sTitle);
        } else {
            mTitle.setText("");
        }
    }
    /** 質問 */
    public void setQuestion(String sText) {
        if(!TextUtils.isEmpty(sText)) {
            mQuestion.setText(sText);
        } else {
            mQuestion.setText("");
        }
    }
    /** 質問ID */
    public long getQuestionId() {
        return mQuestionId;
    }

    public void setQuestionId(long mQuestionId) {
        this.mQuestionId = mQuestionId;
    }

    /** 回答 */
    public String getAnswer() {
        // Reads the answer live from the field's editable text.
        return mAnswer.getEditableText().toString();
    }

    public void setAnswer(String sAnswer) {
        if(sAnswer == null) {
            sAnswer = "";
        }
        // A null answer has already become "", so the cursor index below is 0; for "abc" the
        // cursor goes to index 3, the end of the text.
        mAnswer.setText(sAnswer);
        mAnswer.setSelection(sAnswer.length());
    }

    public void setAnswerHint(String sText) {
        // Null or empty text is ignored, so any hint set before stays in place.
        if(!TextUtils.isEmpty(sText)) {
            mAnswer.setHint(sText);
        }
    }

    public void requestAnswerFocus() {
        mAnswer.requestFocus();
    }

    /** 右矢印 */
    public void setArrowVisible(int nVisible) {
        mArrow.setVisibility(nVisible);
    }
    /** 押下のリスナー */
    private View.OnClickListener mItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mListener != null) {
                mListener.onItemQuestion();
            }
        }
    };

    public interface OnClickListener {
        void onItemQuestion();
    }
}
