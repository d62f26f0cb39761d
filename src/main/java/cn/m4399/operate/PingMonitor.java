/*
 * Runs the system ping command against a host on a background thread and reports each round-trip
 * time to observers on the main thread. startPing gives the host to the single shared PingWorker
 * and starts a thread for it. The worker repeats ping batches until its stopped flag is set. Every
 * result goes through the main-looper handler as an int message code, so negative constants mean
 * failure or stop and non-negative values are delays.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Observable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingMonitor extends Observable{
    public static final int PING_FAILED = -1;
    public static final int PING_STOPPED = -2;

    // async post ping result to main
    public final Handler handler = new Handler(Looper.getMainLooper()) {

        // setChanged must come before notifyObservers, or java.util.Observable skips the
        // notification; the message code itself is the value observers receive.
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            setChanged();
            notifyObservers(what);
        }
    };

    // normal ping thread
    public final PingWorker worker = new PingWorker();

    /**
     * An empty host or the literal "0" is ignored. Each accepted call starts another thread on the
     * same worker, so the threads share its host and stopped flag.
     */
    public void startPing(String host) {
        if (isValidHost(host)) {
            worker.setHost(host);
            new Thread(worker).start();
        }
    }

    public void stopPing() {
        worker.stop();
    }

    private void sendPing(int what) {
        handler.sendEmptyMessage(what);
    }

    private boolean isValidHost(String host) {
        return EmptyChecker.isNotEmpty(host) && !"0".equals(host);
    }

    private void destroyQuietly(Process process) {
        if (process == null) {
            return;
        }

        try {
            process.destroy();
        } catch (Throwable throwable) {
            // pass
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (Throwable thr) {
            // pass
        }
    }

    /**
     * Blocks until the process ends and returns its exit code, or PING_FAILED for a null process
     * or any error while waiting.
     */
    private int waitForExit(Process process) {
        if (process == null) {
            return PING_FAILED;
        }
        try {
            process.waitFor();
            return process.exitValue();
        } catch (Throwable thr) {
            return PING_FAILED;
        }
    }

    private void pause(long time, TimeUnit unit) {
        try {
            unit.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public class PingWorker implements Runnable{

        // 10 pings, 1 second apart, 10 second deadline
        public static final String PING_COMMAND = "ping -c 10 -i 1 -w 10 ";
        public static final String PACKET_LOSS_TEXT = "100% packet loss";

        /**
         * Captures the token after "time=", for example "12.3" from a reply containing "time=12.3
         * ms".
         */
        public final Pattern TIME_PATTERN = Pattern.compile("time=(\\S+)");

        public String host = null;
        public boolean stopped = false;

        public void setHost(String host) {
            this.host = host;
            stopped = false;
        }

        @Override
        public void run() {
            // Each pass runs one ping batch. An exception while launching or reading ends the
            // loop, but the finally block still closes, destroys and pauses first.
            while (!stopped) {
                Process process = null;
                InputStream in = null;
                try {
                    String command = PING_COMMAND + host;
                    process = Runtime.getRuntime().exec(command);
                    in = process.getInputStream();
                    readPingOutput(in);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    break;
                } finally {
                    closeQuietly(in);
                    destroyQuietly(process);
                    // exit code 2 means ping itself failed, e.g. the host could not be resolved
                    if (waitForExit(process) == 2) {
                        // Exit code 2 is reported as a failure and followed by a three-second
                        // back-off; any other outcome waits one second before the next batch.
                        sendPing(PING_FAILED);
                        pause(3, TimeUnit.SECONDS);
                    } else {
                        pause(1, TimeUnit.SECONDS);
                    }
                }
            }
            // Sent whether the loop ended through stop or through an exception.
            sendPing(PING_STOPPED);
        }

        public void stop() {
            stopped = true;
        }

        private void readPingOutput(InputStream in) throws Exception {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in));

            String line;
            // The stopped flag is checked before each line, so stop takes effect partway through a
            // batch.
            while (!stopped && (line = reader.readLine()) != null) {
                Matcher matcher = TIME_PATTERN.matcher(line);
                if (matcher.find()) {
                    // find the time delay and transfer to int
                    String timeStr = matcher.group(1);
                    if (timeStr == null) {
                        continue;
                    }
                    // Parsed as a double and then truncated, so "12.7" sends 12. A non-numeric
                    // token throws, and the exception ends run's loop.
                    int delay = Double.valueOf(timeStr).intValue();
                    sendPing(delay);
                } else if (line.contains(PACKET_LOSS_TEXT)) {
                    sendPing(PING_FAILED);
                    break;
                }
            }
        }
    }
}
