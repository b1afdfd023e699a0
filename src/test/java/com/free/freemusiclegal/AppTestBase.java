/*
 * Robolectric tests build on this base. Before each test it starts one shared MusicApiServer if
 * none exists yet, points the api.base.url system property at it, and clears the static singleton
 * fields of API, MusicPlayer, Downloader and Ads. Clearing them means no test sees an object made
 * in an earlier one. Subclasses then call launch() and drive the main looper with idle and await,
 * because replies from the server arrive on other threads. After each test every Timber tree is
 * removed.
 */
package com.free.freemusiclegal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.free.freemusiclegal.network.API;
import com.free.freemusiclegal.utils.Ads;
import com.free.freemusiclegal.utils.Downloader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import musicapi.MusicApiServer;
import timber.log.Timber;

/** Runs MainActivity against the API stand-in, with the process-wide singletons made anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static MusicApiServer server;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetApp() throws Exception {
        // The server is started once per JVM and kept for later tests; port 0 takes a free port.
        if (server == null) {
            server = MusicApiServer.start(0);
        }
        // This is set on each run so that a test may override it before launch, as BrowseTest
        // does.
        System.setProperty("api.base.url", server.url());
        for (Class<?> type : new Class<?>[]{API.class, MusicPlayer.class, Downloader.class, Ads.class}) {
            // Ads keeps its singleton in a field named instance and the other classes in Instance;
            // each field is set to null.
            Field instance = type.getDeclaredField(type == Ads.class ? "instance" : "Instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void uprootTrees() {
        // App plants a tree on every startup. Uprooting them keeps trees from piling up across
        // tests, because StartTest expects exactly one.
        Timber.uprootAll();
    }

    void launch() {
        // setup() runs create, start, postCreate, resume and visible, so the toolbar menu and its
        // search view exist afterwards.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    SearchView searchView() {
        // The search view is the action view of the toolbar menu's action_search item.
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    static void idle() {
        // This runs the tasks already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: the stand-in answers on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop polls up to 500 times with 10 ms sleeps, about 5 seconds in all. If the
        // condition still fails, the final assert fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static Object field(Object owner, String name) {
        try {
            // Only fields declared on the runtime class itself are found, not inherited ones. Any
            // reflection failure becomes an AssertionError.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
