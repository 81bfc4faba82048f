/*
 * Checks PoleStarPointer's activity-level behaviour under Robolectric. Covered are the action-bar
 * title and three menu items, switching between the dial, the setting-circle screen and the light
 * screen with the window brightness each sets, the location permission request and its answers,
 * and a 15-second redraw loop tied to resume and pause. Location is simulated through the shadow
 * LocationManager after the permission is granted. Choices made in one activity are checked by
 * building another with start(), which the other tests in this package also use.
 */
package mhe.polestarpointer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PoleStarPointerTest {

    static PoleStarPointer start() {
        // setup() runs create, start and resume and makes the activity visible, so menus are built
        // and resume work is done before any assertion.
        return Robolectric.buildActivity(PoleStarPointer.class).setup().get();
    }

    static View shown(PoleStarPointer activity) {
        // The screen on show is the single child of the content frame, compared by identity with
        // the activity's own view fields.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Counts the target list's refreshes, which the 15 s redraw loop makes with the dial's. */
    static int[] countRedraws(PoleStarPointer activity) {
        final int[] redraws = {0};
        // Each onChanged is one data-set change on target_star_ad; it is registered after setup,
        // so refreshes made before this call aren't counted.
        activity.memv.target_star_ad.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        return redraws;
    }

    static ShadowLocationManager gps(boolean enabled) {
        // The permission is granted to the application first, so the activity may register for GPS
        // updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Sets whether the GPS provider reports itself on; the shadow is returned so tests can
        // push fixes and inspect listeners.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        return lm;
    }

    @Test
    public void startShowsDialWithRedTitleAndThreeItems() {
        PoleStarPointer activity = start();

        assertSame(activity.lil_plv, shown(activity));
        CharSequence title = activity.getSupportActionBar().getTitle();
        assertEquals("StarWatchingTools", title.toString());
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        // 0xffff0000 is opaque red in ARGB.
        assertEquals(0xffff0000, spans[0].getForegroundColor());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(3, menu.size());
        assertEquals("北極星位置", menu.getItem(0).getTitle().toString());
        assertEquals("目盛環導入", menu.getItem(1).getTitle().toString());
        assertEquals("照明", menu.getItem(2).getTitle().toString());
    }

    @Test
    public void itemsSwitchViewsAndBrightnessAndTheLastChoiceOpensNextStart() {
        PoleStarPointer activity = start();

        assertTrue(shadowOf(activity).clickMenuItem(activity.MID_memorikan));
        assertSame(activity.memv.root_li, shown(activity));
        // -1 is the window's no-override value, so the setting-circle screen leaves system
        // brightness alone, while the light screen sets full brightness, 1.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(shadowOf(activity).clickMenuItem(activity.MID_light));
        assertSame(activity.lil_light, shown(activity));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);

        PoleStarPointer next = start();
        // The last screen chosen is stored and opened by the next start.
        assertSame(next.lil_light, shown(next));

        assertTrue(shadowOf(next).clickMenuItem(next.MID_pointer));
        assertSame(next.lil_plv, shown(next));
        assertEquals(-1f, next.getWindow().getAttributes().screenBrightness, 0f);
        PoleStarPointer third = start();
        assertSame(third.lil_plv, shown(third));
    }

    @Test
    public void resumeAsksForLocationOnceAndARefusalShowsAToastAndKeepsRedrawing() {
        ActivityController<PoleStarPointer> controller = Robolectric.buildActivity(PoleStarPointer.class).setup();
        PoleStarPointer activity = controller.get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Paused before the answer arrives, so the resume after it runs the denied path.
        controller.pause();
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        assertEquals("位置情報は取得しません", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.plv.GPSEnable);
        // The same request object shows there was no second permission prompt on that resume.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());

        int[] redraws = countRedraws(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Two refreshes in 16 s, one soon after resume and one 15 s later, so the loop runs
        // without location.
        assertEquals(2, redraws[0]);
    }

    @Test
    public void grantedLocationOpensSettingsWhenGpsIsOffAndAFixIsSavedAndReloaded() {
        PoleStarPointer activity = start();
        ShadowLocationManager lm = gps(false);
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // With permission granted but GPS off, the next started intent is the system location
        // settings, and the listener is registered anyway.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.plv.GPSEnable);
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));

        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.0625);
        fix.setLongitude(141.3535);
        lm.simulateLocation(fix);
        // Idling delivers the fix to the activity's listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(43.0625, activity.plv.latitude, 1e-9);
        assertNotNull(activity.plv.getGPStime);

        PoleStarPointer next = start();
        // set_gps_point is called explicitly to load the stored fix into the new view.
        next.plv.set_gps_point();
        // Reloaded coordinates are checked to 1e-4 rather than 1e-9, while the fix time must match
        // to the millisecond.
        assertEquals(43.0625, next.plv.latitude, 1e-4);
        assertEquals(141.3535, next.plv.longitude, 1e-4);
        assertEquals(activity.plv.getGPStime.getTimeInMillis(), next.plv.getGPStime.getTimeInMillis());
    }

    @Test
    public void resumedDialAndTargetsRedrawEvery15sUntilPaused() {
        ShadowLocationManager lm = gps(true);
        ActivityController<PoleStarPointer> controller = Robolectric.buildActivity(PoleStarPointer.class).setup();
        PoleStarPointer activity = controller.get();
        int[] redraws = countRedraws(activity);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One refresh arrives within the first second after setup.
        assertEquals(1, redraws[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(2, redraws[0]);
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));

        controller.pause();
        // A minute spent paused adds no refreshes, and the GPS listener is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(2, redraws[0]);
        assertFalse(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));
    }
}
