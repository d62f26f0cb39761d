/*
 * Runs a "toast" command: it shows a toast with the command's content and, once the toast should
 * be gone, runs ToastDoneTask on a timer.
 */
package cn.m4399.operate;

import android.widget.Toast;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class ToastTask implements Runnable {
    private final CommandHost host;
    private final JsCommand command;

    public ToastTask(CommandHost host, JsCommand command) {
        this.host = host;
        this.command = command;
    }

    @Override
    public final void run() {
        // Any other command, or a null one, shows nothing and schedules nothing.
        if (command != null && "toast".equals(command.action)) {
            JSONObject json = command.params;
            String content = json.optString("content");

            int duration = json.optInt("duration");
            // Anything below 2500 gives the short toast. The Timer delay is the display
            // time in milliseconds of the chosen Toast length.
            int length = duration < 2500 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
            Toast.makeText(host.context, content, length).show();

            // Each run creates its own Timer, and ToastDoneTask runs on that timer's thread, not
            // on the UI thread.
            new Timer().schedule(new ToastDoneTask(host, command), length == Toast.LENGTH_SHORT ? 2000 : 3500);
        }
        int code = JsCommand.Status.OK;

        if (code != code) {
            try {
                this.host.sendResult(this.command.id, code);
            } catch (JSONException e) {
            }
        }
    }
}
