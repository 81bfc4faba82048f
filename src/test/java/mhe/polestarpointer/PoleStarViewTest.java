/*
 * Renders the real PoleStarView of a started activity onto a bitmap-backed canvas in Robolectric's
 * legacy graphics mode, whose shadow canvas records every text, line and circle drawn; the tests
 * read those records. They check the position text before and after a simulated fix and that the
 * last circle, the pole star, sits at the drawn 時角 value plus 90° counterclockwise from the dial's
 * right. They also check that the checkbox turns the dial by 180° and that the spinner switches
 * between 24 and 12 spokes, with each choice surviving a new start.
 */
package mhe.polestarpointer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PoleStarViewTest {

    /** The real dial, drawn as on screen; the canvas keeps what was drawn. */
    static ShadowLegacyCanvas draw(PoleStarView plv) {
        // Sized to the view, matching the centre the helpers below take from getWidth() / 2 and
        // getHeight() / 2.
        Canvas canvas = new Canvas(Bitmap.createBitmap(plv.getWidth(), plv.getHeight(), Bitmap.Config.ARGB_8888));
        plv.draw(canvas);
        return Shadow.extract(canvas);
    }

    static List<String> texts(ShadowLegacyCanvas canvas) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    static ShadowCanvas.TextHistoryEvent text(ShadowLegacyCanvas canvas, String start) {
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (canvas.getDrawnTextEvent(i).text.startsWith(start)) return canvas.getDrawnTextEvent(i);
        }
        // The failure lists every drawn text, to show what appeared instead.
        throw new AssertionError(start + " not drawn in " + texts(canvas));
    }

    /** Where the pole star stands, in degrees counterclockwise from the dial's right. */
    static double starAngle(PoleStarView plv, ShadowLegacyCanvas canvas) {
        // The last circle drawn is taken as the pole star.
        ShadowCanvas.CirclePaintHistoryEvent star = canvas.getDrawnCircle(canvas.getCirclePaintHistoryCount() - 1);
        // Screen y grows downward, so it is subtracted from the centre to give a counterclockwise
        // angle.
        return Math.toDegrees(Math.atan2(plv.getHeight() / 2 - star.centerY, star.centerX - plv.getWidth() / 2));
    }

    static double turn(double degrees) {
        return ((degrees % 360) + 360) % 360;
    }

    /** Spokes run from the centre out to the outer circle; counted by direction. */
    static int spokes(PoleStarView plv, ShadowLegacyCanvas canvas) {
        TreeSet<Long> directions = new TreeSet<>();
        for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = canvas.getDrawnLine(i);
            // Only lines starting exactly at the centre count as spokes.
            if (line.startX == plv.getWidth() / 2 && line.startY == plv.getHeight() / 2) {
                // Directions are rounded to whole degrees and 360 folds to 0, so 359.6° and 0.2°
                // both land on 0; the set keeps one entry per direction even if a spoke is drawn
                // twice.
                directions.add(Math.round(turn(Math.toDegrees(Math.atan2(line.startY - line.stopY, line.stopX - line.startX)))) % 360);
            }
        }
        return directions.size();
    }

    @Test
    public void dialShowsPositionStateAndPolarisAtItsHourAngle() {
        PoleStarPointer activity = PoleStarPointerTest.start();
        ShadowLegacyCanvas canvas = draw(activity.plv);
        assertTrue(texts(canvas).contains("位置情報未取得：位置情報の取得を許可してください"));
        assertEquals(34.7758405122271, activity.plv.latitude, 1e-9);
        // These are the coordinates used before any fix.
        assertEquals(137.491666817259, activity.plv.longitude, 1e-9);

        ShadowLocationManager lm = PoleStarPointerTest.gps(true);
        activity = PoleStarPointerTest.start();
        // With permission granted but no fix yet, the message is the short form.
        assertTrue(texts(draw(activity.plv)).contains("位置情報未取得"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8568);
        fix.setLongitude(151.2153);
        lm.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        canvas = draw(activity.plv);
        // The third text drawn is the position line, rounded to three decimals, so -33.8568 shows
        // as -33.857.
        assertTrue(texts(canvas).get(2).startsWith("緯度:-33.857 , 経度:151.215　取得時間 "));
        // Strips all but digits, minus signs and points to read the number.
        double hourAngle = Double.parseDouble(text(canvas, "時角:").text.replaceAll("[^-0-9.]", ""));
        // Adding 180 and then subtracting 180 maps the difference into [−180, 180), so 359.98
        // becomes −0.02 and passes the 0.06° tolerance.
        assertEquals(0, turn(starAngle(activity.plv, canvas) - (hourAngle + 90) + 180) - 180, 0.06);
    }

    @Test
    public void invertedImageTurnsTheDialHalfwayAndIsRestored() {
        PoleStarPointer activity = PoleStarPointerTest.start();
        PoleStarView plv = activity.plv;
        ShadowLegacyCanvas upright = draw(plv);
        assertTrue(texts(upright).contains("正立像"));
        assertTrue(text(upright, "天").y < text(upright, "地").y);

        activity.plv_cb.performClick();
        ShadowLegacyCanvas inverted = draw(plv);
        assertTrue(texts(inverted).contains("倒立像"));
        // drawn on a canvas turned by 180°, so the screen's y is the negated one
        assertTrue(-text(inverted, "地").y < -text(inverted, "天").y);
        // The pole star moves half a turn with the dial.
        assertEquals(180, turn(starAngle(plv, inverted) - starAngle(plv, upright)), 0.1);

        PoleStarPointer next = PoleStarPointerTest.start();
        assertTrue(next.plv_cb.isChecked());
        // The checkbox state is stored and restored along with the view's touritu flag.
        assertTrue(next.plv.touritu);
    }

    @Test
    public void scalePatternDraws24Or12SpokesAndIsRestored() {
        PoleStarPointer activity = PoleStarPointerTest.start();
        assertEquals(24, spokes(activity.plv, draw(activity.plv)));

        activity.plv_spn.setSelection(1);
        // Idling lets the spinner's selection listener run before the redraw.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, spokes(activity.plv, draw(activity.plv)));

        PoleStarPointer next = PoleStarPointerTest.start();
        assertEquals(1, next.plv_spn.getSelectedItemPosition());
        assertEquals(12, spokes(next.plv, draw(next.plv)));
        // touritu stays false, since this test never changes it.
        assertFalse(next.plv.touritu);
    }
}
