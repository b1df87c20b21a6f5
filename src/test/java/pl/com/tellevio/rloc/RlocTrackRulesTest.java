package pl.com.tellevio.rloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The four tracks loaded through RlocEngine, and the lap and AI rules that run on them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RlocTrackRulesTest {
    private RlocEngine engine;
    private RlocRaceControl race;

    private void startEngine(int track, RlocGameType game) throws Exception {
        RlocMenu menu = RaceHost.mainMenu().get();
        RlocOptionsHolder holder = RlocMenu.optionsHolder;
        holder.trackNumber = track;
        holder.selectedGameType = game;
        holder.startGrid2Race = game == RlocGameType.timeTrial ? null : holder.league.get2RaceStartGrid();
        engine = new RlocEngine(menu, RlocGraphicsType.Normal);
        engine.setupView(800, 480);
        engine.setupPhysics();
        race = (RlocRaceControl) RaceHost.field(engine, RlocEngine.class, "raceManager");
    }

    private static Point mid(RlocCheckpoint line) {
        return new Point((line.a.x + line.b.x) / 2, (line.a.y + line.b.y) / 2);
    }

    /** Moves the car in 4-unit steps to p, letting the race control see every step. */
    private void moveTo(RlocB2Car car, Point p) {
        while (Math.hypot(p.x - car.modelX, p.y - car.modelY) > 4) {
            double a = Math.atan2(p.y - car.modelY, p.x - car.modelX);
            car.modelX += (int) Math.round(4 * Math.cos(a));
            car.modelY += (int) Math.round(4 * Math.sin(a));
            race.updateCarStatus(car);
        }
    }

    @Test
    public void everyTrackLoadsAndItsCheckpointsInOrderMakeALap() throws Exception {
        for (int track = 0; track < 4; track++) {
            startEngine(track, RlocGameType.timeTrial);
            assertEquals(14, race.checkpoints.size());
            RlocCheckpoint start = race.checkpoints.get(0);
            assertTrue(engine.limitsEngine.isAiPointOnTrack(mid(start).x, mid(start).y));
            // the infield, beside the start line
            assertFalse(engine.limitsEngine.isAiPointOnTrack(start.a.x, start.a.y - 60));
            RlocB2Car car = engine.playerCar;
            for (int i = 0; i <= 14; i++) {
                moveTo(car, mid(race.checkpoints.get(i % 14)));
            }
            moveTo(car, new Point(mid(start).x + 60, mid(start).y));
            assertEquals("laps on track " + track, 1, race.lapsCompleted.get(car).intValue());
            engine.endGame();
        }
    }

    @Test
    public void aiNearLine12AimsAtLine13() throws Exception {
        startEngine(0, RlocGameType.quickRace);
        RlocB2Car car = engine.playerCar;
        for (int i = 0; i <= 12; i++) {
            moveTo(car, mid(race.checkpoints.get(i)));
        }
        assertEquals(mid(race.checkpoints.get(13)), race.getNextAiCarCheckpoint(car));
        engine.endGame();
    }

    @Test
    public void aiFiresAtAWallPointInSight() throws Exception {
        startEngine(0, RlocGameType.quickRace);
        RlocAiManager ai = (RlocAiManager) RaceHost.field(engine, RlocEngine.class, "aiManager");
        RlocAiCharPlayer shooter = ai.aiPlayers.get(0);
        shooter.grade.shotMissProbability = 1;
        shooter.car.updatePhysics(0.03, false, false, false, false, false, null);
        shooter.car.modelX = 1000;
        shooter.car.modelY = 600;
        // a wall hit 50 model units ahead, in Box2D units as the ray cast gives it
        shooter.registerPossibleShotTarget(new float[] {105, 60}, null);
        shooter.calculateNextMoveForwardPhy();
        assertTrue(shooter.fireTouched);
        shooter.registerPossibleShotTarget(new float[] {170, 60}, null);
        shooter.calculateNextMoveForwardPhy();
        assertFalse("out of sight", shooter.fireTouched);
        engine.endGame();
    }
}
