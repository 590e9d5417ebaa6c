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
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

import stub.bookingservice.BookingService;

/**
 * Not a test (RunApp runs it through JUnit to get a Robolectric sandbox): starts the booking service
 * stand-in, launches the manifest's launcher activity and follows the screens it opens. Commands come
 * from -Dapp.script (';'-separated), then, with -Dapp.interactive=true, from standard input:
 * click ID | type ID TEXT | row ID N | back | tree | shot FILE | quit (a view without an id is named by its text)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    private final Deque<Activity> screens = new ArrayDeque<>();
    private Toast lastToast;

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
            if (command.trim().equals("quit")) {
                return;
            }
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
            // the app's clock moves on as the real one does, so animations and timers run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = screens.isEmpty() ? null : shadowOf(screens.peek()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                quiet = 0;
            } else if (!screens.isEmpty() && screens.peek().isFinishing()) {
                Activity closed = screens.pop();
                System.out.println("closed: " + closed.getClass().getSimpleName());
                if (!screens.isEmpty()) {
                    try {
                        // a screen started for a result hands it back to the one below
                        shadowOf(screens.peek()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                                shadowOf(closed).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // it was not started for a result
                    }
                }
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(50);
            }
        }
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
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
        View view = id == 0 ? withText(root(), idName) : shown(root(), id);
        if (view == null && id != 0) {
            view = screen.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id or text " + idName);
        }
        return view;
    }

    /** The view with that id, the one on the current page where several have it (the pages of a pager). */
    private static View shown(View root, int id) {
        List<View> all = new ArrayList<>();
        collect(root, id, all);
        for (View v : all) {
            if (onCurrentPage(v)) {
                return v;
            }
        }
        return all.isEmpty() ? null : all.get(0);
    }

    private static boolean onCurrentPage(View v) {
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) child.getParent();
                if (pager.getWidth() > 0 && child.getLeft() / pager.getWidth() != pager.getCurrentItem()) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }

    /** A view without an id of its own (a seat, say) is named by its text. */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void row(View list, int position) {
        if (list instanceof AbsSpinner) {
            ((AbsSpinner) list).setSelection(position);
        } else if (list instanceof AdapterView) {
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
            if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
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
