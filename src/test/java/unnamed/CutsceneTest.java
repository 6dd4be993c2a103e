/*
 * Plays the scripted exit from map 0 and the ending: the camera pan, the crate's scripted walk,
 * the cutscene behind cinema bars, the trip to map 1 and back, and the credits. toExitPan leaves
 * each test on screen 17 with the pan under way. crate() reads actor slot 6 and throws if that
 * slot is empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CutsceneTest extends Harness {

    /** A new game, then into map 0's exit: the elder's words, then the pan. */
    static void toExitPan() throws Exception
        {
        newGame();
        at(590, 100);
        ScriptTest.opened(15);
        for( int i = 0; i < 10 && GameCanvas.screenId == 15; i++ ) {
            key(-5);
        }
        waitFor(17, 20);
    }

    static int panDistance()
        {
        // Manhattan distance from (Camera.x + 180, Camera.y + 160) to (400, 200). For example, a
        // camera at (200, 20) gives 20 + 20 = 40.
        return Math.abs(Camera.x + 180 - 400) + Math.abs(Camera.y + 160 - 200);
    }

    static Actor crate()
        {
        return GameCanvas.actors[GameCanvas.actorRefs[6]];
    }

    @Test
    public void aPanGlidesToItsPointWithoutHeroInputUntilItsWaitEnds() throws Exception
        {
        toExitPan();
        int distance = panDistance();
        frames(4);
        assertTrue(panDistance() < distance);
        int x = GameCanvas.hero.posX;
        // Holding -4 for 5 frames during the pan must leave the hero's x unchanged.
        hold(-4, 5);
        assertEquals(x, GameCanvas.hero.posX);
        waitFor(4, 40);
        assertTrue(panDistance() < 5);
    }

    @Test
    public void aScriptedMoveWalksTheCrateThenTheScriptGoesOn() throws Exception
        {
        toExitPan();
        waitFor(4, 60);
        assertTrue(crate().moveTarget);
        waitFor(17, 60);
        // posX keeps 8 fraction bits, so >> 8 gives pixels.
        assertEquals(460, crate().posX >> 8);
        assertFalse(crate().moveTarget);
    }

    @Test
    public void aCutsceneFollowsItsActorBehindCinemaBarsAndTheLeftSoftKeySkipsIt() throws Exception
        {
        toExitPan();
        waitFor(19, 200);
        frames(10);
        assertEquals(0, GameCanvas.sceneIndex);
        // Row 2 at the top of the view must be black, under the top cinema bar that Windows
        // paints.
        assertEquals(0, pixel(250, 2));
        assertEquals(GameCanvas.followActor.posX >> 8, Camera.targetX);
        key(-6);
        assertTrue(GameCanvas.sceneIndex < 0);
        waitFor(3, 10);
    }

    @Test
    public void aMapChangePlacesTheHeroAndTheWayBackRestoresTheCrate() throws Exception
        {
        toExitPan();
        // Each map change passes through screen 3 and then 4. The hero lands at (96, 560) facing
        // 8, and back on map 0 the crate keeps the x its scripted walk reached.
        waitFor(3, 300);
        waitFor(4, 300);
        assertEquals(1, GameCanvas.currentMapId);
        assertEquals(96, GameCanvas.hero.posX >> 8);
        assertEquals(560, GameCanvas.hero.posY >> 8);
        assertEquals(8, GameCanvas.hero.facing);
        at(70, 70);
        waitFor(3, 20);
        waitFor(4, 300);
        assertEquals(0, GameCanvas.currentMapId);
        assertEquals(480, GameCanvas.hero.posX >> 8);
        assertEquals(460, crate().posX >> 8);
    }

    @Test
    public void afterTheTallyTheCreditsScrollFasterOnFireAndEndAtTheMenu() throws Exception
        {
        newGame();
        run(new Runnable() {
            public void run() {
                GameCanvas.changeMap(1, 96, 560, 3, false);
            }
        });
        waitFor(4, 300);
        at(590, 100);
        waitFor(15, 300);
        assertEquals(12, GameCanvas.currentMapId);
        frames(6);
        key(-5);
        waitFor(4, 10);
        at(590, 100);
        waitFor(16, 10);
        frames(2);
        tap(320, 180);
        tap(320, 180);
        ScriptTest.opened(15);
        key(-5);
        waitFor(28, 10);
        // creditsY is private. Holding fire for 10 frames must lower it by more than 60.
        int y = ((Integer) field("creditsY")).intValue();
        press(-5);
        frames(10);
        assertTrue(((Integer) field("creditsY")).intValue() < y - 60);
        waitFor(2, 100);
        release(-5);
        // setState(28) shows the credits again, so a tap at (485, 345) can be shown to end them at
        // the menu.
        run(new Runnable() {
            public void run() {
                GameCanvas.setState(28);
            }
        });
        frames(3);
        tap(485, 345);
        assertEquals(2, GameCanvas.screenId);
    }
}
