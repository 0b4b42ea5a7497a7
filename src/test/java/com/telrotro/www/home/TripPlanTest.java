/*
 * Covers trip planning on the passenger home screen: choosing origin and destination through the
 * place screens, by typing or from history, the route distance they produce, and the departure
 * time wheels. Location and place search come from the RideSupport.Places shadow. One ServerRule
 * is shared by the whole class, so each test logs in its own phone. Each place screen is built
 * from the intent home fired after home is paused, and its choice comes back through home's resume
 * or through a new intent.
 */
package com.telrotro.www.home;

import static com.telrotro.www.home.RideSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.telrotro.www.R;
import com.telrotro.www.map.DestinationActivity;
import com.telrotro.www.map.OriginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ServerRule;

/** Before ordering: origin and destination (typed or from history) with the route's distance, and the time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RideSupport.Places.class)
public class TripPlanTest {

    /**
     * A class rule keeps one server for every test here, so distinct phone numbers keep their
     * users apart.
     */
    @ClassRule public static final ServerRule SERVER = new ServerRule();

    /** Opens the place screen the click starts, types the name (or picks from history), and returns its list's entries. */
    static <T extends Activity> T place(ActivityController<MainActivity> home, int click, Class<T> screen) {
        home.get().findViewById(click).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        // Pausing home as if it went behind the place screen lets the later resume or newIntent
        // run the path that reads the choice.
        home.pause();
        return Robolectric.buildActivity(screen, open).setup().get();
    }

    static List<String> entries(Activity place) throws InterruptedException {
        ListView list = place.findViewById(R.id.list_view);
        List<String> entries = new ArrayList<>();
        // Entries come from the adapter rather than drawn rows, so items not laid out yet are
        // included, each turned into text with String.valueOf.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            entries.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return entries;
    }

    static void pick(Activity place, String entry) throws InterruptedException {
        ListView list = place.findViewById(R.id.list_view);
        // Search results arrive asynchronously, so the pick waits until the wanted entry is
        // listed; the catch only meets the checked exception entries declares.
        waitFor(() -> {
            try {
                return entries(place).contains(entry);
            } catch (InterruptedException e) {
                return false;
            }
        });
        int at = entries(place).indexOf(entry);
        // The row view is built through the adapter so the click handler gets a real view, and a
        // chosen place must finish the screen.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        assertTrue(place.isFinishing());
    }

    @Test
    public void placesTypedOrFromHistorySetTheRouteAndItsDistanceShows() throws Exception {
        passenger(SERVER.server, "13900000201", 2);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The shadowed location is fixed at TIANANMEN, and the wait below holds until home's start
        // address shows that place.
        fix(TIANANMEN);
        waitFor(() -> text(home.get().findViewById(R.id.tv_start_address)).equals("北京市东城区天安门广场"));

        Activity to = place(home, R.id.tv_end_address, DestinationActivity.class);
        ((EditText) to.findViewById(R.id.edit_text)).setText("机场");
        pick(to, "北京首都国际机场");
        // The destination comes back through resume, while the origin below returns through a new
        // intent to home whose INTENT_LOCATION_KEY extra is false.
        home.resume();
        waitFor(() -> home.get().findViewById(R.id.rl_cost_distance_container).getVisibility() == View.VISIBLE);
        assertEquals("北京首都国际机场", text(home.get().findViewById(R.id.tv_end_address)));
        assertEquals("25.9", text(home.get().findViewById(R.id.tv_cost_distance)));

        Activity from = place(home, R.id.tv_start_address, OriginActivity.class);
        ((EditText) from.findViewById(R.id.edit_text)).setText("王府井");
        pick(from, "北京市东城区王府井大街");
        Intent back = shadowOf(from).getNextStartedActivity();
        assertFalse(back.getBooleanExtra("INTENT_LOCATION_KEY", true));
        home.newIntent(back).resume();
        // Changing the origin moves the distance from 25.9 to 24.6, which shows the route is
        // worked out again from both ends.
        waitFor(() -> text(home.get().findViewById(R.id.tv_cost_distance)).equals("24.6"));
        assertEquals("北京市东城区王府井大街", text(home.get().findViewById(R.id.tv_start_address)));

        // The history keeps each place once, newest first; one picked from it is the route's end again.
        to = place(home, R.id.tv_end_address, DestinationActivity.class);
        List<String> history = entries(to);
        assertEquals(2, history.size());
        assertEquals("北京市东城区王府井大街", history.get(0));
        pick(to, "北京首都国际机场");
        home.resume();
        // The airport is picked again, so the route is unchanged and the distance stays 24.6.
        waitFor(() -> text(home.get().findViewById(R.id.tv_cost_distance)).equals("24.6"));
    }

    @Test
    public void departureTimeIsChosenFromTheDayHourAndMinuteWheels() throws Exception {
        passenger(SERVER.server, "13900000202", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tv_start_time).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        // Wheels are collected in layout order, day, hour and minute; moving the hour to its
        // maximum is what the test relies on for a departure later than now.
        NumberPicker hour = wheels.get(1);
        hour.setValue(hour.getMaxValue());
        // The expected label joins the wheels' displayed strings as day, a space, hour, a colon
        // and minute.
        String expected = wheels.get(0).getDisplayedValues()[wheels.get(0).getValue()] + " "
                + hour.getDisplayedValues()[hour.getValue()] + ":" + wheels.get(2).getDisplayedValues()[wheels.get(2).getValue()];
        click(dialog.getWindow().getDecorView(), "确定");
        assertEquals(expected, text(home.findViewById(R.id.tv_start_time)));
        // The view's tag holds the chosen departure as epoch milliseconds.
        assertTrue((Long) home.findViewById(R.id.tv_start_time).getTag() > System.currentTimeMillis());
    }

    /**
     * Walks the tree depth first, so the wheels come out in the order they sit in the layout.
     */
    static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** Clicks the view that shows this text. */
    static boolean click(View view, String label) {
        // Matches the whole text, not a substring, clicks only the first match, and returns false
        // when nothing matches.
        if (view instanceof android.widget.TextView && label.equals(text(view))) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }
}
