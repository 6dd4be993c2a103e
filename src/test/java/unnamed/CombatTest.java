/*
 * Drives fights on map 0 through the harness. The hero is placed beside the actor in slot 3, and
 * fire is pressed in 4-frame steps until the slot empties. The tests then check score, ammo,
 * health, lives and the death screen. set changes game state on the event thread and lets one
 * frame use the change before the next check.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest extends Harness {

    /**
     * Waits one frame after r so the next assertion sees a frame built with the change.
     */
    static void set(final Runnable r) throws Exception
        {
        run(r);
        frames(1);
    }

    @Test
    public void fireKillsAnEnemyScoresCountsAndGunsSpendAmmo() throws Exception
        {
        newGame();
        Hero hero = GameCanvas.hero;
        at(470, 520);
        // The hero gets a single frame of -4 before the 30-frame wait. actorRefs[3] >= 0 means
        // slot 3 holds an actor, as its use as an index into actors shows.
        hold(-4, 1);
        frames(30);
        assertTrue(GameCanvas.actorRefs[3] >= 0);
        int score = hero.score;
        // Fires up to 20 shots, 4 frames apart, and stops once the slot empties, so one kill must
        // add exactly 50 to the score.
        for( int i = 0; i < 20 && GameCanvas.actorRefs[3] >= 0; i++ ) {
            key(-5);
            frames(4);
        }
        assertTrue(GameCanvas.actorRefs[3] < 0);
        assertEquals(score + 50, hero.score);
        assertEquals(1, GameCanvas.bonusLimit);
        assertEquals(50, Hero.inventory[3]);
        // A tap at x 247 (142 + 70 + 30 + 5) near the bottom selects weapon 1, and each shot then
        // spends one inventory[3], from 50 to 49.
        tap(142 + 70 + 30 + 5, 341);
        key(-5);
        assertEquals(49, Hero.inventory[3]);
        set(new Runnable() {
            public void run() {
                Hero.inventory[3] = 0;
            }
        });
        // With inventory[3] at 0, firing must add nothing to Effects.list.
        int effects = Effects.list.size();
        frames(10);
        key(-5);
        assertEquals(0, Hero.inventory[3]);
        assertTrue(Effects.list.size() <= effects);
    }

    @Test
    public void fireHitsAnEnemyStandingOnTheHero() throws Exception
        {
        newGame();
        Hero hero = GameCanvas.hero;
        at(440, 540);
        Actor enemy = null;
        // Waits up to 100 frames until the enemy's raw fixed-point position equals the hero's,
        // fraction bits included.
        for( int i = 0; i < 100 && (enemy == null || enemy.posX != hero.posX || enemy.posY != hero.posY); i++ ) {
            frames(1);
            enemy = GameCanvas.actorRefs[3] >= 0 ? GameCanvas.actors[GameCanvas.actorRefs[3]] : null;
        }
        assertEquals(hero.posX, enemy.posX);
        assertEquals(hero.posY, enemy.posY);
        int score = hero.score;
        for( int i = 0; i < 4 && GameCanvas.actorRefs[3] >= 0; i++ ) {
            key(-5);
            frames(4);
        }
        assertTrue(GameCanvas.actorRefs[3] < 0);
        assertEquals(score + 50, hero.score);
    }

    @Test
    public void enemiesHurtTheHeroTheDangerSignFlashesAndALifeIsLost() throws Exception
        {
        newGame();
        final Hero hero = GameCanvas.hero;
        assertTrue(pixel(10, 50) != 0xff0000);
        at(480, 520);
        // attrs[1] starts at 100, and the loop ends at the first frame it drops.
        for( int i = 0; i < 100 && hero.attrs[1] == 100; i++ ) {
            frames(1);
        }
        assertTrue(hero.attrs[1] < 100);
        set(new Runnable() {
            public void run() {
                hero.attrs[1] = 20;
            }
        });
        frames(2);
        assertEquals(0xff0000, pixel(10, 50));
        set(new Runnable() {
            public void run() {
                hero.attrs[1] = 1;
            }
        });
        // At health 1 the next hit costs a life: lives go from 5 to 4 and health refills to 100.
        for( int i = 0; i < 100 && Hero.lives == 5; i++ ) {
            frames(1);
        }
        assertEquals(4, Hero.lives);
        assertEquals(100, hero.attrs[1]);
        set(new Runnable() {
            public void run() {
                // With property 18 set, a hit takes shieldStats[3] from 100 to 90 and leaves
                // health at 100. classProps is static and shared by every test in this class, so
                // it is set back to 0 at the end.
                GameData.classProps[hero.typeId][18] = 1;
            }
        });
        for( int i = 0; i < 100 && hero.shieldStats[3] == 100; i++ ) {
            frames(1);
        }
        assertEquals(90, hero.shieldStats[3]);
        assertEquals(100, hero.attrs[1]);
        GameData.classProps[hero.typeId][18] = 0;
    }

    static void dieOnMap0() throws Exception
        {
        at(480, 520);
        set(new Runnable() {
            public void run() {
                Hero.lives = 1;
                GameCanvas.hero.attrs[1] = 1;
            }
        });
        waitFor(23, 150);
    }

    @Test
    public void withNoLivesLeftTheDeathScreenRetriesOrQuits() throws Exception
        {
        newGame();
        dieOnMap0();
        assertTrue(GameCanvas.deathTimer > 0);
        frames(35);
        // The countdown reaches 0 within 35 frames, and -6 then retries map 0 with full health and
        // five lives. The second time, a tap at (150, 355) ends the countdown at once and -7 quits
        // to menu screen 2.
        assertEquals(0, GameCanvas.deathTimer);
        key(-6);
        waitFor(4, 300);
        assertEquals(0, GameCanvas.currentMapId);
        assertEquals(100, GameCanvas.hero.attrs[1]);
        assertEquals(5, Hero.lives);
        dieOnMap0();
        tap(150, 355);
        assertEquals(0, GameCanvas.deathTimer);
        key(-7);
        assertEquals(2, GameCanvas.screenId);
    }

    @Test
    public void theTimedMapCountsDownToTheDeathScreen() throws Exception
        {
        newGame();
        set(new Runnable() {
            public void run() {
                GameCanvas.changeMap(12, 96, 560, 3, false);
            }
        });
        waitFor(4, 300);
        assertEquals(12, GameCanvas.currentMapId);
        assertTrue(GameCanvas.showingTimer);
        int left = GameCanvas.scrollRemaining;
        frames(5);
        // Four 70 ms steps (280) over five frames leaves one frame of slack, so 300 left runs out
        // well inside the 20-frame wait.
        assertTrue(GameCanvas.scrollRemaining <= left - 4 * 70);
        set(new Runnable() {
            public void run() {
                GameCanvas.scrollRemaining = 300;
            }
        });
        waitFor(23, 20);
    }
}
