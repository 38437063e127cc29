package com.calmevel.yunying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.calmevel.morecore.model.Account;
import com.calmevel.morecore.network.NetworkController;
import com.calmevel.morecore.network.koalahttp.KoalaRequestType;
import com.calmevel.morecore.network.koalahttp.RequestLogic;
import com.calmevel.morecore.network.request.BaseRequest;
import com.calmevel.morecore.network.response.BaseResponse;
import com.calmevel.morecore.network.response.GeneralResponse;
import com.calmevel.morecore.store.shared.PreferencesStore;
import com.calmevel.morefun.account.LoginRegisterOperation;
import com.calmevel.morefun.account.OperationListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app's screens under Robolectric the way AppHost does: the main loop runs while the server answers. */
public final class Screens {
    private Screens() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    /** The next screen the app opens, waited for. */
    static Intent next() throws InterruptedException {
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the screen an intent names, by class or by the action the manifest gives it. */
    static Activity open(Intent intent) throws Exception {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("nothing in the app answers " + intent, info);
            name = info.activityInfo.name;
        }
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) throws Exception {
        return screen.cast(open(new Intent(app(), screen)));
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        assertTrue(screen.findViewById(id).performClick());
    }

    /** Clicks the row of a list that shows the given text. */
    static void clickRow(Activity screen, int listId, String text) throws InterruptedException {
        // looked up each turn: a tab's list is there once its fragment is shown
        await(() -> row(screen.findViewById(listId), text) != null);
        assertTrue(row(screen.findViewById(listId), text).performClick());
    }

    static android.view.View row(android.view.ViewGroup list, String text) {
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    static boolean shows(android.view.View view, String text) {
        return find(view, text) != null;
    }

    /** The view in a tree that shows the given text. */
    static TextView find(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Long-presses the row of a list that shows the given text. */
    static void longPressRow(Activity screen, int listId, String text) throws InterruptedException {
        await(() -> row(screen.findViewById(listId), text) != null);
        assertTrue(row(screen.findViewById(listId), text).performLongClick());
    }

    /** Presses a button of the dialog on show. */
    static void answerDialog(int button) throws InterruptedException {
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
        org.robolectric.shadows.ShadowDialog.reset();
    }

    /** The HomeActivity shell with every permission granted, once it has the user's roles. */
    static HomeActivity home() throws Exception {
        String[] permissions = app().getPackageManager().getPackageInfo(app().getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app()).grantPermissions(permissions);
        HomeActivity home = open(HomeActivity.class);
        await(() -> com.calmevel.morecore.global.GlobalController.INSTANCE.getUserRoles() != null);
        return home;
    }

    static boolean toasted(int text) {
        return app().getString(text).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The verification code the server sends (it writes them to its log) when the user asks for it. */
    static String code(String phone, String reason, Runnable ask) throws Exception {
        String line = "verification code for " + phone + " (" + reason + "): ";
        Path log = Path.of(System.getProperty("stand-in.log"));
        int seen = Files.exists(log) ? Files.readAllLines(log).size() : 0;
        ask.run();
        String[] found = {null};
        await(() -> {
            try {
                java.util.List<String> lines = Files.readAllLines(log);
                for (String l : lines.subList(seen, lines.size())) {
                    if (l.startsWith(line)) found[0] = l.substring(line.length());
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The answer to a request made as the signed-in user, which must succeed. */
    static <T extends BaseResponse> T ok(BaseRequest request, Class<T> type) {
        T response = new RequestLogic.Builder().setRequest(request).build().executeSync(type);
        assertEquals(0, response.respCode);
        return response;
    }

    /** Clicks the first item of a screen's toolbar menu (submit, add, commit). */
    static void submit(Activity screen) {
        android.view.Menu menu = ((com.calmevel.moreviewtype.view.SoleToolbar) screen.findViewById(com.calmevel.moreviewtype.R.id.toolbar)).getMenu();
        ((android.support.v7.view.menu.MenuBuilder) menu).performItemAction(menu.getItem(0), 0);
    }

    /** A small picture in the file, as a picker or camera hands one over. */
    static File png(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Plays uCrop for a screen that asked it to crop: the picture is the cropped file handed back. */
    static void cropped(Activity screen, Intent crop, File picture) throws IOException {
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Files.copy(picture.toPath(), Path.of(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
    }

    /** Puts a share or sign-in app on the device: its package, and the stand-in SDK's setting. */
    static void install(String setting, int packageName) {
        System.setProperty(setting, "true");
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = app().getString(packageName);
        shadowOf(app().getPackageManager()).installPackage(installed);
    }

    /** Turns the stand-in server's invitation codes on or off, as its admin (signed in after this). */
    static void invitationCodes(boolean on) throws Exception {
        signIn("13800000001", "admin123");
        ok(new BaseRequest(NetworkController.INSTANCE.getBaseApiUrl() + "/settings", KoalaRequestType.PATCH)
                .addParams("enable_invitation_code", String.valueOf(on)), GeneralResponse.class);
    }

    /** Closes a screen as the system does once it finishes: paused, stopped and destroyed. */
    public static void close(Activity screen) {
        screen.finish();
        android.app.Instrumentation host = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(screen);
        host.callActivityOnStop(screen);
        host.callActivityOnDestroy(screen);
    }

    /** Pulls a list down to refresh it: the spinner shows and the list's refresh listener runs. */
    public static void pull(android.support.v4.widget.SwipeRefreshLayout layout) throws ReflectiveOperationException {
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Ends the signed-in session on the server while the app keeps its token, as when it expires there. */
    public static void expireSession() {
        ok(new com.calmevel.morecore.network.request.LogoutRequest(), GeneralResponse.class);
    }

    /** Whether the event bus still holds a subscription that keeps owner (anonymous ones keep it as this$0, others in a field). */
    public static boolean subscribed(Object owner) throws ReflectiveOperationException {
        java.lang.reflect.Field entries = com.calmevel.morecore.eventbus.EventBus.class.getDeclaredField("entries");
        entries.setAccessible(true);
        // the logout subscription is made once, by the first screen, and kept for the app's life
        java.lang.reflect.Field logout = com.calmevel.yunying.controller.BaseActivity.class.getDeclaredField("logoutEventSubscription");
        logout.setAccessible(true);
        for (Object entry : (Iterable<?>) entries.get(com.calmevel.morecore.eventbus.EventBus.getDefault())) {
            java.lang.reflect.Field field = entry.getClass().getDeclaredField("subscription");
            field.setAccessible(true);
            Object subscription = field.get(entry);
            if (subscription == logout.get(null)) {
                continue;
            }
            for (java.lang.reflect.Field outer : subscription.getClass().getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(outer.getModifiers())) {
                    outer.setAccessible(true);
                    if (outer.get(subscription) == owner) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Signs in through the app's login operation (tested in AccountJobsTest). */
    static void signIn(String phone, String password) throws Exception {
        Account account = new Account();
        account.setPhoneNum(phone);
        account.setPassword(password);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String before = PreferencesStore.INSTANCE.getToken() == null ? null : PreferencesStore.INSTANCE.getToken().token;
        LoginRegisterOperation.INSTANCE.login(account, host, new OperationListener() {
            @Override
            public void succeed() {
            }

            @Override
            public void failed() {
            }
        });
        await(() -> PreferencesStore.INSTANCE.getToken() != null && !PreferencesStore.INSTANCE.getToken().token.equals(before));
        shadowOf(app()).clearNextStartedActivities();
    }
}
