/*
 * Checks the main menu and the screens it opens: start order, cursor wrap over five rows, help
 * pages, the about text, the no-save message, the pause card after hideNotify, and taps. Each
 * class runs in a fresh JVM with in-memory record stores, so no save exists here.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.CMIDlet;

public class MenuTest extends Harness {

    static int cursor() throws Exception
        {
        return ((Integer) field("menuCursor")).intValue();
    }

    @Test
    public void startShowsLogosMusicQuestionThenMenuWithWrapAround() throws Exception
        {
        // Harness answered screen 22 with fire, and that leaves music off.
        assertEquals("[0, 22, 2]", startScreens.toString());
        assertFalse(Audio.musicEnabled);
        toMenu();
        assertEquals(5, GameCanvas.mainMenuItems.length);
        assertEquals(0, cursor());
        key(-2);
        assertEquals(1, cursor());
        // -1 moves from row 1 to 0 and then wraps to row 4, and -2 from row 4 wraps back to 0.
        key(-1);
        key(-1);
        assertEquals(4, cursor());
        key(-2);
        assertEquals(0, cursor());
    }

    @Test
    public void helpTurnsPagesOfEightLinesAndGoesBack() throws Exception
        {
        toMenu();
        key(-2);
        key(-2);
        key(-5);
        assertEquals(9, GameCanvas.screenId);
        // More than eight lines gives a second page. A second -4 stays on page 1, and -3 returns
        // to page 0.
        assertTrue(GameCanvas.textLines.length > 8);
        assertEquals("\u3010\u79fb\u52a8\u3011", GameCanvas.textLines[0]);
        key(-4);
        assertEquals(1, GameCanvas.textPage);
        key(-4);
        assertEquals(1, GameCanvas.textPage);
        key(-3);
        assertEquals(0, GameCanvas.textPage);
        key(-7);
        assertEquals(2, GameCanvas.screenId);
    }

    @Test
    public void aboutShowsItsTextAndGoesBack() throws Exception
        {
        toMenu();
        key(-1);
        key(-1);
        key(-5);
        assertEquals(10, GameCanvas.screenId);
        // -1 twice from row 0 wraps to row 3, which opens about screen 10.
        assertTrue(GameCanvas.textLines[0].startsWith("\u4e00\u6b3e"));
        key(-7);
        assertEquals(2, GameCanvas.screenId);
    }

    @Test
    public void continueWithNoSaveShowsMessageThatKeyOrTapDismisses() throws Exception
        {
        toMenu();
        key(-2);
        key(-5);
        assertTrue(GameCanvas.messageShown);
        key(-5);
        assertFalse(GameCanvas.messageShown);
        assertEquals(2, GameCanvas.screenId);
        key(-5);
        assertTrue(GameCanvas.messageShown);
        tap(320, 180);
        assertFalse(GameCanvas.messageShown);
    }

    @Test
    public void hidingShowsThePauseCardAndATapResumes() throws Exception
        {
        toMenu();
        long before = GameCanvas.gameTime;
        run(new Runnable() {
            public void run() {
                CMIDlet.canvas.hideNotify();
            }
        });
        frames(3);
        assertTrue(GameCanvas.pausedDraw);
        // 0x262325 at (5, 5) marks the pause card. gameTime must still count the 500 ms spent
        // hidden.
        assertEquals(0x262325, pixel(5, 5));
        Thread.sleep(500);
        run(new Runnable() {
            public void run() {
                CMIDlet.canvas.showNotify();
            }
        });
        assertTrue(GameCanvas.gameTime - before >= 500);
        tap(320, 180);
        assertFalse(GameCanvas.pausedDraw);
    }

    @Test
    public void sideBandButtonsAndMenuRowsAnswerTaps() throws Exception
        {
        toMenu();
        tap(60, 250);
        assertEquals(1, cursor());
        tap(70, 120);
        assertEquals(0, cursor());
        // Two taps at (400, 330) and then one at (200, 330) leave the cursor on row 1. The same
        // two taps before one at (320, 330) open screen 10, and (515, 340) goes back.
        tap(400, 330);
        tap(400, 330);
        tap(200, 330);
        assertEquals(1, cursor());
        tap(400, 330);
        tap(400, 330);
        tap(320, 330);
        assertEquals(10, GameCanvas.screenId);
        tap(515, 340);
        assertEquals(2, GameCanvas.screenId);
    }
}
