/*
 * Checks a JSON object against an ordered list of rules added through chained add methods. Each
 * rule holds a key path: validate walks all keys but the last as nested objects, then tests the
 * value under the last key. It stops at the first path that cannot be walked or check that fails,
 * logging which one. With no rules, any input passes.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonValidator {
    private final List<Rule> rules;

    public static abstract class Rule {
        public final String[] keys;

        public Rule(String[] keys) {
            this.keys = keys;
        }

        /**
         * The key tested; earlier keys only locate the object that holds it.
         */
        public String getKey() {
            return keys[keys.length - 1];
        }

        public abstract boolean check(JSONObject json);
    }

    /**
     * Key exists
     */
    public static class ExistsRule extends Rule {

        public ExistsRule(String[] keys) {
            super(keys);
        }

        @Override
        public boolean check(JSONObject json) {
            // opt returns JSONObject.NULL for an explicit JSON null, so such a key counts as
            // existing.
            return json.opt(getKey()) != null;
        }
    }

    /**
     * The value is not null, and not empty for String and JSONArray.
     */
    public static class NotEmptyRule extends Rule {

        public NotEmptyRule(String[] keys) {
            super(keys);
        }

        @Override
        public boolean check(JSONObject json) {
            Object value = json.opt(getKey());
            if (value == null) {
                return false;
            }

            if (value instanceof String) {
                return !TextUtils.isEmpty(String.valueOf(value));
            }

            if (value instanceof JSONArray) {
                return ((JSONArray) value).length() > 0;
            }

            // Any other non-null value passes, including numbers, booleans, objects and
            // JSONObject.NULL.
            return true;
        }
    }

    /**
     * The value is an instance of the target type.
     */
    public static class TypeRule extends Rule {
        public final Class<?> type;

        public TypeRule(Class<?> type, String[] keys) {
            super(keys);
            this.type = type;
        }

        @Override
        public boolean check(JSONObject json) {
            Object value = json.opt(getKey());
            // isInstance is false for a missing key, since opt then returns null.
            return type.isInstance(value);
        }

    }

    /**
     * The value is equals to the target value.
     */
    public static class EqualsRule extends Rule {
        public final Object value;

        public EqualsRule(Object value, String[] keys) {
            super(keys);
            this.value = value;
        }

        @Override
        public boolean check(JSONObject json) {
            Object v = json.opt(getKey());
            if (v instanceof String) {
                // String values are compared as text, so an expected 5 matches "5" and an expected
                // null matches "null".
                return v.equals(String.valueOf(this.value));
            }
            // A missing key matches only an expected null; any other value must be equal by
            // equals.
            return (value == null && v == null) || (value != null && value.equals(v));
        }
    }

    public JsonValidator() {
        rules = new ArrayList<>();
    }

    public JsonValidator addExists(String... keys) {
        rules.add(new ExistsRule(keys));
        return this;
    }

    public JsonValidator addNotEmpty(String... keys) {
        rules.add(new NotEmptyRule(keys));
        return this;
    }

    public JsonValidator addType(Class<?> type, String... keys) {
        rules.add(new TypeRule(type, keys));
        return this;
    }

    public JsonValidator addEquals(Object value, String... keys) {
        rules.add(new EqualsRule(value, keys));
        return this;
    }

    public boolean validate(JSONObject src) {
        if (rules.size() > 0) {
            for (Rule r : rules) {
                JSONObject json = resolve(src, r.keys);
                if (json == null) {
                    Logger.warn("Retrieve '%s' on src failed", Arrays.toString(r.keys));
                    return false;
                }
                if (!r.check(json)) {
                    Logger.warn("Check '%s' not passed, expect %s",
                            Arrays.toString(r.keys), r.getClass().getSimpleName());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the object holding the last key. For ("data", "user", "id") it follows data, then
     * user, and returns that object, leaving "id" to the rule. With one key it returns root
     * itself. It returns null when no keys are given, or when a step is missing or is not an
     * object.
     */
    private JSONObject resolve(JSONObject root, String... keys) {
        if (keys == null || keys.length <= 0) {
            return null;
        }

        int i = 0;
        while (i < keys.length - 1) {
            if (root == null) {
                return null;
            }
            root = root.optJSONObject(keys[i]);
            ++i;
        }
        return root;
    }
}
