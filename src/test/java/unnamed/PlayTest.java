/*
 * Plays from a new game: the story pages and loading, the prompt before overwriting a save,
 * walking and weapon taps, the pause menu, continue, stats and the music question. Screen 4 is
 * play and 2 is the menu. A save written by one test stays for the other tests in this class.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends Harness {

    /** Moves the pause menu's highlight to row i. */
    static void pauseRow(int i) throws Exception
        {
        // Steps with -2 until menuIndex equals i, so i must be a row that -2 reaches.
        while( GameCanvas.menuIndex != i ) {
            key(-2);
        }
    }

    @Test
    public void newGameTellsTwoStoryPagesLoadsForAHundredFramesAndSaves() throws Exception
        {
        toMenu();
        key(-5);
        if( GameCanvas.confirmShown ) {
            key(-1);
            key(-5);
        }
        assertEquals(27, GameCanvas.screenId);
        boolean secondPage = false;
        // For each page, fire is held until the screen leaves 27 or 500 ms pass. Seeing storyStage
        // 1 on the way proves there is a second page.
        for( int i = 0; i < 60 && GameCanvas.screenId == 27; i++ ) {
            secondPage |= GameCanvas.storyStage == 1;
            press(-5);
            for( int j = 0; j < 500 && GameCanvas.screenId == 27; j++ ) {
                Thread.sleep(1);
            }
            release(-5);
        }
        int start = Windows.tick;
        assertTrue(secondPage);
        assertEquals(3, GameCanvas.screenId);
        waitFor(4, 300);
        // Loading screen 3 lasts at least 100 ticks before play and writes the save.
        assertTrue(Windows.tick - start >= 100);
        assertEquals(0, GameCanvas.currentMapId);
        assertTrue(SaveData.exists());
    }

    @Test
    public void newGameOverASaveAsksFirst() throws Exception
        {
        newGame();
        toMenu();
        key(-5);
        assertTrue(GameCanvas.confirmShown);
        // Fire alone declines and stays on the menu, while -1 then fire accepts and opens story
        // screen 27.
        key(-5);
        assertFalse(GameCanvas.confirmShown);
        assertEquals(2, GameCanvas.screenId);
        key(-5);
        key(-1);
        key(-5);
        assertEquals(27, GameCanvas.screenId);
    }

    @Test
    public void heroWalksByKeysAndTapsWallsStopItCameraFollowsActorsComeAndGo() throws Exception
        {
        newGame();
        Hero hero = GameCanvas.hero;
        hold(-4, 20);
        assertTrue((hero.posX >> 8) > 140);
        hold(-2, 30);
        // >> 8 gives pixels. Thirty frames of -2 must carry the hero past 580 but no lower than
        // 608.
        assertTrue((hero.posY >> 8) > 580 && (hero.posY >> 8) <= 608);
        assertEquals(320, Camera.y);
        int x = hero.posX >> 8;
        // Screen x is map x minus Camera.x plus 142, so this taps 60 pixels right of and 10 above
        // the hero, who must then walk right.
        tap(x - Camera.x + 142 + 60, (hero.posY >> 8) - Camera.y - 10);
        assertTrue((hero.posX >> 8) > x);
        assertEquals(0xff3030, pixel(60, 10));
        tap(142 + 70 + 30 + 5, 341);
        assertEquals(1, GameCanvas.selectedWeapon);
        assertEquals(1, hero.variant);
        // Slot 5 fills within 30 frames near (150, 260) and empties within 40 frames back at (96,
        // 560).
        assertTrue(GameCanvas.actorRefs[5] < 0);
        at(150, 260);
        frames(30);
        assertTrue(GameCanvas.actorRefs[5] >= 0);
        at(96, 560);
        frames(40);
        assertTrue(GameCanvas.actorRefs[5] < 0);
    }

    @Test
    public void pauseMenuResumesShowsHelpAndAsksBeforeLeaving() throws Exception
        {
        newGame();
        key(-7);
        assertEquals(7, GameCanvas.screenId);
        pauseRow(0);
        long before = GameCanvas.gameTime;
        Thread.sleep(600);
        key(-5);
        assertEquals(4, GameCanvas.screenId);
        // gameTime keeps counting while paused, so resuming after 600 ms shows at least 600 more.
        assertTrue(GameCanvas.gameTime - before >= 600);
        key(-7);
        pauseRow(1);
        key(-5);
        assertEquals(9, GameCanvas.screenId);
        key(-7);
        assertEquals(7, GameCanvas.screenId);
        // Row 3 asks first, and fire alone returns to pause screen 7. Row 2 sets confirmReturn,
        // and -1 then fire goes to the menu.
        pauseRow(3);
        key(-5);
        assertEquals(8, GameCanvas.screenId);
        key(-5);
        assertEquals(7, GameCanvas.screenId);
        pauseRow(2);
        key(-5);
        assertTrue(GameCanvas.confirmReturn);
        key(-1);
        key(-5);
        assertEquals(2, GameCanvas.screenId);
    }

    @Test
    public void continueLoadsTheSavedMapAmmoAndScoreAfterARestart() throws Exception
        {
        newGame();
        // The save is written and memory is then zeroed in one event-thread task, so the values
        // seen after continue can only come from reading the save.
        run(new Runnable() {
            public void run() {
                Hero.inventory[3] = 7;
                GameCanvas.hero.score = 123;
                Script.flags[0] = 1;
                Script.counters[0] = 2;
                SaveData.save("CS_GAME", 1);
                // what a new start holds before the save is read
                GameCanvas.currentMapId = 0;
                GameCanvas.hero.score = 0;
                Script.flags[0] = 0;
                Script.counters[0] = 0;
                SaveData.savedAmmo = 0;
                SaveData.savedScore = 0;
            }
        });
        toMenu();
        assertEquals(0, Hero.inventory[3]);
        key(-2);
        key(-5);
        waitFor(4, 300);
        assertEquals(0, GameCanvas.currentMapId);
        assertEquals(7, Hero.inventory[3]);
        assertEquals(123, GameCanvas.hero.score);
        assertEquals(1, Script.flags[0]);
        assertEquals(2, Script.counters[0]);
    }

    @Test
    public void zeroShowsStatsWithTheScrollingMission() throws Exception
        {
        newGame();
        // Key code '0' opens stats screen 20, where statsScroll must fall over 5 frames.
        key('0');
        assertEquals(20, GameCanvas.screenId);
        assertEquals(0, Script.currentDescription());
        int scroll = GameCanvas.statsScroll;
        frames(5);
        assertTrue(GameCanvas.statsScroll < scroll);
        key(-7);
        assertEquals(4, GameCanvas.screenId);
    }

    @Test
    public void hashAsksAboutMusicAndTheAnswerSetsTheMapTrack() throws Exception
        {
        newGame();
        key('#');
        assertEquals(21, GameCanvas.screenId);
        // -1 then fire turns music on with track 1, and the menu switches to track 0. Fire alone
        // turns music off and leaves Audio.current() null.
        key(-1);
        key(-5);
        assertEquals(4, GameCanvas.screenId);
        assertTrue(Audio.musicEnabled);
        assertEquals(1, Music.currentTrack);
        toMenu();
        assertEquals(0, Music.currentTrack);
        newGame();
        key('#');
        key(-5);
        assertFalse(Audio.musicEnabled);
        assertNull(Audio.current());
    }
}
