package com.galnofen.shrinathbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.bookingservice.BookingService;

/**
 * Not a test (RunApp runs it through JUnit to get a Robolectric sandbox): starts the booking service
 * stand-in, launches the manifest's launcher activity and follows the screens it opens. Commands come
 * from -Dapp.script (';'-separated), then, with -Dapp.interactive=true, from standard input:
 * click ID | type ID TEXT | row ID N | back | tree | shot FILE | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        BookingService.start();
        TestSupport.startProviders();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        open(main.setClassName(RuntimeEnvironment.getApplication(), name));
        settle();
        tree();
        shot("target/run/launch.png");
        for (String command : System.getProperty("app.script", "").split(";")) {
            if (!command.isBlank()) {
                run(command.trim());
            }
        }
        if (Boolean.getBoolean("app.interactive")) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.print("> ");
            System.out.flush();
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                try {
                    run(line.trim());
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                System.out.print("> ");
                System.out.flush();
            }
        }
    }

    private void run(String command) throws Exception {
        String[] p = command.split("\\s+", 3);
        switch (p[0]) {
            case "click": view(p[1]).performClick(); break;
            case "type": ((TextView) view(p[1])).setText(p.length > 2 ? p[2] : ""); break;
            case "row": row(view(p[1]), Integer.parseInt(p[2])); break;
            case "back":
                if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                    ShadowDialog.getLatestDialog().dismiss();
                } else {
                    screens.peek().onBackPressed();
                }
                break;
            case "tree": tree(); return;
            case "shot": shot(p[1]); return;
            default: System.out.println("unknown: " + command); return;
        }
        settle();
        tree();
    }

    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screens.push(Robolectric.buildActivity(type, intent).setup().get());
        System.out.println("screen: " + type.getSimpleName());
    }

    /** Lets background calls finish, opens the screens the current one starts, drops finished ones. */
    private void settle() throws Exception {
        for (int quiet = 0; quiet < 30; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = screens.isEmpty() ? null : shadowOf(screens.peek()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                quiet = 0;
            } else if (!screens.isEmpty() && screens.peek().isFinishing()) {
                System.out.println("closed: " + screens.pop().getClass().getSimpleName());
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(50);
            }
        }
        if (screens.isEmpty()) {
            System.out.println("the app has closed");
        }
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() != null
                && dialog.getOwnerActivity() != screens.peek()) {
            dialog = null;
        }
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : screens.peek().getWindow().getDecorView();
    }

    private View view(String idName) {
        Activity screen = screens.peek();
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        if (id == 0) {
            id = screen.getResources().getIdentifier(idName, "id", "android");
        }
        View view = root().findViewById(id);
        if (view == null) {
            view = screen.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + idName);
        }
        return view;
    }

    private static void row(View list, int position) {
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            adapterView.performItemClick(adapterView.getAdapter().getView(position, null, adapterView), position,
                    adapterView.getAdapter().getItemId(position));
        } else if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            recycler.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                throw new IllegalArgumentException("no row " + position);
            }
            holder.itemView.performClick();
        } else {
            throw new IllegalArgumentException("not a list");
        }
    }

    private void tree() {
        if (!screens.isEmpty()) {
            System.out.println("-- " + screens.peek().getClass().getSimpleName());
            dump(root(), "");
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            if (v.getId() != View.NO_ID) {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            }
        } catch (Exception ignored) {
            // a generated id has no name
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private void shot(String file) throws Exception {
        View root = root();
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(file).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out);
    }
}
