package cn.m4399.operate.aga.anti.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The real-name form's input for an id number: digits and X, at most setConstraintLength characters.
 */
public class IdCardSerialEditText extends EditText {
    private static final String ALLOWED = "[0-9Xx]";

    public IdCardSerialEditText(Context context) {
        super(context);
    }

    public IdCardSerialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConstraintLength(int maxLength) {
        InputFilter allowed = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    String c = String.valueOf(source.charAt(i));
                    if (c.matches(ALLOWED)) {
                        kept.append(c);
                    }
                }
                return kept.length() == end - start ? null : kept;
            }
        };
        setFilters(maxLength > 0
                ? new InputFilter[]{allowed, new InputFilter.LengthFilter(maxLength)}
                : new InputFilter[]{allowed});
    }
}
