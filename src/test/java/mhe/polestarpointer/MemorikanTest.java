/*
 * Drives the setting-circle screen of a Robolectric-started PoleStarPointer through its own
 * widgets. A catalogue dialog opened by 選択 or 追加 is filtered by typing and then pressing ENTER or
 * 絞り込み, and its first row is clicked. The readings typed into ET_sekkei and ET_sekii are then
 * checked as they reach the reference labels and the LV_target rows. The helpers are layered, with
 * pick built on catalogue and enter and setReference built on pick, so each test reads as user
 * steps. Storage is checked by calling start() again within a test, and the static reference state
 * is reset before each test.
 */
package mhe.polestarpointer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemorikanTest {

    @Before
    public void freshProcess() {
        // the app's statics live as long as its process; each test starts as a new one
        memorikan.kijyun_star = new star_data_c();
        memorikan.calc_error = false;
    }

    /**
     * Depth-first search that checks the view itself before its children, so matches come in
     * layout order and get(0) is the first one; the same list is filled and returned.
     */
    static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Matches the exact text; a missing button fails with its label as the message.
     */
    static Button button(View root, String text) {
        for (Button b : find(root, Button.class, new ArrayList<Button>())) {
            if (b.getText().toString().equals(text)) return b;
        }
        throw new AssertionError(text);
    }

    /** Opens the catalogue dialog from the setting-circle screen's 選択 or 追加. */
    static View catalogue(PoleStarPointer activity, String opener) {
        button(activity.memv.root_li, opener).performClick();
        // The decor view covers the whole dialog window, so later searches reach its filter field,
        // button and list.
        return activity.memv.select_diag.getWindow().getDecorView();
    }

    static ListView list(View dialog) {
        return find(dialog, ListView.class, new ArrayList<ListView>()).get(0);
    }

    static void enter(EditText field, String text) {
        field.setText(text);
        // Only a key-down is sent, so the tests rely on the fields acting on the down event alone.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static String row(ListView lv, int position, int id) {
        // A null convertView makes the adapter inflate a fresh row, so the text read is what that
        // position shows now.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    static void pick(PoleStarPointer activity, String opener, String word) {
        View dialog = catalogue(activity, opener);
        enter(find(dialog, EditText.class, new ArrayList<EditText>()).get(0), word);
        // Always clicks position 0, so the word must first filter the list down to the wanted
        // object.
        list(dialog).performItemClick(null, 0, 0);
    }

    static void setReference(PoleStarPointer activity, String word, String sekkei, String sekii) {
        pick(activity, "選択", word);
        activity.memv.ET_sekkei.setText(sekkei);
        // ET_sekkei is only filled in; the ENTER on ET_sekii is what the tests rely on to take
        // both readings, as the restored 100.0 and 50.0 show.
        enter(activity.memv.ET_sekii, sekii);
    }

    static void longPress(PoleStarPointer activity, int position, int button) {
        ListView lv = activity.memv.LV_target;
        // Calls the listener directly with no row view and passes the position as the id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the chosen button posted to the main looper before the test reads the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void catalogueDialogListsFiltersAndShowsEachObject() {
        PoleStarPointer activity = PoleStarPointerTest.start();
        View dialog = catalogue(activity, "追加");
        ListView lv = list(dialog);
        EditText filter = find(dialog, EditText.class, new ArrayList<EditText>()).get(0);
        // Unfiltered, the catalogue holds 40 objects.
        assertEquals(40, lv.getAdapter().getCount());

        enter(filter, "べが");
        // Looked up again after filtering, not reused from before.
        lv = list(dialog);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("α Lyr 等級0.03", row(lv, 0, R.id.STAR_ID));
        assertEquals("ベガ", row(lv, 0, R.id.name));
        assertEquals(" 赤経18h 36m 56s 赤緯38° 47′ 0″", row(lv, 0, R.id.point));
        // Only the format is fixed, since azimuth and altitude depend on the clock and the place;
        // the altitude may be negative.
        assertTrue(row(lv, 0, R.id.tihei).matches(" 方位角:\\d+\\.\\d\\d° 高度:-?\\d+\\.\\d\\d°"));

        // Full-width input, typed without ENTER and applied by the 絞り込み button, still finds M42.
        filter.setText("Ｍ４２");
        button(dialog, "絞り込み").performClick();
        assertEquals(1, list(dialog).getAdapter().getCount());
        assertEquals("M42 等級4.0", row(list(dialog), 0, R.id.STAR_ID));

        enter(filter, "γ");
        View nameless = list(dialog).getAdapter().getView(0, null, list(dialog));
        // The first row for γ has no name, and its name view is hidden rather than left empty.
        assertEquals(View.GONE, nameless.findViewById(R.id.name).getVisibility());

        enter(filter, "ないほし");
        assertEquals(0, list(dialog).getAdapter().getCount());
    }

    @Test
    public void altitudeMarkFollowsTheAltitudeOfEachRow() {
        PoleStarPointer activity = PoleStarPointerTest.start();
        ListView lv = list(catalogue(activity, "追加"));
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            double altitude = Double.parseDouble(row(lv, i, R.id.tihei).replaceAll(".*高度:(.*)°", "$1"));
            String mark = altitude <= 0 ? "　　　" : altitude <= 30 ? "◌低　" : altitude <= 60 ? "☆中　" : "★高　";
            assertEquals(row(lv, i, R.id.STAR_ID), mark, row(lv, i, R.id.koudo));
        }
    }

    @Test
    public void referenceStarAndReadingsAreTakenOnEnterAndRestored() {
        PoleStarPointer activity = PoleStarPointerTest.start();
        setReference(activity, "べが", "100", "50");
        assertEquals("α Lyr ベガ", activity.memv.TV_kijyun.getText().toString());
        assertEquals(" 赤経:18h 36m 56s 赤緯:38° 47′ 0″ 等級0.03", activity.memv.TV_kijyun2.getText().toString());

        // A second start in the same test sees what the first one stored.
        PoleStarPointer next = PoleStarPointerTest.start();
        assertEquals("α Lyr ベガ", next.memv.TV_kijyun.getText().toString());
        assertEquals("100.0", next.memv.ET_sekkei.getText().toString());
        assertEquals("50.0", next.memv.ET_sekii.getText().toString());
    }

    @Test
    public void targetsShowCircleReadingsAndAreHighlightedRemovedOrMadeTheReference() {
        PoleStarPointer activity = PoleStarPointerTest.start();
        setReference(activity, "べが", "100", "50");
        pick(activity, "追加", "あるたいる");
        ListView targets = activity.memv.LV_target;
        assertEquals(1, targets.getAdapter().getCount());
        assertEquals("α Aql アルタイル", row(targets, 0, R.id.STAR_ID));
        // With Vega read at 100 and 50, Altair's readings are Vega's plus Altair's offset from it:
        // 118.46 − 100 gives +18.46 in right ascension, and 20.08 − 50 gives −29.92 in
        // declination.
        assertEquals("目盛環 赤経:118.46° 赤緯:20.08°", row(targets, 0, R.id.point));
        assertTrue(row(targets, 0, R.id.tihei).startsWith(" 方位角:"));

        targets.performItemClick(null, 0, 0);
        View cell = targets.getAdapter().getView(0, null, targets).findViewById(R.id.cell);
        // A plain click marks the target with a dark red cell background.
        assertEquals(Color.rgb(60, 0, 0), ((ColorDrawable) cell.getBackground()).getColor());

        // The positive button leaves both the list and the reference as they were.
        longPress(activity, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, targets.getAdapter().getCount());
        assertEquals("α Lyr ベガ", activity.memv.TV_kijyun.getText().toString());

        longPress(activity, 0, DialogInterface.BUTTON_NEUTRAL);
        // The neutral button makes the pressed target the reference; its row then shows the stored
        // readings 100 and 50 unchanged.
        assertEquals("α Aql アルタイル", activity.memv.TV_kijyun.getText().toString());
        assertEquals("目盛環 赤経:100.00° 赤緯:50.00°", row(targets, 0, R.id.point));
        ListView catalogue = list(catalogue(activity, "選択"));
        // Vega, no longer the reference, still sits at position 23 of the catalogue.
        assertEquals("α Lyr 等級0.03", row(catalogue, 23, R.id.STAR_ID));
        assertEquals("ベガ", row(catalogue, 23, R.id.name));
        activity.memv.select_diag.dismiss();

        activity = PoleStarPointerTest.start();
        targets = activity.memv.LV_target;
        assertEquals("α Aql アルタイル", row(targets, 0, R.id.STAR_ID));

        longPress(activity, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, targets.getAdapter().getCount());
        // Removal is stored too: a fresh start shows an empty list.
        assertEquals(0, PoleStarPointerTest.start().memv.LV_target.getAdapter().getCount());
    }

    @Test
    public void readingsWrapIntoTheCircleAndANonNumberShowsDashes() {
        PoleStarPointer activity = PoleStarPointerTest.start();
        setReference(activity, "あるたいる", "0", "-40");
        pick(activity, "追加", "べが");
        // The same offsets run the other way: 0 − 18.46 wraps to 341.54, and −40 + 29.92 = −10.08
        // wraps to 349.92.
        assertEquals("目盛環 赤経:341.54° 赤緯:349.92°", row(activity.memv.LV_target, 0, R.id.point));

        enter(activity.memv.ET_sekkei, "north");
        // A reading that isn't a number blanks both circle values, not only right ascension.
        assertEquals("目盛環 赤経:-- 赤緯:--", row(activity.memv.LV_target, 0, R.id.point));
    }
}
