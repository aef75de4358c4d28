/*
 * A numeric EditText that reports every edit to a listener. It calls onComplete with the text when
 * its length equals the configured code length, and onInput otherwise, including after deletions
 * and clearCode. initCodeLength sets that length and also caps input at it with a length filter,
 * so typing cannot go past it.
 */
package com.misarel.hei.android.view.edit;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input of a verification code of a given length; onComplete fires once that many characters are
 * entered.
 */
public class VerificationCodeInputView extends AppCompatEditText {

    /**
     * Stays 0 until initCodeLength sets a positive value. While it is 0, every change reports
     * onInput and never onComplete.
     */
    private int codeLength;
    private OnInputListener onInputListener;

    public interface OnInputListener {
        void onComplete(String code);

        void onInput();
    }

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputListener == null) {
                    return;
                }
                // With length 6, typing the sixth digit calls onComplete with all six. Deleting
                // one then calls onInput, and typing it again completes once more.
                if (codeLength > 0 && s.length() == codeLength) {
                    onInputListener.onComplete(s.toString());
                } else {
                    onInputListener.onInput();
                }
            }
        });
    }

    public void initCodeLength(int codeLength) {
        this.codeLength = codeLength;
        if (codeLength > 0) {
            // setFilters replaces any filters set earlier, such as ones from XML.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(codeLength)});
        }
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public void clearCode() {
        setText("");
    }
}
