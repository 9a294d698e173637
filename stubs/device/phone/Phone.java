// Stand-in for the phone's system and its user, over Robolectric (which is the phone here but does
// not act on its own): it starts the activities and services the app asks for, resumes the activity
// under a finished one, binds the BLE service, answers permission requests and system pages, gives
// the push token at first start, delivers push messages, goes home, loses or regains its network and
// takes video files copied onto it. The BLE sensor, media store and WebView renderer stand-ins beside
// it are driven from its steps.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackEnd;
import quaneno.mtome.com.vr_cycle_movie_360.activity.LoginActivity;
import quaneno.mtome.com.vr_cycle_movie_360.bluetooth.BluetoothLeService;
import quaneno.mtome.com.vr_cycle_movie_360.firebase.FireBaseMessagingService;
import quaneno.mtome.com.vr_cycle_movie_360.firebase.FirebaseInstanceIDService;

public final class Phone {

    public static final String PACKAGE = "quaneno.mtome.com.vr_cycle_movie_360";
    private static final long STEP_MS = 20;

    public final Application app = RuntimeEnvironment.getApplication();
    public final Sensor sensor;
    private final Web web = new Web();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<Activity, ShadowActivity.PermissionsRequest> answered = new HashMap<>();
    /** What the phone did outside the app, e.g. a browser opened on a URL. */
    public final List<String> outside = new ArrayList<>();
    /** The user went home: the app's activities are stopped until the next launch. */
    public boolean atHome;
    private final android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();

    /**
     * Starts the server replacement (or uses a running one), sets up the device, and launches the
     * app from its launcher intent.
     */
    public static Phone start() throws Exception {
        BackEnd.start();
        endThreadsOfEarlierRuns();
        // A new phone is a new process: no database handle is kept from an earlier run.
        org.robolectric.util.ReflectionHelpers.setStaticField(quaneno.mtome.com.vr_cycle_movie_360.db.DataController.class, "instance", null);
        return new Phone();
    }

