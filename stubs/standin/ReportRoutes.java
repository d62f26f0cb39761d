package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The operate SDK's report routes on the stand-in server: the error report (action, timestamp,
 * device and a JSON detail) and the crash report (a crash file's "key=value" lines in "content").
 * Each checks what it receives, keeps what it takes (a test reads it), and refuses the rest with
 * HTTP 400 (the client keeps a refused crash file for the next start).
 */
public final class ReportRoutes {
    private static final String[] CRASH_KEYS = {"device_id", "app_game_key", "app_pkg_name", "sdk_version",
            "error_time", "error_msg"};

    /** The error reports taken: their form fields. */
    public static final List<Map<String, String>> errors = new CopyOnWriteArrayList<>();
    /** The crash reports taken: the crash file's fields (error_msg with its whole trace). */
    public static final List<Map<String, String>> crashes = new CopyOnWriteArrayList<>();

    private ReportRoutes() {
    }

    static void reset() {
        errors.clear();
        crashes.clear();
    }

    static void register() {
        reset();
        StandinServer.route(OperateRoutes.REPORT_ERROR, ReportRoutes::error);
        StandinServer.route(OperateRoutes.REPORT_CRASH, ReportRoutes::crash);
    }

    private static StandinServer.Answer error(StandinServer.Request request) {
        try {
            new JSONObject(request.param("detail"));
        } catch (JSONException e) {
            return refuse("detail is not a JSON object");
        }
        if (!request.params.containsKey("action") || request.param("device").isEmpty()
                || !request.param("timestamp").matches("\\d+")) {
            return refuse("action, device and timestamp expected");
        }
        errors.add(new LinkedHashMap<>(request.params));
        return OperateRoutes.answer(200, "success", null);
    }

    private static StandinServer.Answer crash(StandinServer.Request request) {
        Map<String, String> fields = new LinkedHashMap<>();
        String key = null;
        for (String line : request.param("content").split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0 && line.substring(0, eq).matches("[a-z_]+")) {
                key = line.substring(0, eq);
                fields.put(key, line.substring(eq + 1));
            } else if (key != null) {
                fields.put(key, fields.get(key) + "\n" + line);
            }
        }
        for (String required : CRASH_KEYS) {
            if (fields.getOrDefault(required, "").isEmpty()) {
                return refuse("crash without " + required);
            }
        }
        if (!fields.get("error_time").matches("\\d+")) {
            return refuse("bad error_time");
        }
        crashes.add(fields);
        return OperateRoutes.answer(200, "success", null);
    }

    private static StandinServer.Answer refuse(String why) {
        return new StandinServer.Answer(400, "text/plain", why.getBytes(StandardCharsets.UTF_8));
    }
}
