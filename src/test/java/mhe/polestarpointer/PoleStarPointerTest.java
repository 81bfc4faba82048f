package mhe.polestarpointer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoleStarPointerTest {

    static android.view.View shown(PoleStarPointer activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startShowsDialWithRedTitleAndThreeItems() {
        PoleStarPointer activity = Robolectric.buildActivity(PoleStarPointer.class).setup().get();

        assertSame(activity.lil_plv, shown(activity));
        CharSequence title = activity.getSupportActionBar().getTitle();
        assertEquals("StarWatchingTools", title.toString());
        ForegroundColorSpan[] spans = ((Spanned) title).getSpans(0, title.length(), ForegroundColorSpan.class);
        assertEquals(0xffff0000, spans[0].getForegroundColor());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals(3, menu.size());
        assertEquals("北極星位置", menu.getItem(0).getTitle().toString());
        assertEquals("目盛環導入", menu.getItem(1).getTitle().toString());
        assertEquals("照明", menu.getItem(2).getTitle().toString());
    }
}