    private Phone() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // The battery's state, as the system keeps it in a sticky broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        sensor = new Sensor(app);
        new Media(app);
        // The BLE service is bound, not started: the phone creates it and hands its binder out.
        ServiceController<BluetoothLeService> ble = Robolectric.buildService(BluetoothLeService.class).create();
        services.put(BluetoothLeService.class.getName(), ble);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                ble.get().onBind(new Intent(app, BluetoothLeService.class)));
        // At first start the push service's platform side issues a token.
        ServiceController<FirebaseInstanceIDService> token = Robolectric.buildService(FirebaseInstanceIDService.class).create();
        token.get().onTokenRefresh();
        token.destroy();
        launch();
    }

    /**
     * The app's sensor send thread loops for good; a process's threads end with the process, so
     * those of an earlier run in this JVM, or of a killed process, are stopped.
     */
    @SuppressWarnings("removal")
    private static void endThreadsOfEarlierRuns() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("quaneno.mtome.com.vr_cycle_movie_360.bluetooth.BLEManager")) {
                    try {
                        thread.getKey().stop();
                    } catch (UnsupportedOperationException e) {
                        // A JDK without Thread.stop leaves it running.
                    }
                    break;
                }
            }
        }
    }

    /** Starts the app as its launcher icon does; from home, its task comes back to the front. */
    public void launch() {
        if (atHome && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        } else {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
            app.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        atHome = false;
        settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The showing dialogs of the running activities, the top one last. */
    private List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            for (ActivityController<? extends Activity> controller : stack) {
                if (dialog.isShowing() && controller.get() == context) {
                    dialogs.add(dialog);
                }
            }
        }
        return dialogs;
    }

    /** The showing dialog on top, if any. */
    public Dialog dialog() {
        List<Dialog> dialogs = dialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** Finds a view by its id name, in the showing dialogs first (top-most first), then the activity. */
    public View view(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", PACKAGE);
        if (id == 0) {
            throw new IllegalArgumentException("no id " + idName);
        }
        List<Dialog> dialogs = dialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i).findViewById(id);
            }
        }
        View view = current() == null ? null : current().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on the screen");
        }
        return view;
    }

    /** A row of a list on the screen: the shown row, or the adapter's view for it. */
    public View item(String listIdName, int position) {
        android.widget.AbsListView list = (android.widget.AbsListView) view(listIdName);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    /** The user's finger touches a view (down) or lifts from it (up). */
    public void touch(String idName, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        view(idName).dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 1, 1, 0));
        settle();
    }

    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts()) {
            texts.add(org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        return texts;
    }

    /** Answers the pending permission request of the foreground activity. */
    public void answerPermissions(boolean allow) {
        if (!permissionPending()) {
            throw new IllegalStateException("no permission request is pending");
        }
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        answered.put(activity, request);
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    public boolean permissionPending() {
        Activity activity = current();
        ShadowActivity.PermissionsRequest request = activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        return request != null && answered.get(activity) != request;
    }

    /** A push message as the push service's platform side hands it to the app. */
    public void push(String title, String body, String content, String link) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", body);
        data.put("content", content);
        data.put("link", link);
        ServiceController<FireBaseMessagingService> push = Robolectric.buildService(FireBaseMessagingService.class).create();
        push.get().onMessageReceived(new RemoteMessage(data));
        push.destroy();
        settle();
    }

    /** The user presses home: the foreground activity is paused and stopped, not finished. */
    public void home() {
        if (current() != null && !atHome) {
            atHome = true;
            stack.get(stack.size() - 1).pause();
            if (!current().isFinishing()) {
                stack.get(stack.size() - 1).stop();
            }
        }
        settle();
    }

    /** The phone loses or regains its network, and the system sends its connectivity broadcast. */
    public void network(boolean on) {
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        settle();
    }

    /** The user copies a video file from this machine into the folder the app lists videos from. */
    public java.io.File video(String path) throws java.io.IOException {
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS), "360VRFit_Cycle1_MOVIE");
        folder.mkdirs();
        java.io.File copy = new java.io.File(folder, new java.io.File(path).getName());
        java.nio.file.Files.copy(new java.io.File(path).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return copy;
    }

    /** Lets real threads run and the main looper's clock advance by the given time. */
    public void waitFor(long ms) {
        for (long waited = 0; waited < ms; waited += STEP_MS) {
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            settle();
        }
    }

    /** Runs what is due on the main looper and acts as the system, until nothing is left to do. */
    public void settle() {
        boolean acted = true;
        while (acted) {
            shadowOf(Looper.getMainLooper()).idle();
            if (org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid())) {
                // The process is gone at once: no activity, service, receiver, message or sensor
                // thread of it gets another callback.
                org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
                stack.clear();
                services.clear();
                shadowOf(app).clearRegisteredReceivers();
                ((org.robolectric.shadows.ShadowPausedMessageQueue) org.robolectric.shadow.api.Shadow.extract(Looper.getMainLooper().getQueue())).reset();
                endThreadsOfEarlierRuns();
                atHome = false;
                outside.add("(the app's process was killed)");
            }
            acted = startActivities() | finishActivities() | runServices() | sensor.tick() | web.tick(current());
        }
    }

    private boolean startActivities() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        ComponentName component = intent.getComponent();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // The permission dialog: it waits for the user's allow or deny.
            return true;
        }
        if (component == null || !component.getPackageName().equals(PACKAGE)) {
            // A system page or another app: it opens and comes back with no result.
            outside.add(intent.toUri(0));
            Activity top = current();
            ShadowActivity.IntentForResult forResult;
            while (top != null && (forResult = shadowOf(top).getNextStartedActivityForResult()) != null) {
                if (forResult.intent.filterEquals(intent)) {
                    shadowOf(top).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
                    break;
                }
            }
            return true;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            Activity top = current();
            if (top != null && !top.isFinishing()) {
                stack.get(stack.size() - 1).pause();
            }
            ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
            if (top != null && !top.isFinishing()) {
                stack.get(stack.size() - 1).stop();
            }
            stack.add(started);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private boolean finishActivities() {
        boolean acted = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                controller.pause().stop().destroy();
                if (wasTop && !atHome && !stack.isEmpty() && !current().isFinishing()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                acted = true;
            }
        }
        return acted;
    }

    private boolean runServices() {
        boolean acted = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = serviceClass(intent);
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    controller = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.startCommand(0, 1);
            acted = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(serviceClass(intent));
            if (controller != null) {
                controller.destroy();
            }
            acted = true;
        }
        for (String name : new ArrayList<>(services.keySet())) {
            ServiceController<? extends Service> controller = services.get(name);
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                services.remove(name);
                controller.destroy();
                acted = true;
            }
        }
        return acted;
    }

    /** Explicit intents name the class; the app's action intents are resolved by the manifest. */
    private String serviceClass(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            throw new IllegalStateException("no service for " + intent);
        }
        return info.serviceInfo.name;
    }

    public boolean serviceRunning(Class<? extends Service> type) {
        return services.containsKey(type.getName());
    }
}
