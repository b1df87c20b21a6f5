package pl.com.tellevio.rloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens around the race, driven from the main menu as a person would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RlocMenusTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        RaceHost.idle();
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens a screen from the main menu, pausing the menu as the phone does. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<RlocMenu> menu, int button) throws Exception {
        RaceHost.click(menu.get(), button);
        menu.pause().stop();
        return RaceHost.next(menu.get());
    }

    @Test
    public void creditsOpenAndGoBack() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        ActivityController<RlocCreditsMenu> credits = open(menu, R.id.Credits);
        assertTrue(text(credits.get(), R.id.credits_text).contains("Box2D"));
        RaceHost.click(credits.get(), R.id.credits_back);
        assertTrue(credits.get().isFinishing());
    }

    @Test
    public void lockedTracksAndCarsAreRefused() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        ActivityController<RlocTrackMenu> track = open(menu, R.id.QuickRace);
        RaceHost.click(track.get(), R.id.track_right);
        RaceHost.click(track.get(), R.id.track_ok);
        assertEquals("Score at least 4 points to unlock track", ShadowToast.getTextOfLatestToast());
        assertFalse(track.get().isFinishing());
        RaceHost.click(track.get(), R.id.track_right);
        assertEquals("Clear this mile stone first!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RlocMenu.optionsHolder.trackNumber);
        RaceHost.click(track.get(), R.id.track_left);
        RaceHost.click(track.get(), R.id.track_ok);
        ActivityController<RlocCarMenu> car = RaceHost.next(track.get());
        RaceHost.click(car.get(), R.id.car_right);
        assertEquals("Bull wagon", text(car.get(), R.id.car_name));
        RaceHost.click(car.get(), R.id.car_ok);
        assertEquals("Buy this car first in the League", ShadowToast.getTextOfLatestToast());
        RaceHost.click(car.get(), R.id.car_left);
        RaceHost.click(car.get(), R.id.car_ok);
        assertEquals(RlocStartGridMenu.class.getName(), started(car.get()));
    }

    @Test
    public void startGridRenamesThePlayerAndHidesItself() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        ActivityController<RlocTrackMenu> track = open(menu, R.id.QuickRace);
        RaceHost.click(track.get(), R.id.track_ok);
        ActivityController<RlocCarMenu> car = RaceHost.next(track.get());
        RaceHost.click(car.get(), R.id.car_ok);
        ActivityController<RlocStartGridMenu> grid = RaceHost.next(car.get());
        int player = RlocMenu.optionsHolder.startGrid2Race.get(0).indexOf(-1);
        int[] names = {R.id.pos1_name, R.id.pos2_name, R.id.pos3_name, R.id.pos4_name};
        EditText name = (EditText) grid.get().findViewById(names[player]);
        assertTrue(name.isEnabled());
        name.setText("Zed");
        RaceHost.click(grid.get(), R.id.grid_show_toggle);
        RaceHost.click(grid.get(), R.id.grid_ok_butt);
        assertEquals(RlocHelpMenu.class.getName(), started(grid.get()));
        grid.pause().stop().destroy();
        // read back from the preferences by a new main menu
        RlocMenu.optionsHolder = null;
        RaceHost.mainMenu();
        assertEquals("Zed", RlocMenu.optionsHolder.playerName);
        assertFalse(RlocMenu.optionsHolder.showGrid);
    }

    @Test
    public void abortedLeagueRaceScoresADnf() throws Exception {
        final ArrayList<String> paused = new ArrayList<String>();
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityPaused(Activity a) {
                paused.add(a.getClass().getSimpleName());
            }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        ActivityController<RlocLeagueMenu> league = open(menu, R.id.RacingLeague);
        RaceHost.click(league.get(), R.id.league_butt);
        league.pause().stop();
        ActivityController<RlocStartGridMenu> grid = RaceHost.next(league.get());
        RaceHost.click(grid.get(), R.id.grid_back);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(grid.get().isFinishing());
        RaceHost.click(grid.get(), R.id.grid_back);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(grid.get().isFinishing());
        grid.pause();
        assertTrue("the grid screen reports its pause", paused.contains("RlocStartGridMenu"));
        ArrayList<int[]> race = RlocMenu.optionsHolder.lastRaceResults.get(0);
        assertTrue(Arrays.equals(new int[] {-1, 0}, race.get(race.size() - 1)));
        grid.stop().destroy();
        league.restart().start().resume();
        RaceHost.idle();
        ActivityController<RlocRaceResultMenu> result = RaceHost.next(league.get());
        assertEquals("a header and four places", 5, ((TableLayout) result.get().findViewById(R.id.result_table)).getChildCount());
        RaceHost.click(result.get(), R.id.ok_butt);
        result.pause().stop().destroy();
        league.pause().resume();
        RaceHost.idle();
        assertNull("recorded", RlocMenu.optionsHolder.lastRaceResults);
        assertEquals(1, RlocMenu.optionsHolder.league.playerRaceCompleted);
        assertEquals(0, RlocMenu.optionsHolder.league.playerScore);
    }
}
