/*
 * Base for inputs that allow one set of characters; the subclass passes a regex that each inserted
 * character must match on its own. Nothing is filtered until setConstraintLength installs the
 * filters.
 */
package cn.m4399.operate.aga.anti.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The real-name form's inputs: only the characters of allowed (a one-character pattern), at most
 * setConstraintLength characters.
 */
abstract class AllowedCharsEditText extends EditText {
    private final String pattern;

    AllowedCharsEditText(Context context, AttributeSet attrs, String allowed) {
        super(context, attrs);
        this.pattern = allowed;
    }

    public void setConstraintLength(int maxLength) {
        InputFilter allowed = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    String c = String.valueOf(source.charAt(i));
                    // Each character is tested alone with String.matches, so the pattern must
                    // match exactly one character, as "[0-9Xx]" does.
                    if (c.matches(pattern)) {
                        kept.append(c);
                    }
                }
                // Returning null keeps the insertion unchanged when every character passed;
                // otherwise only the allowed ones go in, so pasting "12a3" with a digit pattern
                // inserts "123".
                return kept.length() == end - start ? null : kept;
            }
        };
        // A maxLength of 0 or less adds no length limit; when present, the length filter runs
        // after the character filter.
        setFilters(maxLength > 0
                ? new InputFilter[]{allowed, new InputFilter.LengthFilter(maxLength)}
                : new InputFilter[]{allowed});
    }
}
