/*
 * Drives the app's screens headlessly inside Robolectric. launch opens the launcher activity and
 * feeds each script or console command to run, which acts on a view and then calls settle and
 * tree. The screens deque mirrors the app's task, top first: open and closeFinished push and pop
 * it and pass results between neighbours. settle loops until nothing has changed for thirty ticks;
 * on each tick it advances the main looper, opens started activities, records intents meant for
 * other apps, drops finished screens and lets browse feed WebViews pages fetched over HTTP.
 * windows finds the current screen's showing windows, which view lookup, back, tree and shot all
 * depend on.
 */
package com.galnofen.shrinathbus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stub.bookingservice.BookingService;

/**
 * Not a test (RunApp runs it through JUnit to get a Robolectric sandbox): starts the booking service
 * stand-in, launches the manifest's launcher activity and plays the phone's part around the screens it
 * opens: their task, the topmost window, the WebView engine, other apps, the connection, pushed messages.
 * Commands come from -Dapp.script (';'-separated), then, with -Dapp.interactive=true, from standard input:
 * click ID | type ID TEXT | row ID N | back | start CLASS KEY=VALUE... | reply OK|CANCELED KEY=VALUE&... |
 * network on|off | push KEY=VALUE&... | tree | shot FILE | quit (a view without an id is named by its text)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The open screens as a stack, top first; peek is the current screen, and open, closeFinished
     * and close keep the stack in step with the activities' lifecycle.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** What each WebView was last asked to load, and the page it shows. */
    private final Map<WebView, List<Object>> loads = new HashMap<>();
    /**
     * The last HTML each WebView showed, which dump prints as the page's text.
     */
    private final Map<WebView, String> pages = new HashMap<>();
    /**
     * Identity-based, so each posted Notification object is printed once across all settles.
     */
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * The network info present at launch; `network on` restores it and `network off` sets the
     * active network to null.
     */
    private NetworkInfo online;
    private Toast lastToast;
    /** The last intent handed to another app, and the screen that started it: `reply` answers it. */
    private Intent otherApp;
    private Activity otherAppCaller;

    @Test
    public void launch() throws Exception {
        BookingService.start();
        TestSupport.startProviders();
        // Captured before any command can change it, so `network on` brings back the original
        // connection.
        online = connectivity().getActiveNetworkInfo();
        // as on a user's phone, unclosed resources are not reported
        dalvik.system.CloseGuard.setEnabled(false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Resolves the launcher activity from the manifest and uses the first match; an app with
        // none fails here with an index error.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        String name = found.get(0).activityInfo.name;
        open(main.setClassName(app, name));
        settle();
        tree();
        shot("target/run/launch.png");
        // Script commands run in order. An empty property yields one blank entry, which is
        // skipped, and `quit` returns before any console input is read.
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
            // Ends at end of input or at `quit`. Here a failing command is printed as an error and
            // the session goes on, whereas in the script it aborts launch.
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
        // Splits into at most three parts, so TEXT, KEY=VALUE lists and row numbers keep their
        // inner spaces in rest; e.g. `type from New Delhi` gives p[1]=from and rest=New Delhi.
        String[] p = command.split("\\s+", 3);
        String rest = p.length > 2 ? p[2] : "";
        switch (p[0]) {
            case "click": view(p[1]).performClick(); break;
            case "type": type(view(p[1]), rest); break;
            case "row": row(view(p[1]), Integer.parseInt(rest)); break;
            case "back":
                // Back goes to the topmost window: a dialog or popup window closes as it allows
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    root().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                }
                break;
            // Extras are split only at whitespace followed by KEY=, so a value may hold spaces:
            // `start a.B x=1 y=two words` gives x=1 and y=two words.
            case "start": start(p[1], extras(rest, "\\s+(?=[\\w.]+=)")); break;
            case "reply": reply(p[1], rest); break;
            // Any word other than on leaves no active network.
            case "network": shadowOf(connectivity()).setActiveNetworkInfo(p[1].equals("on") ? online : null); break;
            // push takes everything after the command word, since its data has no id part; e.g.
            // `push a=1&b=2` gives extras a and b.
            case "push": push(command.split("\\s+", 2)[1]); break;
            // tree and shot only report, so they return without settling.
            case "tree": tree(); return;
            case "shot": shot(p[1]); return;
            default: System.out.println("unknown: " + command); return;
        }
        // Every acting command is settled first, so new screens, results and page loads it causes
        // have happened before the tree is printed.
        settle();
        tree();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** KEY=VALUE pairs, split where the separator stands, as string extras. */
    private static Bundle extras(String text, String separator) {
        Bundle extras = new Bundle();
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            // A pair without '=' or with an empty key is dropped; the value keeps any later '=',
            // so q=a=b gives key q and value a=b.
            if (eq > 0) {
                extras.putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return extras;
    }

    /** Opens a screen of the manifest as the activity manager's start command does: with no extras, none. */
    private void start(String type, Bundle extras) throws Exception {
        Intent intent = new Intent().setClassName(app, type);
        open(extras.isEmpty() ? intent : intent.putExtras(extras));
    }

    /** The other app's answer to the intent it was handed for a result. */
    private void reply(String outcome, String extras) {
        if (otherApp == null) {
            throw new IllegalStateException("no other app was asked");
        }
        // The result goes to the screen that started the other app, which may no longer be the top
        // one. The intent is then cleared, so each request can be answered once.
        shadowOf(otherAppCaller).receiveResult(otherApp, outcome.equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                new Intent().putExtras(extras(extras, "&")));
        otherApp = null;
    }

    /** A data message delivered, as Play services do, to the service registered for messaging events. */
    private void push(String data) throws Exception {
        // Finds the manifest service in this package that handles the messaging event action; if
        // none is declared, service is null and the next line throws.
        ResolveInfo service = app.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.serviceInfo.name);
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // The service is created and given a single start command carrying the data as string
        // extras.
        Robolectric.buildService(type, receive.putExtras(extras(data, "&"))).create().startCommand(0, 1);
    }

    /** Opens a screen as the activity manager does, honouring the task flags of its intent. */
    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // CLEAR_TOP takes effect only when a screen of the target class is already open; otherwise
        // the new screen opens on top, as a plain start does.
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                && screens.stream().anyMatch(screen -> screen.get().getClass() == type);
        // CLEAR_TASK closes every screen; CLEAR_TOP those above the one of that class, and that one
        while (!screens.isEmpty() && (clearTask || clearTop)) {
            // Recomputed before each pop: it stays true while the top is not of the target class,
            // so the loop pops through that screen and stops after it. e.g. a stack C,B,A opening
            // B with CLEAR_TOP closes C, then B, and a fresh B goes above A.
            clearTop = screens.peek().get().getClass() != type;
            close(screens.pop());
        }
        if (!screens.isEmpty()) {
            // The screen below is paused and stopped, as it becomes hidden, before the new one is
            // set up.
            screens.peek().pause().stop();
        }
        // the top screen's window has the focus, so its fields' drop-down suggestions show
        screens.push(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
        System.out.println("screen: " + type.getSimpleName());
    }

    private static void close(ActivityController<? extends Activity> screen) {
        screen.close();
        System.out.println("closed: " + screen.get().getClass().getSimpleName());
    }

    /** Closes a finished screen; the top one hands its result back to the one below, which comes back. */
    private boolean closeFinished() {
        // Handles at most one finished screen per call and reports whether it did; settle keeps
        // calling it until none is left.
        for (Iterator<ActivityController<? extends Activity>> i = screens.iterator(); i.hasNext(); ) {
            ActivityController<? extends Activity> screen = i.next();
            if (screen.get().isFinishing()) {
                // Checked before removal, because the peeked element changes once this screen is
                // removed.
                boolean top = screen == screens.peek();
                i.remove();
                close(screen);
                // Code and data are read after close, from the shadow, which keeps what the
                // activity set as its result.
                int code = shadowOf(screen.get()).getResultCode();
                Intent data = shadowOf(screen.get()).getResultIntent();
                // Only the top screen's ending brings back the one below; a finished screen deeper
                // in the stack is just removed.
                if (top && !screens.isEmpty()) {
                    try {
                        // Delivers the result as if the screen below had started this one for a
                        // result. If it had not, the shadow throws, and the result is printed
                        // instead, unless it is the default cancel with no data.
                        shadowOf(screens.peek().get()).receiveResult(screen.get().getIntent(), code, data);
                    } catch (RuntimeException notForResult) {
                        if (code != Activity.RESULT_CANCELED || data != null) {
                            System.out.println("result: " + code + (data == null ? "" : " " + data.getExtras()));
                        }
                    }
                    screens.peek().restart().resume().windowFocusChanged(true);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Lets background calls finish, opens the screens the current one starts, hands intents for other
     * apps on, loads the pages of WebViews, drops finished screens.
     */
    private void settle() throws Exception {
        // Ends only after 30 consecutive idle ticks, about 1.5 s of real sleep. Any opened screen,
        // closed screen or loaded page resets the count, while handing an intent to another app
        // neither resets nor advances it.
        for (int quiet = 0; quiet < 30; ) {
            // the app's clock moves on as the real one does, so animations and timers run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Takes one started intent per tick, from the current screen only; an intent with a
            // component is one of the app's screens, and one without is for another app.
            Intent next = screens.isEmpty() ? null : shadowOf(screen()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                quiet = 0;
            } else if (next != null) {
                otherApp = next;
                otherAppCaller = screen();
                System.out.println("to another app: " + next.getAction() + " " + next.getDataString()
                        + (next.getExtras() == null ? "" : " " + next.getExtras()));
            } else if (closeFinished() || browse()) {
                quiet = 0;
            } else {
                quiet++;
                // The real sleep gives other threads time to progress while the main looper has
                // nothing to run.
                Thread.sleep(50);
            }
        }
        // Compared by identity, so a new toast is printed once even if its text repeats an earlier
        // one.
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notified.add(notification)) {
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        if (screens.isEmpty()) {
            System.out.println("the app has closed");
        }
    }

    /**
     * Commands that need a screen all pass through here, so after the app closes they fail with
     * this message; the interactive loop prints it and carries on.
     */
    private Activity screen() {
        if (screens.isEmpty()) {
            throw new IllegalStateException("the app has closed");
        }
        return screens.peek().get();
    }

    /**
     * The current screen's windows that are showing, topmost first: its dialogs and popup windows, latest
     * shown first, then itself. A window is the screen's when its context hands out the screen's window manager.
     */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        View decor = screen().getWindow().getDecorView();
        // The framework's private list of root views, one for each window added through any window
        // manager, in the order they were added.
        for (View root : ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews")) {
            Object windowManager = root.getContext().getSystemService(Context.WINDOW_SERVICE);
            // A dialog's or popup's window manager has the activity's window as its parent; other
            // activities' windows and system windows are skipped.
            if (root.getVisibility() == View.VISIBLE
                    && ReflectionHelpers.getField(windowManager, "mParentWindow") == screen().getWindow()) {
                // The decor view is appended at the end, and every other window goes in at the
                // front, so the decor stays last and later windows come first; e.g. decor, D1, D2
                // gives [D2, D1, decor].
                windows.add(root == decor ? windows.size() : 0, root);
            }
        }
        return windows;
    }

    private View root() {
        // The topmost window; with no window showing, this throws an index error.
        return windows().get(0);
    }

    /**
     * The view with that id, or without an id of its own (a seat, say) with that text: in the topmost
     * window that has it.
     */
    private View view(String idName) {
        // An all-digit name is always treated as text, never as an id, so a seat labelled 12 is
        // found by its label.
        boolean number = idName.matches("\\d+");
        int id = number ? 0 : app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0 && !number) {
            // Falls back to framework ids, such as the standard dialog buttons, when the app has
            // no id of that name.
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        for (View window : windows()) {
            // A name that resolves to no id is looked up as shown text instead. Windows are tried
            // topmost first, so a dialog's view wins over the screen beneath it.
            View view = id == 0 ? withText(window, idName) : shown(window, id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view with id or text " + idName);
    }

    /** The view with that id, the one on the current page where several have it (the pages of a pager). */
    private static View shown(View root, int id) {
        // All matches, in tree order; there are several when a pager holds pages built from one
        // layout.
        List<View> all = collect(root, v -> v.getId() == id, new ArrayList<>());
        for (View v : all) {
            if (onCurrentPage(v)) {
                return v;
            }
        }
        // When no match is on its pager's current page, the first match is used.
        return all.isEmpty() ? null : all.get(0);
    }

    private static boolean onCurrentPage(View v) {
        // Walks up through every ancestor, so with nested pagers each one must be showing the
        // view's page.
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof ViewPager) {
                ViewPager pager = (ViewPager) child.getParent();
                // The page index is the child's left edge divided by the pager's width; e.g. width
                // 720 and left 1440 is page 2, so the view is skipped unless item 2 is shown. A
                // pager not yet laid out (width 0) is not checked.
                if (pager.getWidth() > 0 && child.getLeft() / pager.getWidth() != pager.getCurrentItem()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Depth first, parent before children. It appends to the given list and returns it, so matches
     * from several roots can be gathered into one list.
     */
    private static List<View> collect(View v, Predicate<View> test, List<View> found) {
        if (test.test(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), test, found);
            }
        }
        return found;
    }

    private static View withText(View v, String text) {
        List<View> found = collect(v, view -> view instanceof TextView
                && text.equals(String.valueOf(((TextView) view).getText())), new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Types into a field as a user does, after tapping it; a date picker takes its date as dd-MM-yyyy. */
    private static void type(View view, String text) {
        if (view instanceof DatePicker) {
            // MM is passed on as MM-1 because DatePicker months count from 0; text in any other
            // form throws a parse error.
            LocalDate date = LocalDate.parse(text, DateTimeFormatter.ofPattern("dd-MM-yyyy"));
            ((DatePicker) view).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        } else {
            // Focus is taken first, as a tap would take it, so focus listeners run before the text
            // is set.
            view.requestFocus();
            ((TextView) view).setText(text);
        }
    }

    private void row(View list, int position) {
        if (list instanceof AutoCompleteTextView) {
            // a tap on a suggestion of the drop-down list that the typed text opened
            ListAdapter suggestions = ((AutoCompleteTextView) list).getAdapter();
            List<View> shown = new ArrayList<>();
            for (View window : windows()) {
                // The drop-down shows in a popup window whose list uses the field's own adapter;
                // that shared adapter is how the list is found among the windows.
                collect(window, v -> v instanceof ListView && ((ListView) v).getAdapter() == suggestions, shown);
            }
            if (shown.isEmpty()) {
                throw new IllegalArgumentException("no suggestions shown");
            }
            list = shown.get(0);
        }
        // A spinner takes the row as its selection rather than receiving an item click.
        if (list instanceof AbsSpinner) {
            ((AbsSpinner) list).setSelection(position);
        } else if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            // A row view is built from the adapter just to pass to the click listener, together
            // with the position and the adapter's id for it.
            adapterView.performItemClick(adapterView.getAdapter().getView(position, null, adapterView), position,
                    adapterView.getAdapter().getItemId(position));
        } else if (list instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) list;
            recycler.scrollToPosition(position);
            // Running pending main-thread work lays out the scrolled list, so a holder exists for
            // any position within range.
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

    /** The WebView engine's part: loads what each WebView of the screen was last asked to, once. */
    private boolean browse() {
        boolean loaded = false;
        for (View window : screens.isEmpty() ? List.<View>of() : windows()) {
            for (View view : collect(window, v -> v instanceof WebView, new ArrayList<>())) {
                WebView web = (WebView) view;
                ShadowWebView shadow = shadowOf(web);
                List<Object> load = load(web);
                // A WebView not seen before compares against four nulls, so one that was never
                // asked to load anything is skipped.
                List<Object> before = loads.getOrDefault(web, Arrays.asList(null, null, null, null));
                // Unchanged requests are skipped, so each load is served once rather than fetched
                // again on every tick.
                if (load.equals(before)) {
                    continue;
                }
                loads.put(web, load);
                loaded = true;
                // Without a client set by the app, a plain WebViewClient receives the callbacks.
                WebViewClient client = shadow.getWebViewClient() != null ? shadow.getWebViewClient() : new WebViewClient();
                // Identity checks find which load call is newest: HTML with a base URL first, then
                // plain HTML, else the URL with its headers. Both HTML forms are shown as
                // about:blank.
                if (load.get(3) != before.get(3)) {
                    navigate(web, client, "about:blank", shadow.getLastLoadDataWithBaseURL().data, null, load);
                } else if (load.get(2) != before.get(2)) {
                    navigate(web, client, "about:blank", shadow.getLastLoadData().data, null, load);
                } else {
                    navigate(web, client, shadow.getLastLoadedUrl(), null, shadow.getLastAdditionalHttpHeaders(), load);
                }
            }
        }
        return loaded;
    }

    /** What the WebView was last asked to load: an address with its headers, or HTML. */
    private static List<Object> load(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        // The order matters to browse: 0 is the URL, 1 its headers, 2 loadData and 3
        // loadDataWithBaseURL.
        return Arrays.asList(shadow.getLastLoadedUrl(), shadow.getLastAdditionalHttpHeaders(),
                shadow.getLastLoadData(), shadow.getLastLoadDataWithBaseURL());
    }

    /**
     * Shows the HTML given, or fetches the address from this machine (the headers go with the first
     * request only) and follows its redirects, each address a page of its own, until the page stays, the
     * client takes a link over, or the app loads something else.
     */
    private void navigate(WebView web, WebViewClient client, String url, String html, Map<String, String> headers,
            List<Object> load) {
        // Stops after 10 hops, when there is no next address, or as soon as the WebView has been
        // asked for a different load, for example by one of the client callbacks below.
        for (int hops = 0; hops < 10 && url != null && load.equals(load(web)); hops++) {
            client.onPageStarted(web, url, null);
            String next = null;
            // HTML given directly and about: addresses are shown as they are, without a fetch.
            if (html == null && !url.startsWith("about:")) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // This loop follows redirects itself, so each hop reports its own page start
                    // and finish to the client.
                    connection.setInstanceFollowRedirects(false);
                    for (Map.Entry<String, String> header : headers == null ? Map.<String, String>of().entrySet() : headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // Cleared after the first request, so the app's extra headers are not sent to
                    // redirect targets.
                    headers = null;
                    // Reading a header sends the request; a Location in a redirect reply becomes
                    // the next hop.
                    next = connection.getHeaderField("Location");
                    // Bodies of 4xx and 5xx replies come from the error stream, which may be null,
                    // and then the page is empty.
                    try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                        html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    // A failed fetch reports a connection error to the client and ends navigation
                    // with no finish callback.
                    client.onReceivedError(web, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
                    return;
                }
                Matcher refresh = Pattern.compile("http-equiv=\"refresh\" content=\"\\d+;\\s*url=([^\"]+)\"").matcher(html);
                // A meta refresh in the page is followed only when no Location header came back;
                // the url part of content="N; url=X" becomes the next hop.
                next = next == null && refresh.find() ? refresh.group(1) : next;
            }
            pages.put(web, html == null ? "" : html);
            client.onPageFinished(web, url);
            // The client takes over the hop by returning true, which ends the loop. Otherwise next
            // is loaded, and html is reset so the new address is fetched.
            url = next == null || client.shouldOverrideUrlLoading(web, request(next)) ? null : next;
            html = null;
        }
    }

    private static WebResourceRequest request(String url) {
        // Describes a main-frame GET marked as a redirect, which is how each hop that navigate
        // follows is presented to shouldOverrideUrlLoading.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Prints only the topmost window of the current screen, so while a dialog is open the screen
     * beneath it is not listed.
     */
    private void tree() {
        if (!screens.isEmpty()) {
            System.out.println("-- " + screen().getClass().getSimpleName());
            dump(root(), "");
        }
    }

    private void dump(View v, String indent) {
        // Hidden and gone views are left out, together with their subtrees.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // Only ids with a nonzero top byte, the package byte of resource ids, are looked up by
            // name; ids with a zero top byte are printed without a name.
            if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            }
        } catch (Exception ignored) {
            // a generated id has no name
        }
        // A WebView is shown by its page's text. A space is put before each tag so the words of
        // adjacent elements don't run together, and runs of whitespace then collapse to single
        // spaces.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                : v instanceof WebView ? " \"" + Html.fromHtml(pages.getOrDefault(v, "").replace("<", " <"), Html.FROM_HTML_MODE_COMPACT)
                        .toString().replaceAll("\\s+", " ").trim() + "\"" : "";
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
        // A root not yet laid out is drawn at 720×1280, which is the configured 360×640 dp at
        // xhdpi.
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(file).getAbsoluteFile();
        // Missing parent directories, such as target/run for the launch shot, are created first.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out);
    }
}
