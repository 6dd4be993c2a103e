/*
 * Drives the game through Harness helpers on the data MakeData writes, then checks GameCanvas,
 * GameData and Script state. Each test starts with newGame(), waits for screen ids and reads game
 * state between steps. The points passed to at() fall inside trigger zones of those maps, so
 * moving a zone in the data breaks these tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptTest extends Harness {

    /** Waits for the screen and for its windows to open. */
    static void opened(int screen) throws Exception
        {
        // Six more frames run after the screen appears, before Windows.opened is read.
        waitFor(screen, 20);
        frames(6);
        assertTrue(Windows.opened);
    }

    @Test
    public void theElderSpeaksInPagesWithAPortraitAndPlayResumes() throws Exception
        {
        newGame();
        hold(-4, 30);
        key(-5);
        opened(15);
        assertNotNull(GameCanvas.dialogBox);
        assertSame(GameCanvas.actors[GameCanvas.actorRefs[1]], GameCanvas.dialogActor);
        assertTrue(((Integer) field("charEnd")).intValue() < GameCanvas.dialogText.length());
        key(-5);
        assertTrue(((Integer) field("charStart")).intValue() > 0);
        // At most ten presses while screen 15 stays up, so a dialog that never closes is left to
        // waitFor below instead of looping forever.
        for( int i = 0; i < 10 && GameCanvas.screenId == 15; i++ ) {
            key(-5);
        }
        waitFor(4, 10);
        assertEquals(1, Script.counters[0]);
    }

    @Test
    public void aQuestionsAnswerChoosesWhatFollowsAndItsTriggerFiresOnce() throws Exception
        {
        newGame();
        // 320,560 lies inside map 0's zone from 300,440 to 340,600, which MakeData gives script 1
        // and condition 0.
        at(320, 560);
        opened(18);
        key(-2);
        key(-5);
        assertEquals(1, GameData.answers[0]);
        boolean spoke = false;
        // Steps one frame at a time for up to ten frames; spoke records whether screen 15 showed
        // at any point before screen 4 returned.
        for( int i = 0; i < 10 && GameCanvas.screenId != 4; i++ ) {
            spoke |= GameCanvas.screenId == 15;
            frames(1);
        }
        assertFalse(spoke);
        assertEquals(4, GameCanvas.screenId);
        assertEquals(1, Script.flags[0]);
        // Stepping out to 200,560 and back into the zone must not set it off again: ten frames
        // later screen 4 is still shown.
        at(200, 560);
        at(320, 560);
        frames(10);
        assertEquals(4, GameCanvas.screenId);
        // A fresh game that takes the default answer leaves answers[0] at 0 and reaches screen 15
        // instead.
        newGame();
        at(320, 560);
        opened(18);
        key(-5);
        assertEquals(0, GameData.answers[0]);
        waitFor(15, 10);
    }

    @Test
    public void theEndOfTheTimedMapTalliesTheKills() throws Exception
        {
        newGame();
        run(new Runnable() {
            public void run() {
                GameCanvas.changeMap(12, 96, 560, 3, false);
            }
        });
        waitFor(4, 300);
        run(new Runnable() {
            public void run() {
                GameCanvas.bonusLimit = 3;
            }
        });
        int score = GameCanvas.hero.score;
        // 590,100 lies inside map 12's end zone, 560,40 to 620,120.
        at(590, 100);
        waitFor(16, 10);
        frames(2);
        assertTrue(GameCanvas.bonusActive);
        tap(320, 180);
        assertEquals(3, GameCanvas.killCount);
        tap(320, 180);
        assertFalse(GameCanvas.bonusActive);
        assertEquals(score + 300, GameCanvas.hero.score);
        waitFor(15, 10);
    }

    @Test
    public void aGroupTriggerSetsAFlagThatAMapLoadResetsWhileOthersPersist() throws Exception
        {
        newGame();
        run(new Runnable() {
            public void run() {
                Script.flags[0] = 1;
            }
        });
        // 70,70 lies in map 0's group-trigger zone 40,40 to 100,100, whose script 3 begins with
        // cmd(3, 7, 1); flags[0] was set first so the test can see it survive the map change.
        at(70, 70);
        opened(15);
        assertEquals(1, Script.flags[7]);
        key(-5);
        waitFor(4, 10);
        run(new Runnable() {
            public void run() {
                GameCanvas.changeMap(1, 96, 560, 3, false);
            }
        });
        waitFor(4, 300);
        assertEquals(0, Script.flags[7]);
        assertEquals(1, Script.flags[0]);
    }
}
