/*
 * Starts one Host and runs the steps from the steps system property in order, choosing the Host
 * call by each step's prefix or exact word. Every step acts on that same Host, so each one meets
 * the screen the earlier steps left. A step that matches no branch is skipped without notice.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CaptchaRoutes;

/**
 * The README's start: runs the program in Robolectric and takes the steps given in -Dsteps, separated
 * by ";;": a bridge message as JSON ({"key":1501,...}), tap:TEXT, web:USERNAME (signs in on the
 * shown web login page), captcha:KIND (the sign-in stand-in asks for that verification), slide:X,
 * type:HINT=TEXT (the input with that hint, or else that resource id), tapWhenShown:TEXT,
 * js:NAME.METHOD(ARGUMENTS) (the shown page calls the program), date:HINT=yyyy-MM-dd (picked in the date
 * picker the input opens), screenshot, web (the shown pay page forwards as the server redirects it),
 * back, allow, deny, wait, look (prints the texts of the screen shown).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws java.io.IOException {
        Host host = new Host().start();
        // Splitting an unset or empty property gives a single empty string, which no branch
        // matches, so then no step runs.
        for (String step : System.getProperty("steps", "").split(";;")) {
            step = step.trim();
            if (step.startsWith("{")) {
                host.script(step);
            } else if (step.startsWith("tap:")) {
                host.tap(step.substring(4));
            } else if (step.startsWith("web:")) {
                host.webLogin(step.substring(4));
            } else if (step.startsWith("captcha:")) {
                // Only the static CaptchaRoutes.ask is set here, with no Host call. It stays set
                // for all later steps until another captcha: step replaces it.
                CaptchaRoutes.ask = step.substring(8);
            } else if (step.startsWith("slide:")) {
                host.slide(Integer.parseInt(step.substring(6)));
            } else if (step.startsWith("type:")) {
                // The first '=' splits hint from text, so the text may itself contain '=':
                // type:Phone=a=b types a=b into the Phone input. A step with no '=' makes indexOf
                // return -1, and substring then throws StringIndexOutOfBoundsException.
                host.type(step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else if (step.startsWith("tapWhenShown:")) {
                host.tapWhenShown(step.substring(13));
            } else if (step.equals("back")) {
                host.back();
            } else if (step.equals("allow") || step.equals("deny")) {
                host.permissions(step.equals("allow"));
            } else if (step.startsWith("js:")) {
                host.js(step.substring(3));
            } else if (step.startsWith("date:")) {
                host.date(step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else if (step.equals("screenshot")) {
                host.screenshot();
            } else if (step.equals("wait")) {
                host.settle();
            } else if (step.equals("web")) {
                host.webRedirect();
            } else if (step.equals("look")) {
                System.out.println("shown: " + Host.describe(host.activity.getWindow().getDecorView()));
                host.dialogs().forEach(d -> System.out.println("dialog shown: " + Host.describe(d.getWindow().getDecorView())));
                // The latest toast can come from any earlier step, not only from the screen shown
                // now.
                if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
                    System.out.println("last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }
}
