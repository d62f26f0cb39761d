/*
 * Id number input whose pattern admits the digits 0 to 9 and the letter X in either case, one
 * character at a time.
 */
package cn.m4399.operate.aga.anti.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The real-name form's input for an id number: digits and X.
 */
public class IdCardSerialEditText extends AllowedCharsEditText {

    public IdCardSerialEditText(Context context) {
        this(context, null);
    }

    public IdCardSerialEditText(Context context, AttributeSet attrs) {
        super(context, attrs, "[0-9Xx]");
    }
}
