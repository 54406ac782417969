/*
 * Runs the app outside a device. main runs the single test method through JUnitCore so that
 * Robolectric can build MainActivity. run then turns each line of standard input into either a
 * click on the showing dialog or a reflective call on a public MainActivity method. After every
 * line it idles the main looper, so events the SDK posts and dialog callbacks finish before the
 * next line is read. MainActivityTest reuses clickButton for its own clicks.
 */
package com.brinevio.lunacn.aligames;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start, not a test: Robolectric hosts the app, and each line of standard input is a call
 * from the game's C# side, `MethodName arg arg ...` ("" is an empty string), or the text of a button
 * of the dialog now showing, which clicks it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric's looper thread would keep the run alive
    }

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout, including the Unity stub's lines, so whoever
        // feeds stdin sees each reply.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The looper is idled in the loop's update step, so it also runs after blank lines and
        // after unknown calls.
        for (String line; (line = in.readLine()) != null; shadowOf(Looper.getMainLooper()).idle()) {
            String[] words = line.trim().split("\\s+");
            // A blank line splits to a single empty word and is skipped. Button text is tried
            // first, so while a dialog shows, a first word equal to a button's text clicks it and
            // any later words are ignored.
            if (!words[0].isEmpty() && !clickButton(words[0])) call(activity, words);
        }
    }

    static boolean clickButton(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog, or a dismissed one, the word falls through and is treated as a call.
        if (dialog == null || !dialog.isShowing()) return false;
        // Only the positive and negative buttons are matched; a neutral button can't be clicked
        // this way.
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && text.contentEquals(button.getText())) return button.performClick();
        }
        return false;
    }

    private static void call(MainActivity activity, String[] words) throws Exception {
        // getMethods also lists public methods inherited from Activity. The first one whose name
        // and argument count match is used, for example "Pay acc1 T100 6.00 \"\" sid s1" invokes
        // Pay with six Strings.
        for (Method method : MainActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Splitting on whitespace never yields an empty word, so the literal token ""
                // stands for one; a value containing spaces can't be passed.
                String word = words[i + 1].equals("\"\"") ? "" : words[i + 1];
                // Only int parameters are parsed, and a non-number throws out of run, so main
                // exits with 1. Every other type is given the String.
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(word) : word;
            }
            method.invoke(activity, args);
            return;
        }
        System.out.println("no such call: " + String.join(" ", words));
    }
}
