/*
 * Name input whose pattern admits any Unicode letter (\p{L}, which covers Chinese characters) and
 * two dot characters, one character at a time.
 */
package cn.m4399.operate.aga.anti.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The real-name form's input for a real name: letters, Chinese characters and the middle dot.
 */
public class IdCardNameEditText extends AllowedCharsEditText {

    public IdCardNameEditText(Context context) {
        this(context, null);
    }

    public IdCardNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs, "[\\p{L}·•]");
    }
}
