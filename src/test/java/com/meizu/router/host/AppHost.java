package com.meizu.router.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Console host: runs the app under Robolectric (no device here) from its launcher activity and
 * reads commands on standard input: dump, click &lt;idName or shown text&gt;, type &lt;idName&gt; &lt;text&gt;,
 * shot &lt;file.png&gt;, quit.
 * Not a test (surefire skips it by name); started by run-app.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            commands.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        HostEnvironment.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        HostEnvironment.launch(cls);
        System.out.println("started " + cls.getName());

        long last = System.currentTimeMillis();
        while (true) {
            String command = commands.poll(20, TimeUnit.MILLISECONDS);
            long now = System.currentTimeMillis();
            HostEnvironment.advance(now - last);
            last = now;
            if (command == null || command.isEmpty()) {
                continue;
            }
            String[] parts = command.split("\\s+", 2);
            Activity top = HostEnvironment.topActivity();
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
                case "click": {
                    int id = top == null || parts.length < 2 ? 0
                            : top.getResources().getIdentifier(parts[1], "id", top.getPackageName());
                    View view = id == 0 ? null : root(top).findViewById(id);
                    if (view == null && top != null && parts.length == 2) {
                        view = HostEnvironment.text(root(top), parts[1]);
                    }
                    if (view == null) {
                        System.out.println("no view " + (parts.length < 2 ? "" : parts[1]));
                    } else {
                        HostEnvironment.click(view);
                        System.out.println("clicked " + parts[1]);
                    }
                    break;
                }
                case "type": {
                    String[] args = parts.length < 2 ? new String[0] : parts[1].split("\\s+", 2);
                    int id = top == null || args.length < 2 ? 0
                            : top.getResources().getIdentifier(args[0], "id", top.getPackageName());
                    View view = id == 0 ? null : root(top).findViewById(id);
                    if (view instanceof TextView) {
                        ((TextView) view).setText(args[1]);
                        System.out.println("typed into " + args[0]);
                    } else {
                        System.out.println("no text field " + (args.length == 0 ? "" : args[0]));
                    }
                    break;
                }
                case "shot":
                    if (top != null && parts.length == 2) {
                        View decor = top.getWindow().getDecorView();
                        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
                        decor.draw(new Canvas(bitmap));
                        try (FileOutputStream out = new FileOutputStream(parts[1])) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        System.out.println("wrote " + parts[1]);
                    }
                    break;
                default:
                    System.out.println("commands: dump, click <id|text>, type <id> <text>, shot <png>, quit");
            }
            System.out.flush();
        }
    }

    /** What the user sees on top: a showing dialog's window, else the activity's. */
    private static View root(Activity top) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        if (view.getId() > 0) {
            try {
                name = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + name + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
