package com.zenvora.xiacipaizhao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvora.xiacipaizhao.youxi.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Shared steps of the tests: the server stand-in, waiting for replies, logging in. */
public class AppTestSupport {
    public static ShopServer startServer() throws Exception {
        return ShopServer.start();
    }

    /** Runs the main looper until the condition holds (replies come from background threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time, because replies come from real threads
        // and idling the looper does not move the clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before the check so that callbacks posted by background threads run
            // first. A condition already true at the first check passes without any wait.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Failing here, rather than looping on, keeps a reply that never comes from hanging
            // the whole run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static LoginActivity startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in through LoginActivity and returns the intent it started, or null. */
    public static Intent login(String name, String password) throws InterruptedException {
        final LoginActivity activity = startLogin();
        ((TextView) activity.findViewById(R.id.usernameedit)).setText(name);
        ((TextView) activity.findViewById(R.id.passwordedit)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        // This is read right after the click, so it takes the latest dialog to be the login's
        // progress dialog. The wait ends when that dialog closes.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        return nextStarted(activity);
    }

    /** The next activity the given one started, past the permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        // Permission-request intents are skipped so callers see the real next screen. The result
        // is null when nothing else was started.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()));
        return intent;
    }

    /** Each view's id and text, one line each, indented by depth. */
    public static String describe(View view, String indent) {
        StringBuilder out = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // A view without an id has NO_ID, and asking the resources for that entry name would
        // throw.
        if (view.getId() != View.NO_ID) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }
}
