package pl.com.tellevio.rloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays what a person and the phone do around the game: taps through the screens, hosts the race
 * surface and drives the player's car round the course with the on-screen controls.
 */
final class RaceHost {
    private RaceHost() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<RlocMenu> mainMenu() {
        ActivityController<RlocMenu> menu = Robolectric.buildActivity(RlocMenu.class).setup();
        idle();
        return menu;
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    /** Creates and resumes the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("a screen was started", intent != null);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    static Object field(Object o, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Gives the race view its surface, as the phone does once the window is shown. */
    static RlocView hostSurface(RlocTouch touch) {
        RlocView view = (RlocView) touch.findViewById(R.id.rloc);
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        return view;
    }

    private static void touch(RlocView view, int action, Point p) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, p.x, p.y, 0);
        view.onTouch(view, e);
        e.recycle();
    }

    /** A point of the screen that the view's own hit test gives to one control and not to its twin. */
    private static Point find(RlocView view, String control, String twin) throws Exception {
        java.lang.reflect.Method is = RlocView.class.getMethod(control, int.class, int.class);
        java.lang.reflect.Method not = RlocView.class.getMethod(twin, int.class, int.class);
        for (int y = view.getHeight() - 1; y > 0; y -= 3) {
            for (int x = 1; x < view.getWidth(); x += 3) {
                if ((Boolean) is.invoke(view, x, y) && !(Boolean) not.invoke(view, x, y)) {
                    return new Point(x, y);
                }
            }
        }
        throw new AssertionError("no " + control);
    }

    /** Taps a control of the race screen, found by the view's own hit test. */
    static void tap(RlocView view, String control, String twin) throws Exception {
        Point p = find(view, control, twin);
        touch(view, MotionEvent.ACTION_DOWN, p);
        touch(view, MotionEvent.ACTION_UP, p);
    }

    /** Waits up to 20 s of wall-clock time for the race thread to bring the condition about. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Heading from the player's car to where the game sends it next, less the car's heading. */
    private static float turnToNextCheckpoint(RlocEngine engine) throws Exception {
        RlocRaceControl race = (RlocRaceControl) field(engine, RlocEngine.class, "raceManager");
        RlocB2Car car = engine.playerCar;
        Point target = race.getNextAiCarCheckpoint(car);
        double want = Math.atan2(target.x - car.modelX, -(target.y - car.modelY));
        double diff = want - car.carB2Body.getAngle();
        return (float) Math.atan2(Math.sin(diff), Math.cos(diff));
    }

    private static float headingToNextCheckpoint(RlocEngine engine) throws Exception {
        return engine.playerCar.carB2Body.getAngle() + turnToNextCheckpoint(engine);
    }

    /** Every car starts facing from the pole slot to the middle of the start line. */
    private static void assertStartHeading(RlocEngine engine) throws Exception {
        RlocRaceControl race = (RlocRaceControl) field(engine, RlocEngine.class, "raceManager");
        Point pole = race.carStartPoints.get(0);
        RlocCheckpoint line = race.checkpoints.get(0);
        double want = Math.atan2((line.a.x + line.b.x) / 2.0 - pole.x, -((line.a.y + line.b.y) / 2.0 - pole.y));
        double diff = want - engine.playerCar.carB2Body.getAngle();
        assertEquals(0, Math.atan2(Math.sin(diff), Math.cos(diff)), 0.035);
    }

    /**
     * Hosts the race screen that the given one started and drives it to its end, then takes the
     * screen down as the phone does. Returns the race's lap control, read before the teardown.
     */
    static RlocRaceControl race(Activity from, long timeoutMs) throws Exception {
        ActivityController<RlocTouch> touch = next(from);
        RlocView view = hostSurface(touch.get());
        assertStartHeading(view.gameEngine);
        if (view instanceof RlocViewForPad) {
            driveWithPad(touch.get(), (RlocViewForPad) view, timeoutMs);
        } else {
            driveWithKeys(touch.get(), view, timeoutMs);
        }
        assertTrue("the race screen closed itself; player at " + view.gameEngine.playerCar.modelX + ","
                + view.gameEngine.playerCar.modelY, touch.get().isFinishing());
        RlocRaceControl race = (RlocRaceControl) field(view.gameEngine, RlocEngine.class, "raceManager");
        touch.pause().stop();
        view.surfaceDestroyed(view.getHolder());
        touch.destroy();
        idle();
        return race;
    }

    private static float speed(RlocEngine engine) {
        pl.com.tellevio.physics.box2d.Vector2 v = engine.playerCar.carB2Body.getLinearVelocity();
        return (float) Math.hypot(v.x, v.y);
    }

    /**
     * Drives with the keys: taps up once the race is on to latch the throttle, then holds left or
     * right toward the next checkpoint, and backs off a wall it got stuck on. Returns when the
     * race screen finishes itself.
     */
    static void driveWithKeys(RlocTouch touch, RlocView view, long timeoutMs) throws Exception {
        Point up = find(view, "upIs", "downIs");
        Point down = find(view, "downIs", "upIs");
        Point left = find(view, "leftIs", "rightIs");
        Point right = find(view, "rightIs", "leftIs");
        boolean latched = false;
        Point held = null;
        long moving = System.currentTimeMillis();
        long end = moving + timeoutMs;
        while (!touch.isFinishing() && System.currentTimeMillis() < end) {
            RlocEngine engine = view.gameEngine;
            long now = System.currentTimeMillis();
            if (engine != null && engine.playerCar != null && engine.inActiveRace()) {
                if (!latched) {
                    touch(view, MotionEvent.ACTION_DOWN, up);
                    touch(view, MotionEvent.ACTION_UP, up);
                    latched = true;
                }
                float turn = turnToNextCheckpoint(engine);
                Point want = turn > 0.15f ? right : turn < -0.15f ? left : null;
                if (held == down) {
                    want = now - moving < 1000 ? down : want;
                } else if (speed(engine) > 1.5f) {
                    moving = now;
                } else if (now - moving > 1500) {
                    want = down;
                    moving = now;
                }
                if (want != held) {
                    if (held != null) {
                        touch(view, MotionEvent.ACTION_UP, held);
                    }
                    if (want != null) {
                        touch(view, MotionEvent.ACTION_DOWN, want);
                    }
                    held = want;
                }
            }
            Thread.sleep(10);
        }
    }

    /** Drives with the pad: the finger points the way to the next checkpoint, or back off a wall. */
    static void driveWithPad(RlocTouch touch, RlocViewForPad view, long timeoutMs) throws Exception {
        Object padThread = field(view, RlocViewForPad.class, "padThread");
        int half = (Integer) field(padThread, RlocThreadForPad.class, "mPadBackSizeHalf");
        Point centre = new Point(view.getWidth() - half, view.getHeight() - half);
        assertTrue("the brake button is there to press", view.breakIs(1, view.getHeight() - 1));
        boolean down = false;
        long moving = System.currentTimeMillis();
        long end = moving + timeoutMs;
        while (!touch.isFinishing() && System.currentTimeMillis() < end) {
            RlocEngine engine = view.gameEngine;
            long now = System.currentTimeMillis();
            if (engine != null && engine.playerCar != null && engine.inActiveRace()) {
                double h = headingToNextCheckpoint(engine);
                if (speed(engine) > 1.5f) {
                    moving = now;
                } else if (now - moving > 1500) {
                    h = engine.playerCar.carB2Body.getAngle() + Math.PI;
                    if (now - moving > 2500) {
                        moving = now;
                    }
                }
                Point p = new Point(centre.x + (int) (40 * Math.sin(h)), centre.y - (int) (40 * Math.cos(h)));
                touch(view, down ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN, p);
                down = true;
            }
            Thread.sleep(10);
        }
    }
}
