/*
 * These tests check startup and MainActivity's first screen. The startup checks cover App being
 * the application and its appContext, one Timber tree, and the analytics activation log. The ad
 * checks cover the interstitial dialog, the banner, and the 0 to 100 probability range. Further
 * tests cover the storage permission request and the rate menu item, which opens a store link or
 * logs when nothing handles it.
 */
package com.free.freemusiclegal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elbelio.mp3download.App;
import com.facebook.ads.AdView;
import com.free.freemusiclegal.utils.Ads;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import timber.log.Timber;

public class StartTest extends AppTestBase {
    @Test
    public void startsAppAndTheLauncherActivityThatTheManifestNames() throws Exception {
        // Robolectric creates the manifest's Application before the test body runs, so App's
        // startup work is already done here.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertSame(app, App.appContext);
        assertEquals(1, Timber.treeCount());
        // The analytics activation is visible only as a log line under this tag.
        assertFalse(ShadowLog.getLogsForTag("YandexMetrica").isEmpty());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest, and the cast to MainActivity confirms which activity
        // it names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The private toolbar field must hold the same view as the layout's toolbar.
        assertSame(toolbar, field(activity, "toolbar"));
        assertNotNull(toolbar.getNavigationIcon());
        assertNotNull(((Drawer) field(activity, "drawer")).getDrawerLayout());
        // The list starts empty because no search has been submitted yet.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list_view)).getAdapter().getItemCount());
        assertNotNull(activity.findViewById(R.id.banner_container));
    }

    @Test
    public void showsTheInterstitialAndLoadsTheBanner() {
        launch();
        // In these tests the interstitial appears as a Dialog, which ShadowDialog records.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AdView banner = (AdView) ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0);
        // The banner is the container's first child, and its "Ad" text shows that loadAd was
        // called.
        assertEquals("Ad", banner.getText().toString());

        // The probability must lie between 0 and 100 inclusive. Both 101 and -1 throw, both ends
        // are accepted, and calls chain.
        assertThrows(IllegalStateException.class, () -> Ads.with(activity).setProbability(101));
        assertThrows(IllegalStateException.class, () -> Ads.with(activity).setProbability(-1));
        Ads.with(activity).setProbability(0).setProbability(100);

        // After recreate, the interstitial must be built on the new activity. The dialog wraps its
        // context in a theme wrapper, so the activity is the base context.
        controller.recreate();
        idle();
        assertSame(controller.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void asksForStorageAndHandsTheResultOn() {
        launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The permission is requested with code 1 and WRITE_EXTERNAL_STORAGE first.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Handing a grant back under the same code must not throw.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void rateOpensTheStoreOrLogsWhenNoAppTakesIt() {
        launch();
        // By default Robolectric does not check that an activity can take the intent, so the first
        // tap records the started intent.
        shadowOf(activity).clickMenuItem(R.id.rate_button);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link names the package in its id parameter.
        assertEquals("market://details?id=com.free.freemusiclegal", rate.getDataString());

        // With checkActivities on, an intent that no activity handles throws. The second tap
        // therefore reaches the path that logs under the Downloader tag.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.rate_button);
        assertFalse(ShadowLog.getLogsForTag("Downloader").isEmpty());
    }
}
