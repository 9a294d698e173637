// The start of the phone stand-in: runs the app under Robolectric (the phone here) and acts as its
// user, reading commands from standard input, one a line, and printing what the screen shows after
// each. Robolectric's own messages go to target/phone.log. See the README for the commands. The first
// argument "ko" starts a phone set to Korean; with none it is set to English.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class Main {

    private static final PrintStream OUT = System.out;

    public static void main(String[] args) throws Exception {
        System.setErr(new PrintStream(new FileOutputStream("target/phone.log"), true));
        boolean korean = args.length > 0 && args[0].equals("ko");
        Result result = new JUnitCore().run(org.junit.runner.Request.method(Main.class, korean ? "koreanSession" : "session"));
        result.getFailures().forEach(failure -> OUT.println("the phone stopped: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Phone phone;
    private int toastsShown, unityLines;
    private final java.util.Set<String> notificationsShown = new java.util.HashSet<>();

    @Test
    @org.robolectric.annotation.Config(qualifiers = "ko")
    public void koreanSession() throws Exception {
        session();
    }

    @Test
    public void session() throws Exception {
        phone = Phone.start();
        screen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            OUT.println("> " + line);
            if (line.equals("quit")) {
                return;
            }
            try {
                run(line);
                phone.settle();
            } catch (RuntimeException e) {
                OUT.println("! " + e.getMessage());
            } catch (java.lang.reflect.InvocationTargetException e) {
                OUT.println("! " + e.getCause());
            } catch (Exception e) {
                OUT.println("! " + e);
            }
            screen();
        }
    }

    private void run(String line) throws Exception {
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "screen": break;
            // performClick runs the click listener even when the view is disabled or hidden,
            // unlike a tap on a real phone, where a disabled view takes no click and a hidden view
            // cannot be reached.
            case "click": phone.view(w[1]).performClick(); break;
            case "longclick": phone.view(w[1]).performLongClick(); break;
            case "press": phone.touch(w[1], MotionEvent.ACTION_DOWN); break;
            case "release": phone.touch(w[1], MotionEvent.ACTION_UP); break;
            case "type": ((EditText) phone.view(w[1])).setText(w.length > 2 ? w[2] : ""); break;
            case "item": {
                String[] a = line.split(" ");
                View row = phone.item(a[1], Integer.parseInt(a[2]));
                if (a.length > 3) {
                    row.findViewById(phone.app.getResources().getIdentifier(a[3], "id", Phone.PACKAGE)).performClick();
                } else {
                    AbsListView list = (AbsListView) phone.view(a[1]);
                    if (!row.performClick()) {
                        list.performItemClick(row, Integer.parseInt(a[2]), list.getAdapter().getItemId(Integer.parseInt(a[2])));
                    }
                }
                break;
            }
            case "seek": {
                SeekBar bar = (SeekBar) phone.view(w[1]);
                // setProgress reports the change with fromUser false and starts no tracking,
                // unlike a user's drag on a real phone, which reports fromUser true between
                // onStartTrackingTouch and onStopTrackingTouch.
                bar.setProgress(Integer.parseInt(w[2]));
                break;
            }
            // The activity's onBackPressed runs even while a dialog is showing, unlike a real back
            // key, which goes first to the showing dialog and, if it is cancelable, closes it.
            case "back": phone.current().onBackPressed(); break;
            case "wait": phone.waitFor(Long.parseLong(w[1])); break;
            case "allow": phone.answerPermissions(true); break;
            case "deny": phone.answerPermissions(false); break;
            case "push": {
                String[] p = (line.substring(5) + "|||").split("\\|", -1);
                phone.push(p[0], p[1], p[2], p[3]);
                break;
            }
            case "unity": phone.current().getClass().getMethod(w[1]).invoke(phone.current()); break;
            case "pedal": phone.sensor.pedal(Integer.parseInt(w[1])); break;
            case "sleep": phone.sensor.sleep(); break;
            case "away": phone.sensor.away(); break;
            case "home": phone.home(); break;
            case "network": phone.network(w[1].equals("on")); break;
            case "video": OUT.println("copied to " + phone.video(w[1])); break;
            case "launch": phone.launch(); break;
            case "mail": OUT.println(mailBox(w[1])); break;
            case "open": {
                // "open mail:ADDRESS" follows the link in the newest mail to that address.
                String url = w[1];
                if (url.startsWith("mail:")) {
                    String mails = mailBox(url.substring(5));
                    java.util.regex.Matcher link = java.util.regex.Pattern.compile("https://[^ ,}\"]+").matcher(mails);
                    while (link.find()) {
                        url = link.group();
                    }
                }
                OUT.println(Web.fetch(url));
                break;
            }
            default: throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }

    /** The mails the server replacement sent to an address, as the user's inbox shows them. */
    static String mailBox(String address) throws java.io.IOException {
        URL url = new URL("https://www.vrserver.example:6443/setting/mail_Box?email=" + java.net.URLEncoder.encode(address, "UTF-8"));
        return new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    private void screen() {
        Activity activity = phone.atHome ? null : phone.current();
        OUT.println("activity: " + (phone.atHome ? "(none: the home screen)" : activity == null ? "(none: the app is closed)" : activity.getClass().getSimpleName()));
        Dialog dialog = activity == null ? null : phone.dialog();
        List<String> toasts = phone.toasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            OUT.println("toast: " + toasts.get(toastsShown));
        }
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; unityLines < unity.size(); unityLines++) {
            OUT.println("unity: " + unity.get(unityLines).msg);
        }
        android.app.NotificationManager notifications = (android.app.NotificationManager) phone.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(notifications).getAllNotifications()) {
            String text = "notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " - " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
            if (notificationsShown.add(text)) {
                OUT.println(text);
            }
        }
        for (String outside : phone.outside) {
            OUT.println("opened outside the app: " + outside);
        }
        phone.outside.clear();
        if (activity != null && phone.permissionPending()) {
            OUT.println("permission request: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions) + " (allow or deny)");
        }
        if (dialog != null) {
            OUT.println("dialog: " + dialog.getClass().getSimpleName());
            print(dialog.getWindow().getDecorView(), "  ");
        } else if (activity != null) {
            print(activity.getWindow().getDecorView(), "  ");
        }
        OUT.println();
    }

    private void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String state = state(view);
        if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            OUT.println(indent + phone.app.getResources().getResourceEntryName(view.getId()) + " " + view.getClass().getSimpleName() + state);
            indent += "  ";
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String state(View view) {
        String state = "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            state += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable drawable = ((ImageView) view).getDrawable();
            int res = shadowOf(drawable).getCreatedFromResId();
            state += res > 0 ? " [" + view.getResources().getResourceEntryName(res) + "]" : " [image]";
        }
        if (view instanceof ProgressBar) {
            state += " " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax();
        }
        if (view instanceof WebView) {
            state += " page: " + Web.text((WebView) view);
        }
        if (view instanceof AbsListView) {
            state += " rows: " + ((AbsListView) view).getCount();
        }
        if (view.isSelected()) {
            state += " (selected)";
        }
        if (!view.isEnabled()) {
            state += " (disabled)";
        }
        return state;
    }
}
