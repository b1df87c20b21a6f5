/*
 * Robolectric tests that play whole races from the main menu. startMenu picks the control type and
 * turns off the start grid and help screens, so the car screen's OK starts the race directly.
 * RaceHost.race runs the race started from a given activity, with RACE_TIMEOUT as its limit, and
 * returns the RlocRaceControl whose lap counts and player car are checked. The menu or league
 * screen is then resumed so it opens the screen that follows the race. The last test drives the
 * in-race pause menu with the back key and taps on the RlocView.
 */
package pl.com.tellevio.rloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Each kind of race run from the main menu to its finish, with the player's car driven round. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RlocRaceTest {
    /**
     * The limit passed to RaceHost.race for every race here.
     */
    private static final long RACE_TIMEOUT = 300000;

    /**
     * Set by startMenu, which each test must call first; later steps navigate from it and resume
     * it after the race.
     */
    private ActivityController<RlocMenu> menu;

    private RlocOptionsHolder startMenu(RlocControlsType controls) {
        menu = RaceHost.mainMenu();
        RlocOptionsHolder holder = RlocMenu.optionsHolder;
        holder.controlsType = controls;
        // With both screens off, the car screen's OK starts the race at once.
        holder.showGrid = false;
        holder.showHelp = false;
        return holder;
    }

    /** Main menu button, track and car screens: returns the car screen that starts the race. */
    private RlocCarMenu chooseTrackAndCar(int button) throws Exception {
        RaceHost.click(menu.get(), button);
        menu.pause().stop();
        ActivityController<RlocTrackMenu> track = RaceHost.next(menu.get());
        RaceHost.click(track.get(), R.id.track_ok);
        ActivityController<RlocCarMenu> car = RaceHost.next(track.get());
        RaceHost.click(car.get(), R.id.car_ok);
        // The car activity has started the race but has not been paused, so callers pass it on to
        // RaceHost.
        return car.get();
    }

    /**
     * lapsCompleted has one entry per car, so its size is the number of cars in the race, and each
     * car must have completed at least one lap.
     */
    private static void assertEveryCarLapped(RlocRaceControl race, int cars) {
        assertEquals(cars, race.lapsCompleted.size());
        for (Integer laps : race.lapsCompleted.values()) {
            assertTrue(laps >= 1);
        }
    }

    @Test
    public void quickRaceWithKeys() throws Exception {
        RlocOptionsHolder holder = startMenu(RlocControlsType.Keys);
        RlocRaceControl race = RaceHost.race(chooseTrackAndCar(R.id.QuickRace), RACE_TIMEOUT);
        // The player car counts as done whether it crossed the line or broke down.
        assertTrue(race.raceFinished(race.thePlayerCar) || race.thePlayerCar.carBroken());
        assertEveryCarLapped(race, 4);
        assertNotNull("best lap recorded", holder.bestTrialLapTime);
        menu.restart().start().resume();
        RaceHost.idle();
        // On resume, the menu opens the high score screen, and list 0 holds the one lap that was
        // saved.
        assertEquals(RlocHighScoreMenu.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, holder.highScores.get(0).size());
    }

    @Test
    public void quickRaceWithThePad() throws Exception {
        startMenu(RlocControlsType.Pad);
        RlocCarMenu car = chooseTrackAndCar(R.id.QuickRace);
        RlocRaceControl race = RaceHost.race(car, RACE_TIMEOUT);
        assertTrue(race.raceFinished(race.thePlayerCar) || race.thePlayerCar.carBroken());
        assertEveryCarLapped(race, 4);
    }

    @Test
    public void timeTrialEndsWithTheBestLapEntry() throws Exception {
        RlocOptionsHolder holder = startMenu(RlocControlsType.Keys);
        RlocRaceControl race = RaceHost.race(chooseTrackAndCar(R.id.TimeTrial), RACE_TIMEOUT);
        // A time trial has only the player's car, so one car is expected in the lap counts.
        assertTrue(race.raceFinished(race.thePlayerCar));
        assertEveryCarLapped(race, 1);
        assertNotNull(holder.bestTrialLapTime);
        menu.restart().start().resume();
        RaceHost.idle();
        assertEquals(RlocBestLapMenu.class.getName(), shadowOf(menu.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leagueRaceRecordsItsResults() throws Exception {
        RlocOptionsHolder holder = startMenu(RlocControlsType.Keys);
        RaceHost.click(menu.get(), R.id.RacingLeague);
        menu.pause().stop();
        ActivityController<RlocLeagueMenu> league = RaceHost.next(menu.get());
        RaceHost.click(league.get(), R.id.league_butt);
        league.pause().stop();
        // A league race is started from the league screen, not from the car menu.
        RlocRaceControl race = RaceHost.race(league.get(), RACE_TIMEOUT);
        assertEveryCarLapped(race, 4);
        assertNotNull("league results recorded", holder.lastRaceResults);
        league.restart().start().resume();
        RaceHost.idle();
        assertEquals(RlocRaceResultMenu.class.getName(), shadowOf(league.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pauseMenuResumesTogglesSoundAndExits() throws Exception {
        final RlocOptionsHolder holder = startMenu(RlocControlsType.Keys);
        ActivityController<RlocTouch> touch = RaceHost.next(chooseTrackAndCar(R.id.QuickRace));
        final RlocView view = RaceHost.hostSurface(touch.get());
        // Waits for the race to be active, since the back key only pauses a race in progress.
        RaceHost.await(() -> view.gameEngine.inActiveRace());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed and pauses the game rather than leaving the activity.
        assertTrue(touch.get().onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(view.gameEngine.gamePaused);
        final boolean muted = holder.soundMuted;
        // The test compares against the value before the tap, so it passes whichever way the sound
        // was set.
        RaceHost.tap(view, "soundIs", "exitIs");
        RaceHost.await(() -> holder.soundMuted != muted);
        RaceHost.tap(view, "resumeIs", "soundIs");
        RaceHost.await(() -> !view.gameEngine.gamePaused);
        // A second back press pauses again, so that exit can be tapped and the activity finishes.
        touch.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        RaceHost.tap(view, "exitIs", "soundIs");
        RaceHost.await(() -> touch.get().isFinishing());
        touch.pause().stop();
        view.surfaceDestroyed(view.getHolder());
        touch.destroy();
    }
}
