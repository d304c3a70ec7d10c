package com.dw.btime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dw.btime.engine.MsgHandlingCenter.MsgHandlingCenter;
import com.dw.btime.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import localserver.ApiServer;

/**
 * What every job's test starts from: the server stand-in, the start as a user meets it (Launcher,
 * privacy consent, permissions, device token, LoginActivity), and the sign-in through LoginActivity's
 * own fields and button to MainHomeTabActivity. Then helpers to go on as a user does: wait for the
 * app's background work, follow the Intent an activity starts, tap what a person can tap and read
 * what a person can read ({@link #tap}, {@link #look}).
 */
public final class AppDriver {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "secret123";
    private static Throwable shown; // the last exception showUncaught printed

    private AppDriver() {
    }

    /** the server stand-in on the port of the tests' setting (btime.server.port) */
    public static ApiServer startServer() throws Exception {
        return new ApiServer(Integer.getInteger("btime.server.port", 18080)).start();
    }

    /**
     * Runs the main looper and lets the app's threads work until the condition holds (at most 600 turns,
     * about 30 s, and a minute however slow the condition is: CI machines are slow).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofMinutes(1).toNanos();
        for (int i = 0; i < 600 && System.nanoTime() < end; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Lets the app's threads finish what they are doing now. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** a person's swipe to the left across the view (a pager turns to its next page) */
    public static void swipeLeft(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f, from = at[0] + view.getWidth() * 0.9f, to = at[0] + view.getWidth() * 0.1f;
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + i * 16, action, from + (to - from) * i / 10, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        frames(view);
    }

