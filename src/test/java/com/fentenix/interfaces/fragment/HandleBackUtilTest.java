/*
 * Tests two UI helpers under Robolectric. handleBackPress gives the back key only to a fragment
 * that is named in the tag list, implements HandleBackInterface and is shown. MyListView is
 * expected to measure tall enough for every row even under an AT_MOST limit. The static handled
 * counter is how the test sees which fragment took the key.
 */
package com.fentenix.interfaces.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.fentenix.SdkEnvironment;
import com.fentenix.ui.widget.MyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandleBackUtilTest {
    /**
     * Static, so it is never reset between tests; only onlyVisibleBackHandlersTakeTheKey reads it,
     * and it expects a start of 0.
     */
    static int handled;

    public static class PlainFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(getActivity());
        }
    }

    /**
     * Counts each back press it receives and always consumes it.
     */
    public static class BackFragment extends PlainFragment implements HandleBackInterface {
        @Override
        public boolean onBackPressed() {
            handled++;
            return true;
        }
    }

    @Test
    public void onlyVisibleBackHandlersTakeTheKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentManager fm = activity.getFragmentManager();
        Fragment back = new BackFragment();
        fm.beginTransaction().add(android.R.id.content, new PlainFragment(), "plain")
                .add(android.R.id.content, back, "back").commitNow();

        // A null tag list is handled as nothing to ask, and gives false.
        assertFalse(HandleBackUtil.handleBackPress(fm, null));
        // A fragment without the interface and a tag that matches nothing both leave the key
        // unhandled.
        assertFalse(HandleBackUtil.handleBackPress(fm, new String[] {"plain", "none"}));
        assertTrue(HandleBackUtil.handleBackPress(fm, new String[] {"plain", "back"}));
        assertEquals(1, handled);
        // Once the fragment is hidden it is skipped: the result is false and the count stays at 1.
        fm.beginTransaction().hide(back).commitNow();
        assertFalse(HandleBackUtil.handleBackPress(fm, new String[] {"back"}));
        assertEquals(1, handled);
    }

    @Test
    public void myListViewShowsEveryRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnvironment.getInstance().init(activity);
        MyListView list = new MyListView(activity, null);
        String[] rows = new String[40];
        java.util.Arrays.fill(rows, "row");
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // One row is measured on its own at the list's width to get the height of a single row.
        View row = list.getAdapter().getView(0, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The 300 px AT_MOST cap would clip an ordinary list; the assertion expects at least 40
        // row heights despite it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        assertTrue(list.getMeasuredHeight() >= 40 * row.getMeasuredHeight());
    }
}
