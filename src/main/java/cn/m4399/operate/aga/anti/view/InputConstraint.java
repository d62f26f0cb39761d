/*
 * Single-method interface, so a constraint can be a lambda; null and "" both accept, since
 * ConstraintEditText tests the answer with TextUtils.isEmpty.
 */
package cn.m4399.operate.aga.anti.view;

import android.text.Editable;

/**
 * A rule a ConstraintEditText checks each insertion against: the current text, where the
 * insertion starts and what is added. A non-empty answer is the message shown and the insertion
 * is dropped; an empty answer accepts it.
 */
public interface InputConstraint {
    String check(Editable s, int start, String added);
}
