/*
 * Turns the "name" field of a JSON object into action calls and carries out the "tid" call. parse
 * splits that field on semicolons, keeps each piece that ActionType recognizes and fills its args
 * with parseArgs. execute then acts only on three-argument calls whose first argument is "tid": it
 * copies the next two into the TidInfo singleton and saves them, with the device IMEI and IMSI, to
 * TidDatabase.
 */
package cn.m4399.operate;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ActionCall {

    private String name;
    private String[] args;
    private ActionType type;

    public ActionCall(String name) {
        this.name = name;
    }

    public ActionCall(String name, ActionType type) {
        this.name = name;
        this.type = type;
    }

    private String getName() {
        return name;
    }

    private ActionType getType() {
        return type;
    }

    private String[] getArgs() {
        return args;
    }

    /**
     * Expects args to have been set by parse. Any count other than three, a first argument other
     * than "tid", or an empty tid or key leaves everything unchanged. Exceptions from save are
     * swallowed, and the database is closed in every case.
     */
    public static void execute(ActionCall call) {
        String[] args = call.args;
        if (args.length != 3) {
            return;
        }
        if (TextUtils.equals("tid", args[0])) {
            Context context = ContextHolder.getInstance().context;

            TidInfo instance = TidInfo.getInstance();
            if (TextUtils.isEmpty(args[1]) || TextUtils.isEmpty(args[2])) {
                return;
            }
            instance.tid = args[1];
            instance.key = args[2];

            TidDatabase database = new TidDatabase(context);
            try {
                database.save(DeviceInfo2.getInstance(context).getImei(), DeviceInfo2.getInstance(context).getImsi(),
                        instance.tid, instance.key);
            } catch (Exception e) {
            } finally {
                database.close();
            }

        }
    }

    /**
     * Takes the text between the first '(' and the last ')', splits it on commas, trims each piece
     * and removes every quote, so "set('tid', 'a1')" gives ["tid", "a1"]. Returns null without a
     * valid pair of parentheses. A blank piece survives as an empty string because the empty check
     * runs before trim.
     */
    public static String[] parseArgs(String call) {
        List<String> args = new ArrayList<>();

        int start = call.indexOf('(');
        int end = call.lastIndexOf(')');
        if (start == -1 || end == -1 || end <= start) {
            return null;
        }

        String sub = call.substring(start + 1, end);
        String[] tmp = sub.split(",");
        if (tmp != null) {
            for (int i = 0; i < tmp.length; i++) {
                if (!TextUtils.isEmpty(tmp[i])) {
                    args.add(tmp[i].trim().replaceAll("'", "").replaceAll("\"", ""));
                }
            }
        }
        return args.toArray(new String[0]);
    }

    public static String[] splitNames(String call) {
        return !TextUtils.isEmpty(call) ? call.split(";") : null;
    }

    public static List<ActionCall> parse(JSONObject data) {
        List<ActionCall> calls = new ArrayList<>();
        if (data == null) {
            return calls;
        }
        String call = data.optString("name", "");
        String[] names = !TextUtils.isEmpty(call) ? call.split(";")
                : null;
        if (names == null) {
            return calls;
        }

        for (int i = 0; i < names.length; ++i) {
            ActionType type = ActionType.fromName(names[i]);
            if (type != ActionType.None) {
                ActionCall actionCall = new ActionCall(names[i], type);
                actionCall.args = parseArgs(names[i]);
                calls.add(actionCall);
            }
        }

        return calls;
    }
}
