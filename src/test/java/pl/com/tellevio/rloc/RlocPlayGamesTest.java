/*
 * Robolectric tests for the Play Games side of the menus. They run against the Games.Achievements
 * object, whose unlocked set the @After method empties through RaceHost.field. The first test
 * signs in with the main menu toggle and lets a pending time trial lap go to its leaderboard. It
 * then opens the leaderboard and achievement screens and buys cars, so that achievements and car
 * milestones are kept in step in both directions. The second test writes milestones into the
 * shared preferences before the main menu exists and checks which achievements sign-in unlocks.
 * RaceHost.idle after each step lets posted callbacks run before the assertions.
 */
package pl.com.tellevio.rloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Play Games from the main menu: sign-in, a best lap sent to its leaderboard, achievements both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RlocPlayGamesTest {

    /**
     * Looks up by id under any root view, so the same helper reads the menu's decor view, a
     * toast's view and a table row.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Accepts the latest dialog and idles so the confirmed action has completed.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RaceHost.idle();
    }

    /** The stand-in keeps its unlocks for the whole run; each test starts with a new online player. */
    @After
    public void forgetOnlineUnlocks() throws Exception {
        ((Set<?>) RaceHost.field(Games.Achievements, Achievements.class, "unlocked")).clear();
    }

    @Test
    public void signInLeaderboardAndAchievements() throws Exception {
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        RlocOptionsHolder holder = RlocMenu.optionsHolder;
        // The toggle shows Enabled at once, but the comment reads Logged in only after idle lets
        // the connection callback run.
        menu.get().findViewById(R.id.google_play_toggle).performClick();
        assertEquals("Enabled", text(menu.get().getWindow().getDecorView(), R.id.google_play_status));
        RaceHost.idle();
        assertEquals("Logged in", text(menu.get().getWindow().getDecorView(), R.id.google_play_comment));

        // a time trial lap handed back to the main menu is sent on the next sign-in
        holder.selectedGameType = RlocGameType.timeTrial;
        holder.trackNumber = 0;
        // 83450 ms is shown as 1:23.45 in the summary row; restarting the menu picks up the lap
        // and sends it.
        holder.bestTrialLapTime = new RlocHighScore(83450, "Ann", 0);
        menu.pause().stop().restart().start().resume();
        RaceHost.idle();
        // The result of the submission comes as a toast with a custom view: a title naming the
        // leaderboard, and one row per score.
        View summary = ShadowToast.getLatestToast().getView();
        assertEquals("leaderboard_sanremo (public, all time)", text(summary, R.id.table_title));
        TableLayout rows = (TableLayout) summary.findViewById(R.id.leaderboards_table);
        assertEquals(1, rows.getChildCount());
        assertEquals("1:23.45", text(rows.getChildAt(0), R.id.table_time_item));

        // the high score screen opens the leaderboard and the achievements once signed in
        RaceHost.click(menu.get(), R.id.HighScore);
        menu.pause().stop();
        ActivityController<RlocHighScoreMenu> scores = RaceHost.next(menu.get());
        RaceHost.click(scores.get(), R.id.leaderboards_but);
        // Both buttons start activities for a result; the leaderboard one carries the track's
        // leaderboard id as an extra.
        assertEquals("leaderboard_sanremo", shadowOf(scores.get()).getNextStartedActivityForResult().intent.getStringExtra("leaderboard_id"));
        RaceHost.click(scores.get(), R.id.achievements_but);
        assertNotNull(shadowOf(scores.get()).getNextStartedActivityForResult());
        scores.pause().stop().destroy();
        menu.restart().start().resume();
        RaceHost.idle();

        // buying a car in the garage unlocks its achievement
        RaceHost.click(menu.get(), R.id.RacingLeague);
        menu.pause().stop();
        ActivityController<RlocLeagueMenu> league = RaceHost.next(menu.get());
        RaceHost.click(league.get(), R.id.garage_but);
        ActivityController<RlocGarageMenu> garage = RaceHost.next(league.get());
        // Enough credits that the car one step right can be bought with no shortfall, so the
        // confirm dialog appears.
        holder.league.playerCredits = 100000;
        RaceHost.click(garage.get(), R.id.car_right);
        RaceHost.click(garage.get(), R.id.buy_car_button);
        confirm();
        assertEquals(1, holder.league.playerCarTypeIdx);
        // and buying the first car back, which has no achievement, is fine too
        RaceHost.click(garage.get(), R.id.car_left);
        RaceHost.click(garage.get(), R.id.buy_car_button);
        confirm();
        // Switching back to the first car must also complete, even though it has no achievement to
        // unlock.
        assertEquals(0, holder.league.playerCarTypeIdx);
        garage.pause().stop().destroy();
        league.pause().stop().destroy();

        // after the milestones are reset in the options, the main menu's sync clears the
        // bought car's milestone again from its unlocked achievement
        menu.restart().start().resume();
        RaceHost.idle();
        RaceHost.click(menu.get(), R.id.Options);
        menu.pause().stop();
        ActivityController<RlocOptionsMenu> options = RaceHost.next(menu.get());
        // Resetting milestones clears the bought car's milestone locally; the next resume of the
        // menu restores it from the achievement unlocked by the purchase and shows a toast saying
        // so.
        RaceHost.click(options.get(), R.id.reset_mstones_button);
        confirm();
        assertFalse(holder.carMileStones[1].isMileStoneCleared);
        options.pause().stop().destroy();
        menu.restart().start().resume();
        RaceHost.idle();
        assertTrue(RlocMenu.optionsHolder.carMileStones[1].isMileStoneCleared);
        assertEquals("Updated local track and car MileStones using online achievement info",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInPostsMileStonesClearedInASavedGame() throws Exception {
        // Written before the main menu is created so it loads these milestones: tracks 1 to 3 and
        // car 1 marked ok, cars 2 and 3 marked no.
        RuntimeEnvironment.getApplication().getSharedPreferences(RlocMenu.sharedPrefsKey, Context.MODE_PRIVATE).edit()
                .putString(RlocMenu.sharedPrefsMileStonesKey, "track;1;ok\ntrack;2;ok\ntrack;3;ok\ncar;1;ok\ncar;2;no\ncar;3;no\n")
                .commit();
        ActivityController<RlocMenu> menu = RaceHost.mainMenu();
        menu.get().findViewById(R.id.google_play_toggle).performClick();
        RaceHost.idle();
        assertEquals("Posting updates to online achievements using local MileStone data",
                ShadowToast.getTextOfLatestToast());

        final List<String> unlocked = new ArrayList<String>();
        // Reads the menu's private client by reflection, to query the same achievements that
        // sign-in posted to.
        GoogleApiClient client = (GoogleApiClient) RaceHost.field(menu.get(), RlocMenu.class, "googleApiClient");
        // Collects the ids of achievements in the unlocked state; passing false to load does not
        // force a reload.
        Games.Achievements.load(client, false).setResultCallback(r -> {
            AchievementBuffer buffer = r.getAchievements();
            for (int i = 0; i < buffer.getCount(); i++) {
                if (buffer.get(i).getState() == Achievement.STATE_UNLOCKED) {
                    unlocked.add(buffer.get(i).getAchievementId());
                }
            }
        });
        // Idle runs the result callback, so the list is filled before it is checked.
        RaceHost.idle();
        // The three track milestones and car 1 must show up as unlocked, and the gummer car
        // achievement must stay locked.
        assertTrue(unlocked.containsAll(List.of(menu.get().getString(R.string.achievement_lyon_track_access),
                menu.get().getString(R.string.achievement_zaragoza_track_access),
                menu.get().getString(R.string.achievement_sydney_track_access),
                menu.get().getString(R.string.achievement_buy_bull_wagon))));
        assertFalse(unlocked.contains(menu.get().getString(R.string.achievement_buy_gummer)));
    }
}