    /** the next activity that {@code from} starts, waiting for the app's threads (at most 30 s: CI machines are slow) */
    public static Intent nextStarted(Activity from) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** builds and shows the activity that {@code from} starts, checking its class */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        assertNotNull(intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * hands the result of a page that finished to the page that opened it, as the system does: at once
     * when it has finished, before the main looper runs what the app's threads posted since (a phone's
     * opener has its result before the server's reply to what the page sent)
     */
    public static void returnResult(Activity from, Activity to) {
        if (!from.isFinishing()) {
            await(from::isFinishing);
        }
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** draws the window frame by frame for a second and a half, as the screen does, so its animations run */
    public static void frames(Activity activity) {
        frames(activity.getWindow().getDecorView());
    }

    /** the same for the window that shows the view (a dialog's, a page's) */
    public static void frames(View view) {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(view.getRootView());
        }
    }

    /** a person's tap on the first link of a shown text: a touch at the link's place */
    public static void tapLink(TextView view) {
        idle();
        Spanned text = (Spanned) view.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        int offset = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        touch(view, layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft(),
                (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop());
    }

    /**
     * What the system does with screens that finished or that the user left: pauses, stops and destroys
     * each, and removes its window (Robolectric leaves a finished activity alive, with its pending work,
     * its window's layout passes and without its onDestroy).
     */
    public static void close(Activity... activities) {
        for (Activity activity : activities) {
            close(activity, Stage.RESUMED);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** {@link #close}'s steps for a screen that has come as far as the stage, from the ones it still lacks */
    private static void close(Activity activity, Stage stage) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        if (stage == Stage.RESUMED) {
            instrumentation.callActivityOnPause(activity);
        }
        if (stage != Stage.STOPPED && stage != Stage.CREATED) {
            instrumentation.callActivityOnStop(activity);
        }
        instrumentation.callActivityOnDestroy(activity);
        View window = activity.getWindow().getDecorView();
        if (window.isAttachedToWindow()) {
            activity.getWindowManager().removeViewImmediate(window);
        }
    }

    /**
     * At a test's end: closes each screen still open (see {@link #close}). The app's threads may still
     * bring answers, and a window left open would lay them out in the next test's setup, before that
     * test has its application.
     */
    public static void closeAll() {
        ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
        for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
            for (Activity activity : new ArrayList<>(screens.getActivitiesInStage(stage))) {
                close(activity, stage);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the IM's message thread ends the work the app gave it (a chat's unread pull, asked as its link came
        // up): the application's end (onTerminate: BTEngine.uninit) takes the user manager away under it
        try {
            ReflectionHelpers.<ExecutorService>getField(MsgHandlingCenter.Instance(), "executor").submit(() -> { }).get(1, TimeUnit.MINUTES);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        showUncaught();
    }

    /**
     * Prints what a thread lets escape before the app's crash handlers take it: they print nothing, and from
     * a class's second test on, Bugly's ends the test JVM (the new application's CrashHandler hands the
     * exception to the first application's Bugly handler, which finds its own next handler already running
     * and exits).
     */
    private static void showUncaught() {
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (e != shown) {
                shown = e;
                System.err.println("Uncaught in thread \"" + thread.getName() + "\":");
                e.printStackTrace();
            }
            if (app != null) {
                app.uncaughtException(thread, e);
            }
        });
    }

    /**
     * The start up to the screen the Launcher opens: for a new user the privacy consent and the
     * system permissions, then the sign-in screen; for a user still signed in (an earlier test of the
     * same class, in the same process) the main tabs.
     */
    public static Activity start() {
        // Robolectric's native graphics make their java.nio and file descriptor class references on first
        // use: here, on the test's thread, not on whichever of the app's worker threads first copies
        // pixels or decodes a file
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        try (FileInputStream in = new FileInputStream(File.createTempFile("warm", ".bin"))) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // the user allows the system's storage and phone prompts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        showUncaught();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        for (int id : new int[] {R.id.positive, R.id.confirm}) {
            View button = launcher.findViewById(id);
            if (button != null && button.isShown()) {
                look(launcher);
                tap(button);
            }
        }
        Intent intent = nextStarted(launcher);
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** The start as a new user meets it, up to the sign-in screen. */
    public static LoginActivity launch() {
        Activity activity = start();
        assertEquals(LoginActivity.class, activity.getClass());
        return (LoginActivity) activity;
    }

    /** The user signs out (tab 4, settings, Sign out, confirm); the main tabs, and any main screen still open, return to the start. */
    public static void signOut(MainHomeTabActivity main) {
        tab(main, R.id.more_tab);
        await(() -> main.findViewById(R.id.tv_more_setting) != null);
        tap(main.findViewById(R.id.tv_more_setting));
        Setting setting = follow(main, Setting.class);
        tap(setting.findViewById(R.id.tv_logout));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        await(setting::isFinishing);
        assertTrue(nextStarted(main).getBooleanExtra("is_logout", false));
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // main screens of the earlier tests, still open here, return to the start as well
        }
        close(setting, main);
    }

    /** The start, then the password sign-in of an account the server holds, up to the main tabs. */
    public static MainHomeTabActivity signIn(String phone, String password) {
        Activity activity = start();
        if (activity instanceof MainHomeTabActivity) {
            return (MainHomeTabActivity) activity;
        }
        LoginActivity login = (LoginActivity) activity;
        View otherAccount = login.findViewById(R.id.tv_sign_in_more_options);
        if (otherAccount != null) { // the last account is remembered: the options' first item signs in with another
            tap(otherAccount);
            tap(((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0));
        }
        View welcomeLogin = login.findViewById(R.id.btn_login);
        if (welcomeLogin != null) {
            tap(welcomeLogin);
        }
        if (login.findViewById(R.id.layout_psw).getVisibility() != View.VISIBLE) {
            tap(login.findViewById(R.id.tv_login_type)); // from code sign-in to password
        }
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psw)).setText(password);
        look(login);
        tap(login.findViewById(R.id.btn_signin));
        return follow(login, MainHomeTabActivity.class);
    }

    /**
     * A person's tap: fails unless the view is shown, not 0 wide or high, lies inside its window with a
     * shown part at least 4 dp each way, is enabled (a finger's tap does nothing on a disabled view) and,
     * being a control, shows a word or a picture. The finger lands in the middle of the view's shown part:
     * the touch goes to the innermost view inside it under that point that takes a touch (clickable or
     * long-clickable, shown; of views drawn over each other the one drawn last, as the window dispatches
     * it), or where none inside does, to the nearest view around it that does (itself included). That one
     * is clicked (a list row through its list).
     * Fails where it is disabled, or where it has no click listener and no click of its own (a check
     * box's, a spinner's): on a phone that touch does nothing.
     */
    public static void tap(View view) {
        assertTappable(view);
        assertTrue(describe(view) + " is disabled", view.isEnabled());
        Rect seen = new Rect();
        view.getGlobalVisibleRect(seen);
        View touched = touched(view, seen.centerX(), seen.centerY());
        click(touched == null ? around(view) : touched, "in the middle of " + describe(view));
    }

    /** clicks the view that takes a finger's touch (a list row that doesn't take it itself through its list) */
    private static void click(View view, String where) {
        assertTrue(describe(view) + " is disabled", view.isEnabled());
        if (view.getParent() instanceof AdapterView && !takesTouch(view)) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            assertTrue(describe(view) + " gets the touch " + where + " but has no click listener: the tap does nothing",
                    view.hasOnClickListeners() || clicksItself(view));
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the innermost view in view (itself included) under the point of the window that takes a touch, or null */
    private static View touched(View view, int x, int y) {
        Rect place = new Rect();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(place) || !place.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(((ViewGroup) view).getChildAt(i));
            }
            children.sort(Comparator.comparing(View::getZ)); // drawn in this order: the last one drawn takes the touch first
            for (int i = children.size() - 1; i >= 0; i--) {
                View touched = touched(children.get(i), x, y);
                if (touched != null) {
                    return touched;
                }
            }
        }
        return takesTouch(view) ? view : null;
    }

    /** the view itself or the nearest view around it that takes a touch, or its list row */
    private static View around(View view) {
        while (!takesTouch(view) && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static boolean takesTouch(View view) {
        return view.isClickable() || view.isLongClickable();
    }

    /** whether the view's class does something of its own on a click (a check box ticks, a spinner opens) */
    private static boolean clicksItself(View view) {
        try {
            return view.getClass().getMethod("performClick").getDeclaringClass() != View.class;
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A person's touch on a view that takes touches rather than clicks (a touch listener, a custom
     * view's own touch handling): the checks of {@link #tap}, then a press and a release at the
     * point (x, y) of the view, sent through its window as a finger's touch is.
     */
    public static void touch(View view, float x, float y) {
        assertTappable(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now + (action == MotionEvent.ACTION_UP ? 50 : 0), action, at[0] + x, at[1] + y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** a touch in the middle of the view */
    public static void touch(View view) {
        touch(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** where the view lies in its window; fails unless it is shown whole inside the window */
    public static Rect seenWhole(View view) {
        Rect seen = new Rect();
        assertTrue(describe(view) + " lies outside the window", view.isShown() && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight());
        return seen;
    }

    /** whether the view shows inside its window its full height (a list lays out rows below the window too) */
    public static boolean seenFullHeight(View view) {
        Rect seen = new Rect();
        return view != null && view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight();
    }

    private static void assertTappable(View view) {
        settle();
        String name = describe(view);
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " is " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        Rect seen = new Rect();
        assertTrue(name + " lies outside its window", view.getGlobalVisibleRect(seen) && !seen.isEmpty());
        float finger = 4 * view.getResources().getDisplayMetrics().density; // a finger hits no smaller part
        assertTrue(name + " shows only " + seen.width() + "x" + seen.height() + " px", seen.width() >= finger && seen.height() >= finger);
        assertTrue(name + " shows no word or picture", showsWordOrPicture(view));
    }

    /**
     * A person's tap on the text: the touch goes to the nearest view around the text that takes a touch
     * (clickable or long-clickable; a list row through its list), which gets {@link #tap}'s checks and is clicked
     */
    public static void tapText(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        assertTappable(view); // the text itself lies inside the window, as a person sees it
        view = around(view);
        assertTappable(view);
        click(view, "on \"" + text + "\"");
    }

    public static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    /** a push link: the main tabs open a qbb6url, as a notification tap does */
    public static void openLink(MainHomeTabActivity main, String url) {
        Intent intent = new Intent(main, MainHomeTabActivity.class);
        intent.putExtra("fromnotification", true);
        intent.putExtra("notification_qbb6url", url);
        main.onNewIntent(intent);
    }

    /** a tap on a bottom tab of the main tabs (the tabs take one tap per 300 ms) */
    public static void tab(MainHomeTabActivity main, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View tab = main.findViewById(id);
        await(tab::isShown); // the bar shows once the app has the user's babies (a first start has none yet)
        tap(tab);
        idle();
    }

    /**
     * a tap on the timeline's camera in its title bar, once the bar keeps the same camera, shown, through a
     * pause: each of the server's answers that the timeline takes sets the bar's items up anew
     */
    public static void tapTimelineCamera(MainHomeTabActivity main) {
        Supplier<View> lookup = () -> (View) main.findViewById(R.id.title_bar).findViewById(R.id.camera).getParent();
        View[] camera = new View[1];
        await(() -> {
            View before = camera[0];
            camera[0] = lookup.get();
            idle();
            return camera[0] != null && camera[0] == before && camera[0] == lookup.get() && camera[0].isShown();
        });
        tap(camera[0]);
    }

    /**
     * What a person reads on the screen: the texts (or hints) shown inside the window, in the tree's
     * order; fails where two of them are drawn over each other. A text wholly under an opaque
     * backdrop drawn after it (a view with an opaque plain background, such as a guide's words on
     * theirs) is hidden, and a text on such a backdrop is not drawn over the texts it hides. With
     * -Dscreens.pictures=true it also draws the window into target/screens/.
     */
    public static List<String> look(Activity activity) {
        return look(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    public static List<String> look(View root, String name) {
        settle();
        List<String> texts = new ArrayList<>();
        List<Rect> places = new ArrayList<>();
        List<Rect> backdrops = new ArrayList<>();
        List<Integer> textsBefore = new ArrayList<>(); // for each backdrop, how many of the texts are drawn before it
        collectTexts(root.getRootView(), texts, places, backdrops, textsBefore);
        List<Integer> shown = new ArrayList<>(); // the texts not hidden under a backdrop drawn over them
        for (int i = 0; i < places.size(); i++) {
            if (!onBackdrop(places.get(i), i, places.size(), backdrops, textsBefore)) {
                shown.add(i);
            }
        }
        List<String> read = new ArrayList<>();
        for (int i : shown) {
            for (int j : shown) {
                assertTrue(name + ": \"" + texts.get(i) + "\" " + places.get(i).toShortString() + " is drawn over \""
                        + texts.get(j) + "\" " + places.get(j).toShortString(), j <= i || !Rect.intersects(places.get(i), places.get(j))
                        || onBackdrop(places.get(j), i, j, backdrops, textsBefore));
            }
            read.add(texts.get(i));
        }
        // the window draws what it shows, as a screen does (a view's slide ends on a draw), pictures or not
        Bitmap drawn = draw(root.getRootView());
        if (Boolean.getBoolean("screens.pictures")) {
            save(drawn, name);
        }
        return read;
    }

    /** a picture (PNG) of one colour, as the editors' pictures the tests put on the server */
    public static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** draws the window of the view into target/screens/NAME-N.png, as it is laid out */
    public static File picture(View root, String name) {
        return save(draw(root), name);
    }

    /** the window (or view) drawn as the screen shows it */
    public static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static File save(Bitmap bitmap, String name) {
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        for (int n = 2; file.exists(); n++) {
            file = new File(dir, name + "-" + n + ".png");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** the shown text view under root whose text (or hint) is the text, or null */
    public static TextView find(View root, String text) {
        return (TextView) first(root, true, view -> view instanceof TextView && text.contentEquals(shownText((TextView) view)));
    }

    /** the first view of the class under root (itself included), or null */
    public static <T extends View> T find(View root, Class<T> cls) {
        return cls.cast(first(root, false, cls::isInstance));
    }

    /** the shown view with the id under root (a page may hold hidden ones with the same id), or null */
    public static View shown(View root, int id) {
        return first(root, true, view -> view.getId() == id);
    }

    /** the first view under root (itself included) that is the one wanted, in the tree's order, looking only into shown views when shownOnly */
    private static View first(View root, boolean shownOnly, Predicate<View> wanted) {
        if (root == null || shownOnly && root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (wanted.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = first(((ViewGroup) root).getChildAt(i), shownOnly, wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** the row (a child of the list) that shows the text */
    public static View row(View list, String text) {
        View view = find(list, text);
        assertNotNull("no row shows " + text, view);
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** lets the window lay out what changed (a frame) */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static CharSequence shownText(TextView view) {
        CharSequence text = view.getText();
        return text.length() > 0 || view.getHint() == null ? text : view.getHint();
    }

    private static void collectTexts(View view, List<String> texts, List<Rect> places, List<Rect> backdrops, List<Integer> textsBefore) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        Rect seen = new Rect();
        if (isBackdrop(view) && view.getGlobalVisibleRect(seen)) {
            backdrops.add(seen);
            textsBefore.add(texts.size());
        }
        if (view instanceof TextView && shownText((TextView) view).length() > 0) {
            Rect place = textPlace((TextView) view);
            if (place != null) {
                texts.add(shownText((TextView) view).toString());
                places.add(place);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts, places, backdrops, textsBefore);
            }
        }
    }

    /** whether a backdrop drawn after the first `after` texts and before text `upTo` (or with it) covers the whole place */
    private static boolean onBackdrop(Rect place, int after, int upTo, List<Rect> backdrops, List<Integer> textsBefore) {
        for (int b = 0; b < backdrops.size(); b++) {
            if (textsBefore.get(b) > after && textsBefore.get(b) <= upTo && backdrops.get(b).contains(place)) {
                return true;
            }
        }
        return false;
    }

    /** a view whose background hides what is drawn under it: an opaque plain colour (a colour or a shape's solid colour) */
    private static boolean isBackdrop(View view) {
        Drawable background = view.getBackground() == null ? null : view.getBackground().getCurrent();
        if (background == null || view.getAlpha() < 1f) {
            return false;
        }
        if (background instanceof GradientDrawable) {
            ColorStateList color = ((GradientDrawable) background).getColor();
            return color != null && background.getAlpha() == 255 && Color.alpha(color.getColorForState(view.getDrawableState(), color.getDefaultColor())) == 255;
        }
        return background instanceof ColorDrawable && background.getOpacity() == PixelFormat.OPAQUE;
    }

    /** where the text's lines are drawn in the window, clipped to what is visible, or null */
    private static Rect textPlace(TextView view) {
        Rect seen = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(seen) || seen.isEmpty()) {
            return null;
        }
        Layout layout = view.getLayout();
        if (layout == null || view.getText().length() == 0) {
            return seen;
        }
        float left = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        for (int i = 0; i < layout.getLineCount(); i++) {
            left = Math.min(left, layout.getLineLeft(i));
            right = Math.max(right, layout.getLineRight(i));
        }
        int box = view.getHeight() - view.getExtendedPaddingTop() - view.getExtendedPaddingBottom();
        int offset = 0;
        int gravity = view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        if (layout.getHeight() < box && gravity == Gravity.BOTTOM) {
            offset = box - layout.getHeight();
        } else if (layout.getHeight() < box && gravity == Gravity.CENTER_VERTICAL) {
            offset = (box - layout.getHeight()) / 2;
        }
        float x = view.getCompoundPaddingLeft() - view.getScrollX();
        float y = view.getExtendedPaddingTop() + offset - view.getScrollY();
        float[] corners = {x + left, y, x + right, y + layout.getHeight()};
        toWindow(view, corners);
        Rect text = new Rect((int) Math.floor(Math.min(corners[0], corners[2])), (int) Math.floor(Math.min(corners[1], corners[3])),
                (int) Math.ceil(Math.max(corners[0], corners[2])), (int) Math.ceil(Math.max(corners[1], corners[3])));
        return text.intersect(seen) ? text : null;
    }

    /** maps points of the view into its window through the places and scales of the view and its parents, as getLocationInWindow does */
    private static void toWindow(View view, float[] points) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            for (int i = 0; i < points.length; i += 2) {
                points[i] -= v == view ? 0 : v.getScrollX();
                points[i + 1] -= v == view ? 0 : v.getScrollY();
            }
            v.getMatrix().mapPoints(points);
            for (int i = 0; i < points.length; i += 2) {
                points[i] += v.getLeft();
                points[i + 1] += v.getTop();
            }
        }
    }

    private static boolean showsWordOrPicture(View view) {
        if (!view.isShown()) {
            return false;
        }
        Rect seen = new Rect();
        if (view.getGlobalVisibleRect(seen) && !seen.isEmpty()) {
            if (view instanceof TextView && shownText((TextView) view).length() > 0
                    || view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    || view instanceof CompoundButton && ((CompoundButton) view).getButtonDrawable() != null
                    || isPicture(view.getBackground())) {
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsWordOrPicture(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isPicture(Drawable background) {
        return background != null && !(background instanceof ColorDrawable);
    }

    private static String describe(View view) {
        String id;
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            id = Integer.toHexString(view.getId());
        }
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the driver's account to the server and signs in with it. */
    public static MainHomeTabActivity signIn(ApiServer server) {
        if (server.users.byPhone(PHONE) == null) {
            server.users.addUser(PHONE, PASSWORD, "Test parent");
        }
        return signIn(PHONE, PASSWORD);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
