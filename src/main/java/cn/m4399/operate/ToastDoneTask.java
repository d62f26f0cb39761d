/*
 * TimerTask that, when the timer fires, reports the stored command's id with status OK through the
 * host; a JSONException from sendResult is caught, so run never throws it.
 */
package cn.m4399.operate;

import java.util.TimerTask;

import org.json.JSONException;

/**
 * Runs when a ToastTask's toast is over: the command is answered OK.
 */
public final class ToastDoneTask extends TimerTask {
    private final CommandHost host;
    private final JsCommand command;

    public ToastDoneTask(CommandHost host, JsCommand command) {
        this.host = host;
        this.command = command;
    }

    @Override
    public void run() {
        try {
            host.sendResult(command.id, JsCommand.Status.OK);
        } catch (JSONException e) {
        }
    }
}
