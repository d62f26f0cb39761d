/*
 * EditText whose setConstraints replaces all filters with one that checks each insertion against
 * the given constraints, in the order given.
 */
package cn.m4399.operate.aga.anti.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.m4399.operate.ToastUtils;

/**
 * An input that runs each insertion past its constraints; the first one that answers a message
 * drops the insertion and the message is shown.
 */
public class ConstraintEditText extends EditText {

    public ConstraintEditText(Context context) {
        super(context);
    }

    public ConstraintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConstraints(final InputConstraint... constraints) {
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // An empty source range is a deletion, so it is always allowed without asking the
                // constraints.
                if (end <= start) {
                    return null;
                }
                String added = source.subSequence(start, end).toString();
                for (InputConstraint constraint : constraints) {
                    // Constraints see the text before the change and the insertion point dstart;
                    // the replaced range up to dend is not passed to them.
                    String message = constraint.check(getText(), dstart, added);
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.show(message);
                        // Returning the empty string drops the whole insertion, not just the
                        // offending characters, and the remaining constraints are not asked.
                        return "";
                    }
                }
                return null;
            }
        }});
    }
}
