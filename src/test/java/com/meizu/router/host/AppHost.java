/*
 * Drives the app from typed commands. A daemon reader thread only fills a queue from standard
 * input, while the test thread owns the Robolectric main looper: on each pass of at most 20 ms it
 * advances the looper by the real time passed, prints new toasts, then runs one command against
 * the window on top. Commands find their target through find, which goes by id name, by a #n
 * index, by shown text, or by the word an image button writes, inside the window that root picks:
 * a drop-down first, then a dialog, then the activity. set moves controls through the internal
 * calls a touch makes, reached by reflection in call.
 */
package com.meizu.router.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.meizu.meijia.R;
import com.meizu.router.lib.widget.MTimePicker;
import com.meizu.router.lib.widget.NumberSelector;
import com.meizu.router.lib.widget.PickerView;
import com.meizu.router.standin.StandinDoorSensor;
import com.meizu.router.widget.WheelScrollView;
import com.meizu.router.widget.CircleImageView;
import com.meizu.router.widget.WordImageButton;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Console host: runs the app under Robolectric (no device here) from its launcher activity and
 * reads commands on standard input: dump, click|press &lt;idName or shown text&gt;, type &lt;idName|-&gt; [&lt;text&gt;],
 * set &lt;idName&gt; &lt;value&gt;, back, shot &lt;file.png&gt;, quit; it prints each toast the app shows.
 * Not a test (surefire skips it by name); started by run-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * Runs the single test through JUnitCore so the Robolectric runner builds the Android
     * environment first; the exit code is 0 only when run returns without throwing.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The only state shared with the reader thread; a LinkedBlockingQueue lets it add lines
        // while this thread polls.
        final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            // When input ends or reading fails, the loop still receives quit, so the host stops
            // its environment and returns instead of idling forever.
            commands.add("quit");
        });
        // A daemon thread, so a reader blocked in readLine never keeps the JVM alive on its own.
        reader.setDaemon(true);
        reader.start();

        // Linked before the environment starts and the launcher activity is made, so the folders
        // already point at the kept ones when the app's code first runs.
        keepData(System.getProperty("meijia.data.dir"));
        HostEnvironment.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Takes the first activity that answers the launcher intent; an empty result would throw
        // here.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        HostEnvironment.launch(cls);
        System.out.println("started " + cls.getName());

        // Robolectric appends to this list as toasts show; toastsSeen is the index of the first
        // one not yet printed, so each toast is printed once.
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        int toastsSeen = 0;
        long last = System.currentTimeMillis();
        while (true) {
            // Waits at most 20 ms, so the looper keeps running and toasts keep printing while no
            // command arrives.
            String command = commands.poll(20, TimeUnit.MILLISECONDS);
            long now = System.currentTimeMillis();
            // Looper time follows the wall clock: a pass that waited 20 ms and worked 3 ms
            // advances 23 ms, so timers the app posted fire about when they would on a phone.
            HostEnvironment.advance(now - last);
            last = now;
            for (; toastsSeen < toasts.size(); toastsSeen++) {
                // The toast's text is read from the private text field of its shadow.
                System.out.println("toast: " + field(ShadowToast.class, "text").get(Shadow.extract(toasts.get(toastsSeen))));
            }
            System.out.flush();
            if (command == null || command.isEmpty()) {
                continue;
            }
            String[] parts = command.split("\\s+", 2);
            // For "type ssid My Home", parts is ["type", "ssid My Home"] and args is ["ssid", "My
            // Home"], so a typed or set value keeps its spaces; "back" gives no args.
            String[] args = parts.length < 2 ? new String[0] : parts[1].split("\\s+", 2);
            Activity top = HostEnvironment.topActivity();
            // Resolved only from the first argument, for type and set; click and press resolve
            // again below with the whole rest of the line.
            View view = top == null || args.length == 0 ? null : find(root(top), args[0]);
            switch (parts[0]) {
                case "quit":
                    HostEnvironment.stop();
                    return;
                case "dump":
                    System.out.println("activity " + (top == null ? "none" : top.getClass().getName()));
                    if (top != null) {
                        dump(root(top), "");
                    }
                    break;
                case "click":
                case "press":
                    // The whole rest of the line names the view, since shown text such as a menu
                    // item may hold spaces.
                    view = top == null || parts.length < 2 ? null : find(root(top), parts[1]);
                    try {
                        if (view == null) {
                            System.out.println("no view " + (parts.length < 2 ? "" : parts[1]));
                        } else if (parts[0].equals("click")) {
                            HostEnvironment.click(view);
                            System.out.println("clicked " + parts[1]);
                        } else {
                            HostEnvironment.press(view);
                            System.out.println("pressed " + parts[1]);
                        }
                    } catch (IllegalStateException e) { // a finger cannot tap it
                        System.out.println("cannot " + parts[0] + " " + parts[1] + ": " + e.getMessage());
                    }
                    break;
                case "type":
                    if (top != null && args.length > 0 && args[0].equals("-")) { // the focused text field, or the only one
                        List<View> fields = shown(root(top), EditText.class, new ArrayList<>());
                        // A focused EditText wins; otherwise a screen with exactly one shown field
                        // uses it, and two or more give no field.
                        view = root(top).findFocus() instanceof EditText ? root(top).findFocus() : fields.size() == 1 ? fields.get(0) : null;
                    }
                    if (view instanceof TextView) { // no text: the field is cleared
                        ((TextView) view).setText(args.length == 2 ? args[1] : "");
                        System.out.println("typed into " + args[0]);
                    } else {
                        System.out.println("no text field " + (args.length == 0 ? "" : args[0]));
                    }
                    break;
                case "set":
                    boolean set;
                    try {
                        // Tried only with a found view and exactly one value; a non-number for a
                        // numeric control throws NumberFormatException, reported as cannot set.
                        set = view != null && args.length == 2 && set(view, args[1]);
                    } catch (NumberFormatException e) {
                        set = false;
                    }
                    System.out.println(set ? "set " + args[0] + " to " + args[1] : "cannot set " + String.join(" ", args));
                    // Runs the work that the control's listeners posted before the next command is
                    // read.
                    HostEnvironment.advance(0);
                    break;
                case "door": // the stand-in sensor's door, as a hand opens or closes it
                    // Any argument but open, or none, closes the door.
                    StandinDoorSensor.get().setOpen(args.length > 0 && args[0].equals("open"));
                    System.out.println(StandinDoorSensor.get().open ? "door opened" : "door closed");
                    break;
                case "turn": // the phone turns: the top screen is made again from its saved state
                    if (top != null) {
                        HostEnvironment.recreateTop();
                        System.out.println("turned");
                    }
                    break;
                case "back":
                    Dialog dialog = top == null ? null : dialog(top);
                    // Checked in the same order as root: an open drop-down takes the key before
                    // any dialog.
                    PopupWindow popup = popup();
                    // The Back key goes to the top window: a drop-down closes, a dialog cancels, an activity goes back.
                    for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        // Both the down and the up event are sent, because Activity and Dialog act
                        // on Back at the up event after the down one started tracking.
                        KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                        if (popup != null) {
                            popup.getContentView().getRootView().dispatchKeyEvent(key);
                        } else if (dialog != null) {
                            dialog.dispatchKeyEvent(key);
                        } else if (top != null) {
                            top.dispatchKeyEvent(key);
                        }
                    }
                    // Carries out what Back asked for; advance takes finishing activities off the
                    // stack and resumes the one below.
                    HostEnvironment.advance(0);
                    System.out.println("back");
                    break;
                case "shot":
                    if (top != null && parts.length == 2) {
                        View decor = top.getWindow().getDecorView();
                        // At least 1 by 1, because createBitmap rejects a zero size, as for a
                        // decor not yet laid out.
                        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        decor.draw(canvas);
                        dialog = dialog(top);
                        if (dialog != null) { // as the window manager places it, over the dimmed activity
                            WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
                            View window = dialog.getWindow().getDecorView();
                            Rect at = new Rect();
                            // With no gravity the dialog is centred: a 600×400 dialog on a
                            // 1080×1920 bitmap lands at left 240, top 760.
                            Gravity.apply(attrs.gravity == 0 ? Gravity.CENTER : attrs.gravity, window.getWidth(), window.getHeight(),
                                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), at);
                            if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                                // A dimAmount of 0.6 gives alpha 153, a black layer drawn over the
                                // activity before the dialog.
                                canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
                            }
                            canvas.translate(at.left, at.top);
                            window.draw(canvas);
                        }
                        // The stream closes even if compress fails; an IOException propagates out
                        // of run and ends the host.
                        try (FileOutputStream out = new FileOutputStream(parts[1])) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        System.out.println("wrote " + parts[1]);
                    }
                    break;
                default:
                    // Any unknown command word prints the usage.
                    System.out.println("commands: dump, click <id|text>, press <id|text>, type <id|-> [text], set <id> <value>, back, shot <png>, quit");
            }
            System.out.flush();
        }
    }

    /**
     * Keeps what the app stores (databases, preferences, files) in the folder from one start to the
     * next, as a phone does: Robolectric gives each run a new data folder, whose parts point there.
     */
    private static void keepData(String folder) throws IOException {
        // Without the property each run keeps Robolectric's fresh data folder.
        if (folder == null) {
            return;
        }
        Path data = Paths.get(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        for (String part : new String[]{"databases", "shared_prefs", "files"}) {
            Path kept = Files.createDirectories(Paths.get(folder, part)).toAbsolutePath();
            // Each part becomes a link to folder/part, made first if missing; if the part already
            // exists in the new data folder, createSymbolicLink throws.
            Files.createSymbolicLink(data.resolve(part), kept);
        }
    }

    /** Sets the control as the user's touch does, through the same calls to its listener. */
    private static boolean set(View view, String value) throws ReflectiveOperationException {
        // Split once up front but used only by time pickers: "7:30" gives ["7", "30"].
        String[] time = value.split(":");
        if (!view.isEnabled()) { // a finger moves nothing there
            return false;
        } else if (view instanceof SeekBar) { // touch down, drag to the value, lift
            call(view, SeekBar.class, "onStartTrackingTouch");
            // ProgressBar's private setter with fromUser true, so the listener sees a user change,
            // between the start and stop of tracking as in a drag.
            call(view, ProgressBar.class, "setProgressInternal", Integer.parseInt(value), true, false);
            call(view, SeekBar.class, "onStopTrackingTouch");
        } else if (view instanceof NumberSelector || view instanceof NumberPicker) { // the wheel turned to the value
            // call searches only the methods the view's own class declares, so a subclass that
            // inherits setValueInternal is not matched.
            call(view, view.getClass(), "setValueInternal", Integer.parseInt(value), true);
        } else if (view instanceof PickerView) { // the wheel dragged to the row with the value, then let go
            PickerView picker = (PickerView) view;
            int index = 0;
            // Steps the selection from row 0 until the row shows the value; rows 0 to 100 are
            // tried, and a null selection (past the last row) or row 100 without a match gives
            // false.
            for (picker.setSelected(0); !value.equals(picker.getSelected()); picker.setSelected(++index)) {
                if (picker.getSelected() == null || index > 99) {
                    return false;
                }
            }
            // A down and an up event with no move between them let the picker handle the release
            // as after a drag.
            picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            picker.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        } else if (view instanceof TimePicker && time.length == 2) {
            ((TimePicker) view).setHour(Integer.parseInt(time[0]));
            ((TimePicker) view).setMinute(Integer.parseInt(time[1]));
        } else if (view instanceof MTimePicker && time.length == 2) {
            // Hour and minute halves go to the inner pickers; the hour stays set even if the
            // minute fails.
            return set(view.findViewById(R.id.hourPicker), time[0]) && set(view.findViewById(R.id.minutePicker), time[1]);
        } else if (view instanceof ViewPager) { // swiped to the page
            ((ViewPager) view).setCurrentItem(Integer.parseInt(value));
        } else if (view instanceof WheelScrollView) { // scrolled to the row with the text, let go
            ViewGroup rows = (ViewGroup) ((WheelScrollView) view).getChildAt(0);
            for (int i = 0, blank = 0; i < rows.getChildCount(); i++) {
                if (HostEnvironment.shows(rows.getChildAt(i), "")) {
                    // Only the blank rows before the first text row count, as i equals blank just
                    // while every earlier row was blank.
                    blank += i == blank ? 1 : 0;
                } else if (HostEnvironment.shows(rows.getChildAt(i), value)) {
                    // Rows blank, blank, "1", "2" with value "2": i is 3, blank is 2, so the wheel
                    // scrolls one row height.
                    view.scrollTo(0, (i - blank) * rows.getChildAt(i).getHeight());
                    view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                    return true;
                }
            }
            return false;
        } else if (view instanceof Spinner) { // the drop-down's row with the text
            Spinner spinner = (Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                // Compared with each row as the drop-down would make it, since the closed spinner
                // shows only the selection.
                if (HostEnvironment.shows(spinner.getAdapter().getDropDownView(i, null, spinner), value)) {
                    spinner.setSelection(i);
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
        // Reached only by a branch that set its control.
        return true;
    }

    /**
     * Takes the first declared method with the name and argument count, without checking types;
     * inherited methods are not searched, and none found throws NoSuchMethodException.
     */
    private static void call(Object target, Class<?> cls, String name, Object... args) throws ReflectiveOperationException {
        for (Method method : cls.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The view with the id name (the app's, else Android's) in the window, one on the screen first, else
     * the one showing the text, in a list's row below its fold too (the list scrolls to it);
     * idName#n is the n-th shown view with the id, as dump lists them (rows of a list).
     */
    private static View find(View root, String name) {
        Resources res = root.getResources();
        // Splits only at a # followed by digits to the end: "row#2" gives ["row", "2"], while
        // "a#b" stays whole.
        String[] nth = name.split("#(?=\\d+$)");
        for (String pkg : new String[]{root.getContext().getPackageName(), "android"}) {
            // An id name is looked up in the app's package, then in Android's; 0 means no such id
            // there.
            int id = res.getIdentifier(nth[0], "id", pkg);
            if (id == 0) {
                continue;
            }
            List<View> views = new ArrayList<>();
            for (View view : shown(root, View.class, new ArrayList<>())) {
                if (view.getId() == id) {
                    views.add(view);
                }
            }
            if (nth.length == 2) {
                int n = Integer.parseInt(nth[1]);
                // n counts from 1 in tree order; out of range gives null without falling back to
                // text.
                return n >= 1 && n <= views.size() ? views.get(n - 1) : null;
            } else if (root.findViewById(id) != null) {
                // Boolean.compare with b first puts views on the screen ahead of the others; the
                // sort is stable, so tree order holds among equals.
                views.sort((a, b) -> Boolean.compare(HostEnvironment.onScreen(b, new Rect()), HostEnvironment.onScreen(a, new Rect()))); // one on the screen first
                // With the id in the tree but none shown, the hidden view is still returned, and a
                // tap on it then fails as not shown.
                return views.isEmpty() ? root.findViewById(id) : views.get(0);
            }
        }
        View found = HostEnvironment.text(root, name);
        // Runs only when no shown text matched: each shown list is scrolled to a row with the
        // text, then the tree is searched again.
        for (View list : found == null ? shown(root, AbsListView.class, new ArrayList<>()) : new ArrayList<View>()) {
            if (found == null && HostEnvironment.row(list, name) != null) { // a row not made yet: scrolled to
                found = HostEnvironment.text(root, name);
            }
        }
        // Last resort, only when no text matched: an image button by the word it writes over its
        // image.
        for (View view : found == null ? shown(root, View.class, new ArrayList<>()) : new ArrayList<View>()) {
            if (writesWord(view) && name.contentEquals(view.getContentDescription())) {
                return view; // an image button by the word written over it
            }
        }
        return found;
    }

    /** Whether the view writes its content description over its image (the signed-out avatar too). */
    private static boolean writesWord(View view) {
        // && binds before ||, so any WordImageButton counts, and a CircleImageView only when
        // enabled with a description.
        return view instanceof WordImageButton || view instanceof CircleImageView && view.isEnabled() && view.getContentDescription() != null;
    }

    /** The shown views of the class in the tree. */
    private static List<View> shown(View view, Class<?> cls, List<View> found) {
        // Depth-first with parents before children, the order dump and #n use; isShown also needs
        // every ancestor visible.
        if (cls.isInstance(view) && view.isShown()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), cls, found);
        }
        return found;
    }

    /** What the user sees on top: a showing drop-down's window, else a dialog's, else the activity's. */
    private static View root(Activity top) {
        PopupWindow popup = popup();
        Dialog dialog = dialog(top);
        return popup != null ? popup.getContentView().getRootView()
                : dialog != null ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
    }

    private static PopupWindow popup() {
        // Only the latest popup counts; an older one still showing behind it is not seen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** The last shown dialog that still shows over the top activity (one over a closed activity went with it). */
    private static Dialog dialog(Activity top) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first, so a dialog opened over another is found before it.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            // Unwraps wrappers such as a themed context until an Activity or a plain context is
            // reached.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // A dialog counts while showing and owned by the top activity or by no activity at
            // all.
            if (dialogs.get(i).isShowing() && (owner == top || !(owner instanceof Activity))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static void dump(View view, String indent) {
        // Leaves out INVISIBLE and GONE views with everything under them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        // Views with no id (NO_ID is -1) print no name; an id without a resource name throws, and
        // the name stays empty.
        if (view.getId() > 0) {
            try {
                name = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
            }
        }
        // The first matching type decides, so an EditText or Button prints its text: a disabled
        // login button prints as Button #btnLogin "..." (disabled).
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof SeekBar ? " " + ((SeekBar) view).getProgress() // what a bar or wheel stands at
                : view instanceof NumberSelector ? " " + ((NumberSelector) view).getValueString()
                : view instanceof NumberPicker ? " " + ((NumberPicker) view).getValue()
                : view instanceof PickerView ? " " + ((PickerView) view).getSelected()
                : view instanceof WebView ? " " + ((WebView) view).getUrl() // the host draws no web page
                : writesWord(view) ? " \"" + view.getContentDescription() + "\"" : "";
        // Each level of the tree adds two spaces of indent.
        System.out.println(indent + view.getClass().getSimpleName() + name + text + (view.isEnabled() ? "" : " (disabled)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
