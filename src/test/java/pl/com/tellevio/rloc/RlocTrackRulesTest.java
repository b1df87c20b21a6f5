/*
 * Drives the race engine on an 800x480 view to check track data and race rules. Each of four
 * tracks loads with 14 checkpoint lines and counts one lap when a car passes them in order. The AI
 * targets the line after the current one, and the race order keeps a car that is a lap ahead in
 * first place. Outline triangulation either yields one triangle per outline point or reports
 * failure, and an AI fires at a wall point in range. startEngine writes the options before
 * building the engine, and moveTo feeds each small move to the race control.
 */
package pl.com.tellevio.rloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.LinkedList;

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
    /**
     * Both fields are set anew by each startEngine call and are used by moveTo and the tests.
     */
    private RlocEngine engine;
    private RlocRaceControl race;

    private void startEngine(int track, RlocGameType game) throws Exception {
        RlocMenu menu = RaceHost.mainMenu().get();
        // The options are written into RlocMenu's static holder before the engine is built, so
        // each test's track and game type are in place when construction and setup run.
        RlocOptionsHolder holder = RlocMenu.optionsHolder;
        holder.trackNumber = track;
        holder.selectedGameType = game;
        // A time trial gets a null start grid; every other game type takes the league's grid.
        holder.startGrid2Race = game == RlocGameType.timeTrial ? null : holder.league.get2RaceStartGrid();
        engine = new RlocEngine(menu, RlocGraphicsType.Normal);
        // The view is sized to the 800x480 screen the test config sets, and physics is set up
        // after it.
        engine.setupView(800, 480);
        engine.setupPhysics();
        // The race control is fetched by name from RlocEngine's raceManager field.
        race = (RlocRaceControl) RaceHost.field(engine, RlocEngine.class, "raceManager");
    }

    private static Point mid(RlocCheckpoint line) {
        // Integer midpoint that truncates toward zero; for example, ends (10,0) and (15,3) give
        // (12,1).
        return new Point((line.a.x + line.b.x) / 2, (line.a.y + line.b.y) / 2);
    }

    /** Moves the car in 4-unit steps to p, letting the race control see every step. */
    private void moveTo(RlocB2Car car, Point p) {
        // The loop stops once the car is within 4 units of p, so it ends near p rather than on it.
        // Each step is rounded to whole units; for example, a 45 degree heading gives a step of
        // (3,3).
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
            // Index 0 is taken below as the start line.
            assertEquals(14, race.checkpoints.size());
            RlocCheckpoint start = race.checkpoints.get(0);
            assertTrue(engine.limitsEngine.isAiPointOnTrack(mid(start).x, mid(start).y));
            // the infield, beside the start line
            assertFalse(engine.limitsEngine.isAiPointOnTrack(start.a.x, start.a.y - 60));
            RlocB2Car car = engine.playerCar;
            for (int i = 0; i <= 14; i++) {
                moveTo(car, mid(race.checkpoints.get(i % 14)));
            }
            // The car then moves 60 units along x from the start line's midpoint before the lap
            // count is read.
            moveTo(car, new Point(mid(start).x + 60, mid(start).y));
            assertEquals("laps on track " + track, 1, race.lapsCompleted.get(car).intValue());
            // The engine is ended before the next track is loaded into a new one.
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
        // The AI target is the midpoint of the line after the current one.
        assertEquals(mid(race.checkpoints.get(13)), race.getNextAiCarCheckpoint(car));
        // a step over line 12 while still on it: the direct target is line 13 too
        Point line12 = mid(race.checkpoints.get(12));
        Point line13 = mid(race.checkpoints.get(13));
        double toward = Math.atan2(line13.y - line12.y, line13.x - line12.x);
        moveTo(car, new Point(line12.x + (int) (12 * Math.cos(toward)), line12.y + (int) (12 * Math.sin(toward))));
        assertEquals(12, race.carCurrentLine.get(car).intValue());
        assertEquals(line13, race.getNextDirectAiCheckpoint(car));
        engine.endGame();
    }

    @Test
    public void aCarALapAheadStaysAheadOnATrackOfSixteenCheckpoints() throws Exception {
        startEngine(0, RlocGameType.quickRace);
        ArrayList<ArrayList<Point>> lines = new ArrayList<ArrayList<Point>>(engine.limitsEngine.checkPoints);
        lines.add(lines.get(12));
        lines.add(lines.get(13));
        // This control is separate from the engine's race control, and the two cars are added to
        // it directly.
        RlocRacePositionControl sixteen = new RlocRacePositionControl(lines, engine.limitsEngine.carStartPositions, RlocGameType.quickRace, null);
        RlocAiManager ai = (RlocAiManager) RaceHost.field(engine, RlocEngine.class, "aiManager");
        RlocB2Car late = engine.playerCar;
        RlocB2Car ahead = ai.aiPlayers.get(0).car;
        sixteen.addCar(late, true);
        sixteen.addCar(ahead, false);
        // both at the lap line: one about to end its first lap, the other just into its second
        Point start = mid(sixteen.checkpoints.get(0));
        for (RlocB2Car c : new RlocB2Car[] {late, ahead}) {
            c.modelX = start.x;
            c.modelY = start.y;
        }
        // Progress 15, the last of the 16 lines, puts late just before finishing lap one, while
        // ahead is at 0 with one lap done, so ahead must rank first even though both stand on the
        // same point.
        sixteen.carProgressMap.get(late).push(15);
        sixteen.carProgressMap.get(ahead).push(0);
        sixteen.lapsCompleted.put(ahead, 1);
        sixteen.updateCarRacePosition();
        assertEquals(ahead, sixteen.carRaceOrder.get(0));
        engine.endGame();
    }

    private static ArrayList<Point> points(int... xy) {
        ArrayList<Point> list = new ArrayList<Point>();
        for (int i = 0; i < xy.length; i += 2) {
            list.add(new Point(xy[i], xy[i + 1]));
        }
        return list;
    }

    /** Track outlines, as the track tools triangulate them: one triangle per outline point, or a failure. */
    @Test
    public void ringsAreTriangulatedWholeOrReportedFailed() throws Exception {
        // Each ring pairs an outer outline with a hole, both given as x,y pairs; the first ring is
        // a square with a square hole.
        int[][][] rings = {
            {{0, 0, 100, 0, 100, 100, 0, 100}, {40, 40, 60, 40, 60, 60, 40, 60}},
            // the hole's corner nearest the outer corner sits in a notch that no outer edge bridges
            {{0, 500, 500, 0, 900, 900}, {500, 500, 550, 350, 400, 400, 350, 550}},
            // ear clipping of the bridged outline gets stuck
            {{949, 500, 694, 743, 432, 799, 149, 669, 148, 331, 429, 186, 714, 232}, {556, 500, 500, 566, 376, 500, 500, 355}},
        };
        for (final int[][] ring : rings) {
            // The constructor takes the hole first and the outline second.
            final RlocConvexWithHole polygon = new RlocConvexWithHole(new LinkedList<Point>(points(ring[1])), points(ring[0]));
            final boolean[] triangulated = new boolean[2];
            // Triangulation runs on a daemon thread so that a run which never ends cannot keep the
            // JVM alive; triangulated[1] records that the call returned at all.
            Thread tool = new Thread(() -> {
                triangulated[0] = polygon.triangulate();
                triangulated[1] = true;
            });
            tool.setDaemon(true);
            tool.start();
            // The test waits at most 20 seconds; if the thread is still running, the next
            // assertion fails.
            tool.join(20000);
            assertTrue("triangulation ended", triangulated[1]);
            // Success must match a full set of triangles. For example, the square with its square
            // hole has 4+4 points, so it needs 8 triangles; a run that reports failure must leave
            // a different count.
            assertEquals(triangulated[0], polygon.triangles.size() == (ring[0].length + ring[1].length) / 2);
        }
        // The first ring is triangulated once more on the test thread and must succeed there too.
        assertTrue(new RlocConvexWithHole(new LinkedList<Point>(points(rings[0][1])), points(rings[0][0])).triangulate());
        RlocStraight diagonal = new RlocStraight(1f, 1f, 0f);
        // The perpendicular through (3,4) to the straight built from (1,1,0) must test as
        // perpendicular to that straight.
        assertTrue(diagonal.getPerpendicularStraightAt(new Point(3, 4)).isPerpendicular(diagonal));
    }

    @Test
    public void aiFiresAtAWallPointInSight() throws Exception {
        startEngine(0, RlocGameType.quickRace);
        RlocAiManager ai = (RlocAiManager) RaceHost.field(engine, RlocEngine.class, "aiManager");
        RlocAiCharPlayer shooter = ai.aiPlayers.get(0);
        shooter.grade.shotMissProbability = 1;
        // One 0.03 physics step with every flag false runs before the car is placed at (1000,600).
        shooter.car.updatePhysics(0.03, false, false, false, false, false, null);
        shooter.car.modelX = 1000;
        shooter.car.modelY = 600;
        // a wall hit 50 model units ahead, in Box2D units as the ray cast gives it
        shooter.registerPossibleShotTarget(new float[] {105, 60}, null);
        shooter.calculateNextMoveForwardPhy();
        assertTrue(shooter.fireTouched);
        // On the scale of the comment above, 170 puts the hit 700 model units ahead, which must
        // not draw fire.
        shooter.registerPossibleShotTarget(new float[] {170, 60}, null);
        shooter.calculateNextMoveForwardPhy();
        assertFalse("out of sight", shooter.fireTouched);
        engine.endGame();
    }
}
