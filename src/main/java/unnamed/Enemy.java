package unnamed;

/**
 * Comes at the hero when within 200 pixels and hurts it on contact, at most every 20 frames. When
 * its HP is gone it scores, counts toward the level's kills, stays dead for this visit of the map
 * and leaves the pool on its next update.
 */
public class Enemy extends Actor {

    private int cooldown;

    public void think()
        {
        // Death is handled on the first think after the HP is gone, not in hurt.
        if( attrs[1] <= 0 ) {
            GameCanvas.hero.score += getProperty(0x4005);
            GameCanvas.bonusLimit++;
            // Flag 2 on the entry makes activate refuse it unless always is set, so the enemy
            // stays dead.
            setEntryValue(entryIndex, (short) 2, flags | 2);
            Actor a = GameCanvas.freeActor(slot);
            if( a != null ) {
                a.onDeactivate();
            }
            return;
        }
        Hero hero = GameCanvas.hero;
        int dx = (hero.posX - posX) >> 8;
        int dy = (hero.posY - posY) >> 8;
        int speed = getProperty(0x4004) << 8;
        // Distance in whole pixels, summed over both axes.
        if( Math.abs(dx) + Math.abs(dy) < 200 ) {
            // Off both axes it moves at full speed on each, so diagonal chases are faster.
            vx = dx > 0 ? speed : dx < 0 ? -speed : 0;
            vy = dy > 0 ? speed : dy < 0 ? -speed : 0;
            // Faces only left or right.
            setDirection(dx < 0 ? 4 : 8);
            setAction(1, -1, false);
        } else {
            vx = 0;
            vy = 0;
            setAction(0, -1, false);
        }
        if( cooldown > 0 ) {
            cooldown--;
        } else if( Util.intersects(getBox(1, tmpRect), hero.getBox(1, heroRect)) ) {
            hero.hurt(attrs[5]);
            cooldown = 20;
        }
    }

    public void hurt(int amount)
        {
        attrs[1] -= amount;
        Effects.add(0, posX >> 8, (posY >> 8) - 16, 0, 0);
    }
}
