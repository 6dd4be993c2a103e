package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

import game.CMIDlet;

/**
 * Starts the MIDlet in MicroEmulator's headless host, once for each test class (each runs in a
 * JVM of its own), and drives it as a user would: key
 * codes and taps, delivered on the host's event thread between frames.
 */
public abstract class Harness {

    /** The screens seen from the start until the main menu. */
    static Vector startScreens = new Vector();

    @BeforeClass
    public static void start() throws Exception
        {
        // The 640 x 360 device matches the taps in the tests. The memory record store means saves
        // live only as long as this JVM.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "640", "360", "game.CMIDlet"});
        // Polls for up to 2000 x 5 ms for the main menu.
        for( int i = 0; i < 2000 && GameCanvas.screenId != 2; i++ ) {
            Integer s = new Integer(GameCanvas.screenId);
            if( CMIDlet.canvas != null && !startScreens.contains(s) ) {
                startScreens.addElement(s);
            }
            // Screen 22 is the music question. Fire answers it, which leaves music off, as
            // MenuTest expects.
            if( GameCanvas.screenId == 22 ) {
                key(-5);
            }
            Thread.sleep(5);
        }
        startScreens.addElement(new Integer(GameCanvas.screenId));
        // Lets the menu settle before the first test.
        frames(60);
    }

    static void run(Runnable r) throws Exception
        {
        final Object done = new Object();
        final boolean ran[] = new boolean[1];
        final Runnable task = r;
        // Game state is changed only on the event thread, between frames, never from the test
        // thread.
        Display.getDisplay(CMIDlet.instance).callSerially(new Runnable() {
            public void run() {
                task.run();
                synchronized( done ) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized( done ) {
            while( !ran[0] ) {
                // The timed wait re-checks the flag. notifyAll usually wakes it sooner.
                done.wait(1000);
            }
        }
    }

    static void frames(int n) throws Exception
        {
        // Windows.tick counts frames. The wait gives up after n x 40 sleeps of 5 ms, about 200 ms
        // a frame.
        int end = Windows.tick + n;
        for( int i = 0; i < n * 40 && Windows.tick < end; i++ ) {
            Thread.sleep(5);
        }
    }

    static void press(final int code) throws Exception
        {
        run(new Runnable() {
            public void run() {
                CMIDlet.canvas.keyPressed(code);
            }
        });
    }

    static void release(final int code) throws Exception
        {
        run(new Runnable() {
            public void run() {
                CMIDlet.canvas.keyReleased(code);
            }
        });
    }

    static void key(int code) throws Exception
        {
        press(code);
        // Two frames after the press and after the release, so the game's update sees both.
        frames(2);
        release(code);
        frames(2);
    }

    /** Holds a key for n frames. */
    static void hold(int code, int n) throws Exception
        {
        press(code);
        frames(n);
        release(code);
        frames(1);
    }

    static void tap(final int x, final int y) throws Exception
        {
        run(new Runnable() {
            public void run() {
                CMIDlet.canvas.pointerPressed(x, y);
            }
        });
        frames(2);
        run(new Runnable() {
            public void run() {
                CMIDlet.canvas.pointerReleased(x, y);
            }
        });
        frames(2);
    }

    /** Waits up to n frames for the screen. */
    static void waitFor(int screen, int n) throws Exception
        {
        for( int i = 0; i < n && GameCanvas.screenId != screen; i++ ) {
            frames(1);
        }
        // Fails the test if the screen never came within n frames.
        assertEquals(screen, GameCanvas.screenId);
    }

    /** Test set-up: back to the main menu from wherever the last test left the game. */
    static void toMenu() throws Exception
        {
        run(new Runnable() {
            public void run() {
                // Clears any message and held key a previous test left behind.
                GameCanvas.messageShown = false;
                Input.clear();
                GameCanvas.setState(2);
            }
        });
        frames(3);
    }

    /** From the main menu: a new game (over a save, confirmed), its story pages, then play. */
    static void newGame() throws Exception
        {
        toMenu();
        key(-5);
        // On the overwrite question, fire alone declines, so up then fire accepts.
        if( GameCanvas.confirmShown ) {
            key(-1);
            key(-5);
        }
        // Screen 27 is the story, one page per fire press.
        for( int i = 0; i < 60 && GameCanvas.screenId == 27; i++ ) {
            key(-5);
            frames(3);
        }
        waitFor(4, 300);
    }

    /** Test set-up: puts the hero at a map point. */
    static void at(final int x, final int y) throws Exception
        {
        run(new Runnable() {
            public void run() {
                GameCanvas.hero.setPosition(x, y);
            }
        });
        frames(2);
    }

    /** A private static of GameCanvas. */
    static Object field(String name) throws Exception
        {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** A pixel of the 360 x 360 play area as last drawn, read between two frames. */
    static int pixel(final int x, final int y) throws Exception
        {
        final int rgb[] = new int[1];
        final Image frame = (Image) field("frameBuffer");
        run(new Runnable() {
            public void run() {
                frame.getRGB(rgb, 0, 1, x, y, 1, 1);
            }
        });
        // Drops the alpha byte so colors compare as plain RGB.
        return rgb[0] & 0xffffff;
    }
}
