/*
 * Robolectric tests that drive the game's menu activities through ActivityController, starting
 * from RaceHost.mainMenu and clicking buttons the way a player would. To move between screens, a
 * test pauses the current controller and asks RaceHost.next for the activity it started. It then
 * asserts on toasts, dialogs, views and the static RlocMenu.optionsHolder, which every screen
 * reads and changes. Saving is checked by setting optionsHolder to null and opening a new main
 * menu, which loads it again from the preferences. Dialogs are answered on the latest dialog,
 * followed by RaceHost.idle so posted work has run before the next assertion.
 */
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

    /**
     * Reads a view's current text by id; the view must be a TextView or a subclass such as
     * EditText, otherwise the cast throws.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Presses one of the DialogInterface buttons on the dialog shown most recently, then idles so
     * whatever the button posts has finished before the caller checks state.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        RaceHost.idle();
    }

    /**
     * Takes the next intent the activity started and returns its target class name; each call
     * consumes one intent, so a second call sees the one after it.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Opens a screen from the main menu, pausing the menu as the phone does. */
    private static <T extends Activity> ActivityController<T> open(ActivityController<RlocMenu> menu, int button) throws Exception {
        RaceHost.click(menu.get(), button);
        // The menu is paused and stopped before RaceHost.next, as happens when the screen it
        // launched comes to the front.
        menu.pause().stop();
        return RaceHost.next(menu.get());
    }

    @Test
    public void creditsOpenAndGoBack() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        ActivityController<RlocCreditsMenu> credits = open(menu, R.id.Credits);
        // Shows that the credits text was filled from its resource, not left empty.
        assertTrue(text(credits.get(), R.id.credits_text).contains("Box2D"));
        RaceHost.click(credits.get(), R.id.credits_back);
        assertTrue(credits.get().isFinishing());
    }

    @Test
    public void lockedTracksAndCarsAreRefused() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        ActivityController<RlocTrackMenu> track = open(menu, R.id.QuickRace);
        // One step right selects track 1, which needs 4 league points; a fresh league has fewer,
        // so OK only shows a toast and the screen stays open.
        RaceHost.click(track.get(), R.id.track_right);
        RaceHost.click(track.get(), R.id.track_ok);
        assertEquals("Score at least 4 points to unlock track", ShadowToast.getTextOfLatestToast());
        assertFalse(track.get().isFinishing());
        // A second step right is refused rather than skipping past the locked track, so
        // trackNumber stays at 1.
        RaceHost.click(track.get(), R.id.track_right);
        assertEquals("Clear this mile stone first!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, RlocMenu.optionsHolder.trackNumber);
        // Back to track 0, which is open, so OK now leads on to the car screen.
        RaceHost.click(track.get(), R.id.track_left);
        RaceHost.click(track.get(), R.id.track_ok);
        ActivityController<RlocCarMenu> car = RaceHost.next(track.get());
        // The car one step right is not bought in the league yet, so OK is refused; stepping back
        // to the first car lets OK open the start grid.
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
        // In the grid's first list the player is marked by -1; its index picks which of the four
        // name fields belongs to the player and must be editable.
        int player = RlocMenu.optionsHolder.startGrid2Race.get(0).indexOf(-1);
        int[] names = {R.id.pos1_name, R.id.pos2_name, R.id.pos3_name, R.id.pos4_name};
        EditText name = (EditText) grid.get().findViewById(names[player]);
        assertTrue(name.isEnabled());
        name.setText("Zed");
        // The toggle clears showGrid, and OK then opens the help screen rather than the race.
        RaceHost.click(grid.get(), R.id.grid_show_toggle);
        RaceHost.click(grid.get(), R.id.grid_ok_butt);
        assertEquals(RlocHelpMenu.class.getName(), started(grid.get()));
        // The grid goes through pause, stop and destroy so that its saving has happened before the
        // options are loaded again.
        grid.pause().stop().destroy();
        // read back from the preferences by a new main menu
        RlocMenu.optionsHolder = null;
        RaceHost.mainMenu();
        assertEquals("Zed", RlocMenu.optionsHolder.playerName);
        assertFalse(RlocMenu.optionsHolder.showGrid);
    }

    @Test
    public void abortedLeagueRaceScoresADnf() throws Exception {
        // Records the simple class name of each paused activity, which only arrives if the grid's
        // onPause reaches Activity.onPause.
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
        // The league screen is paused and stopped so RaceHost.next returns the start grid it
        // launched.
        league.pause().stop();
        ActivityController<RlocStartGridMenu> grid = RaceHost.next(league.get());
        RaceHost.click(grid.get(), R.id.grid_back);
        // Back asks for confirmation: declining keeps the grid open, and accepting below finishes
        // it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(grid.get().isFinishing());
        RaceHost.click(grid.get(), R.id.grid_back);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(grid.get().isFinishing());
        grid.pause();
        assertTrue("the grid screen reports its pause", paused.contains("RlocStartGridMenu"));
        // The aborted race ends its latest result list with the player (-1) and a 0 flag, the same
        // entry a DNF has in the league results test.
        ArrayList<int[]> race = RlocMenu.optionsHolder.lastRaceResults.get(0);
        assertTrue(Arrays.equals(new int[] {-1, 0}, race.get(race.size() - 1)));
        grid.stop().destroy();
        // Resuming the league shows the result screen for the pending race; after OK, a further
        // pause and resume records the race and clears lastRaceResults.
        league.restart().start().resume();
        RaceHost.idle();
        ActivityController<RlocRaceResultMenu> result = RaceHost.next(league.get());
        assertEquals("a header and four places", 5, ((TableLayout) result.get().findViewById(R.id.result_table)).getChildCount());
        RaceHost.click(result.get(), R.id.ok_butt);
        result.pause().stop().destroy();
        league.pause().resume();
        RaceHost.idle();
        assertNull("recorded", RlocMenu.optionsHolder.lastRaceResults);
        // One race counted for the player but no points, because a DNF scores nothing.
        assertEquals(1, RlocMenu.optionsHolder.league.playerRaceCompleted);
        assertEquals(0, RlocMenu.optionsHolder.league.playerScore);

        // Go, with the help shown first, starts the next race rather than aborting it
        RaceHost.click(league.get(), R.id.league_butt);
        league.pause().stop();
        grid = RaceHost.next(league.get());
        RaceHost.click(grid.get(), R.id.grid_ok_butt);
        assertEquals(RlocHelpMenu.class.getName(), started(grid.get()));
        // Leaving the grid for the help screen must not count as an abort, so pausing here leaves
        // no results and the race count unchanged.
        grid.pause();
        assertNull(RlocMenu.optionsHolder.lastRaceResults);
        assertEquals(1, RlocMenu.optionsHolder.league.playerRaceCompleted);
    }

    @Test
    public void helpSwitchesTheControlsAndStartsTheRace() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        // With showGrid off, the car screen's OK goes straight to help and skips the start grid.
        RlocMenu.optionsHolder.showGrid = false;
        ActivityController<RlocTrackMenu> track = open(menu, R.id.TimeTrial);
        RaceHost.click(track.get(), R.id.track_ok);
        ActivityController<RlocCarMenu> car = RaceHost.next(track.get());
        RaceHost.click(car.get(), R.id.car_ok);
        ActivityController<RlocHelpMenu> help = RaceHost.next(car.get());
        // Change_cntl switches Pad to Keys; the help toggle then clears showHelp, and both are
        // checked again after the options are loaded anew.
        assertEquals(RlocControlsType.Pad, RlocMenu.optionsHolder.controlsType);
        RaceHost.click(help.get(), R.id.Change_cntl);
        assertEquals(RlocControlsType.Keys, RlocMenu.optionsHolder.controlsType);
        RaceHost.click(help.get(), R.id.help_show_toggle);
        RaceHost.click(help.get(), R.id.ContinueButton);
        assertEquals(RlocTouch.class.getName(), started(help.get()));
        RlocMenu.optionsHolder = null;
        RaceHost.mainMenu();
        assertEquals(RlocControlsType.Keys, RlocMenu.optionsHolder.controlsType);
        assertFalse(RlocMenu.optionsHolder.showHelp);
    }

    @Test
    public void leagueResultsGivePointsCreditsAndAiCars() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        RlocOptionsHolder holder = RlocMenu.optionsHolder;
        RlocLeague league = holder.league;
        // Set to 73 so that the 2 points for second place bring it to 75, which the assertion
        // expects to move that driver to car type 2.
        league.pointsScored[0] = 73;
        int[] points = league.pointsScored.clone();
        int[] races = league.raceCompleted.clone();
        // One point short of that driver's first car price, so 2 points in the second race are
        // enough to buy it.
        league.pointsScored[3] = holder.aiCharacters[3].newCarPtsPrice[0] - 1;
        // Each entry is {id, flag}: -1 is the player and a 0 flag is a DNF. The player wins the
        // first race, and the second race has no player entry.
        ArrayList<int[]> first = new ArrayList<int[]>(Arrays.asList(new int[] {-1, 1}, new int[] {0, 1}, new int[] {1, 1}, new int[] {2, 1}));
        ArrayList<int[]> second = new ArrayList<int[]>(Arrays.asList(new int[] {4, 1}, new int[] {3, 1}, new int[] {5, 0}, new int[] {6, 1}));
        holder.lastRaceResults = new ArrayList<ArrayList<int[]>>(Arrays.asList(first, second));
        // With the results marked as shown, opening the league table records them at once, which
        // is why lastRaceResults is null straight after open.
        holder.lastRaceResultsShown = true;
        ActivityController<RlocLeagueMenu> table = open(menu, R.id.RacingLeague);
        assertNull(holder.lastRaceResults);
        // A win gives the player 3 points and 700 credits on top of the 300 a new league starts
        // with: 300 + 700 = 1000, also shown on screen.
        assertEquals(3, league.playerScore);
        assertEquals(300 + 700, league.playerCredits);
        assertEquals("1000", text(table.get(), R.id.credits_num));
        assertEquals(points[0] + 2, league.pointsScored[0]);
        assertEquals("Floyd reached 75 points", 2, league.carTypes[0]);
        assertEquals(1, league.carTypes[1]);
        assertEquals("Mary reached her first price", 1, league.carTypes[3]);
        // A DNF adds no points but still counts as a completed race for that driver.
        assertEquals("a DNF scores nothing", points[5], league.pointsScored[5]);
        assertEquals(races[5] + 1, league.raceCompleted[5]);
        assertEquals("fourth scores nothing", points[6], league.pointsScored[6]);
        // the header and ten rows, each with a divider
        assertEquals(22, ((TableLayout) table.get().findViewById(R.id.league_table)).getChildCount());
        // a wrecked car may not race
        league.playerCarDamage = 100;
        // With damage at 100, the race button only shows a toast and starts nothing.
        RaceHost.click(table.get(), R.id.league_butt);
        assertEquals("You cannot race with such damage. Fix the car first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void garageSellsAndRepairsAtItsPrices() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        RlocLeague league = RlocMenu.optionsHolder.league;
        // Chosen so the garage figures below work out exactly: 7100 credits and 20 damage.
        league.playerCredits = 7100;
        league.playerCarDamage = 20;
        ActivityController<RlocLeagueMenu> table = open(menu, R.id.RacingLeague);
        RaceHost.click(table.get(), R.id.garage_but);
        ActivityController<RlocGarageMenu> garage = RaceHost.next(table.get());
        // The first car is the one already owned, so buying it is refused.
        RaceHost.click(garage.get(), R.id.buy_car_button);
        assertEquals("You already own this car.", ShadowToast.getTextOfLatestToast());
        RaceHost.click(garage.get(), R.id.car_right);
        RaceHost.click(garage.get(), R.id.car_right);
        // With 7100 credits plus the 480 trade-in still 8420 short, this car costs 7100 + 480 +
        // 8420 = 16000.
        RaceHost.click(garage.get(), R.id.buy_car_button);
        // trade-in: 15% of 4000, less 20% for the damage
        assertEquals("You cannot afford to buy this car.\nFor the old one you could get 480, but still you lack 8420 credits.",
                ShadowToast.getTextOfLatestToast());
        // One repair step removes 3 damage at 4 credits each: damage 20 goes to 17, credits 7100
        // go to 7088, and the screen shows 100 - 17 = 83%.
        RaceHost.click(garage.get(), R.id.fix_car_button);
        assertEquals(17, league.playerCarDamage);
        assertEquals(7100 - 3 * 4, league.playerCredits);
        assertEquals("83%", text(garage.get(), R.id.damage_number));
        RaceHost.click(garage.get(), R.id.car_right);
        // This car costs 7500; the trade-in is now 15% of 4000 = 600 less 17% = 498, so a purchase
        // leaves 7088 + 498 - 7500 = 86.
        RaceHost.click(garage.get(), R.id.buy_car_button);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("declined", 0, league.playerCarTypeIdx);
        RaceHost.click(garage.get(), R.id.buy_car_button);
        // Accepting buys the car, resets damage to 0 and clears that car's milestone.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, league.playerCarTypeIdx);
        assertEquals(7088 + 498 - 7500, league.playerCredits);
        assertEquals(0, league.playerCarDamage);
        assertTrue(RlocMenu.optionsHolder.carMileStones[1].isMileStoneCleared);
    }

    @Test
    public void milestonesOpenTracksAtTheirPoints() {
        // A bare holder with no activity, to test the milestone thresholds alone.
        RlocOptionsHolder holder = new RlocOptionsHolder();
        // Each call reports only the milestones newly cleared, or null if none: 3 points clears
        // nothing, 4 clears track 1, 31 track 2 and 32 track 3, with track 2 not reported again.
        holder.updateProgressMileStones(5, 3);
        assertNull(holder.justClearedMileStones);
        holder.updateProgressMileStones(5, 4);
        assertTrue(Arrays.equals(new int[] {1}, holder.justClearedMileStones));
        holder.updateProgressMileStones(5, 31);
        assertTrue(Arrays.equals(new int[] {2}, holder.justClearedMileStones));
        holder.updateProgressMileStones(5, 32);
        assertTrue(Arrays.equals(new int[] {3}, holder.justClearedMileStones));
    }

    @Test
    public void optionsAreSavedAndReadBackAndResetsAskFirst() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        // A non-zero score shows whether declining and accepting the reset dialog really take
        // effect.
        RlocMenu.optionsHolder.league.playerScore = 12;
        ActivityController<RlocOptionsMenu> options = open(menu, R.id.Options);
        Activity o = options.get();
        // Each of these views is clicked once, and the values read back after reloading show that
        // each choice was saved.
        for (int id : new int[] {R.id.show_help_check, R.id.show_startgrid_check, R.id.show_split_check, R.id.sound_mute,
                R.id.games_api_status, R.id.controls_keys, R.id.controls_size_large, R.id.leader_type_social, R.id.leader_time_week}) {
            o.findViewById(id).performClick();
        }
        ((EditText) o.findViewById(R.id.player_name)).setText("Bea");
        ((android.widget.SeekBar) o.findViewById(R.id.engine_volume)).setProgress(15);
        ((android.widget.SeekBar) o.findViewById(R.id.tyre_skid_volume)).setProgress(35);
        RaceHost.click(o, R.id.reset_league_button);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(12, RlocMenu.optionsHolder.league.playerScore);
        RaceHost.click(o, R.id.reset_league_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("League table reset", ShadowToast.getTextOfLatestToast());
        assertEquals(0, RlocMenu.optionsHolder.league.playerScore);
        // addHighScore files the score under the current trackNumber, so list 0 is the one that
        // gains an entry and is then reset.
        RlocMenu.optionsHolder.trackNumber = 0;
        RlocMenu.optionsHolder.addHighScore(new RlocHighScore(60000, "Cy", 0));
        assertEquals(1, RlocMenu.optionsHolder.highScores.get(0).size());
        RaceHost.click(o, R.id.reset_scores_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("High scores reset", ShadowToast.getTextOfLatestToast());
        // After the reset the list may be either null or empty, and both pass.
        assertTrue(RlocMenu.optionsHolder.highScores.get(0) == null || RlocMenu.optionsHolder.highScores.get(0).isEmpty());
        // The options screen is destroyed before reloading, so its saving has run.
        options.pause().stop().destroy();

        RlocMenu.optionsHolder = null;
        RaceHost.mainMenu();
        RlocOptionsHolder h = RlocMenu.optionsHolder;
        assertFalse(h.showHelp);
        assertFalse(h.showGrid);
        assertFalse(h.showRaceSplitGaps);
        assertTrue(h.soundMuted);
        assertEquals("Bea", h.playerName);
        assertEquals(15, h.engineSoundVolume);
        assertEquals(35, h.tyreSoundVolume);
        assertEquals(RlocControlsType.Keys, h.controlsType);
        assertEquals(RlocControlsSize.large, h.controlsSize);
        assertEquals(RlocGooglePlayGamesMode.enabled, h.playGamesMode);
        assertEquals(RlocLeaderboardType.social_leaderboards, h.playGamesLeaderboardTypeForSummary);
        assertEquals(RlocLeaderboardTime.week, h.playGamesLeaderboardTimeForSummary);
    }

    @Test
    public void timeTrialRecordIsNamedAndShownAndKept() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        RlocOptionsHolder holder = RlocMenu.optionsHolder;
        // A time trial lap left in bestTrialLapTime makes the main menu open the best lap entry
        // the next time it resumes.
        holder.selectedGameType = RlocGameType.timeTrial;
        holder.trackNumber = 0;
        holder.bestTrialLapTime = new RlocHighScore(71230, "Player1", 2);
        menu.pause().stop().restart().start().resume();
        RaceHost.idle();
        ActivityController<RlocBestLapMenu> entry = RaceHost.next(menu.get());
        // the screen goes off and on again
        entry.pause().resume();
        // The prompt must still show the lap time after the screen is paused and resumed.
        assertEquals("You have set new high score: " + RlocRaceControl.formatLapTime(71230), text(entry.get(), R.id.best_lap_text));
        ((EditText) entry.get().findViewById(R.id.best_lap_player_name)).setText("Dot");
        RaceHost.click(entry.get(), R.id.best_lap_save_button);
        assertTrue(entry.get().isFinishing());
        entry.pause().stop().destroy();
        // Once the name is saved, the next resume of the menu opens the high score table instead.
        menu.pause().stop().restart().start().resume();
        RaceHost.idle();
        ActivityController<RlocHighScoreMenu> scores = RaceHost.next(menu.get());
        TableLayout track = (TableLayout) scores.get().findViewById(R.id.highscore_table_tracks).findViewById(R.id.highscore_table_track);
        // the title row, then the new record
        TextView name = (TextView) track.getChildAt(2).findViewById(R.id.score_name_item);
        assertEquals("Dot", name.getText().toString());
        // The name of the record just set is drawn in a fixed colour, compared here as an ARGB
        // int.
        assertEquals(0xffffd42a, name.getCurrentTextColor());
        scores.pause().stop().destroy();
        menu.pause().stop();

        // a restart reads the record, the player's name and the league back from the preferences
        RlocMenu.optionsHolder = null;
        RaceHost.mainMenu();
        RlocHighScore kept = RlocMenu.optionsHolder.highScores.get(0).get(0);
        assertEquals(71230, kept.lapTime);
        assertEquals("Dot", kept.playerName);
        assertEquals("Dot", RlocMenu.optionsHolder.playerName);
        // 300 is the balance a new league starts with, so the league was loaded as well.
        assertEquals(300, RlocMenu.optionsHolder.league.playerCredits);
    }
}
