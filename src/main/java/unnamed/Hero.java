package unnamed;

/**
 * The player, made once and kept in slot 0. The keys held move it; fire attacks with the weapon
 * chosen on the HUD (variant): 0 the blade, 1 the pistol, 2 the rifle, the guns spending ammo
 * from inventory[3]. Action 29 is the weapon change.
 */
public class Hero extends Actor {

    /**
     * Static, so inventory lives outside any one Hero object.
     */
    public static int inventory[] = new int[4];
    public static int lives;
    public static int weaponIds[] = {
        0, 1, 2
    };
    /**
     * range, damage and ammoCost are indexed by variant, which must be 0 to 2.
     */
    private static final int range[] = {
        40, 160, 240
    };
    private static final int damage[] = {
        3, 2, 5
    };
    private static final int ammoCost[] = {
        0, 1, 2
    };
    public int score;
    public int shieldStats[] = new int[4];
    private int cooldown;

    public boolean canRelease()
        {
        return false;
    }

    public void init()
        {
        super.init();
        attrs[19] = 1;
        attrs[15] = 100;
    }

    /**
     * Full HP and shield and no score; a new game also starts with 50 rounds.
     */
    public void reset()
        {
        attrs[1] = attrs[2];
        // The shield refills to the max HP, attrs[2].
        shieldStats[3] = attrs[2];
        score = 0;
        if( GameCanvas.mode == 0 ) {
            inventory[3] = 50;
        }
    }

    public void think()
        {
        // Only the four direction bits.
        int keys = Input.keyState & 15;
        int speed = getProperty(0x4004) << 8;
        vx = (keys & 4) != 0 ? -speed : (keys & 8) != 0 ? speed : 0;
        vy = (keys & 1) != 0 ? -speed : (keys & 2) != 0 ? speed : 0;
        if( keys != 0 ) {
            // The raw key bits become the facing, so a left key mirrors the sprite.
            setDirection(keys);
        }
        // While cooling down the animation is left alone, so the attack plays out.
        if( cooldown > 0 ) {
            cooldown--;
        } else if( Input.isPressed(16384) ) {
            attack();
        } else {
            setAction(keys != 0 ? 1 : 0, -1, false);
        }
    }

    /**
     * Hits the nearest enemy within the weapon's range along the facing, or one whose box meets the
     * hero's; a gun with too little ammo does nothing.
     */
    private void attack()
        {
        // The blade costs 0, so it always attacks.
        if( inventory[3] < ammoCost[variant] ) {
            return;
        }
        inventory[3] -= ammoCost[variant];
        cooldown = 6;
        setAction(2, 1, true);
        // Diagonal keys give both dx and dy. Left wins over right, and up over down.
        int dx = (facing & 4) != 0 ? -1 : (facing & 8) != 0 ? 1 : 0;
        int dy = (facing & 1) != 0 ? -1 : (facing & 2) != 0 ? 1 : 0;
        int x = posX >> 8;
        int y = (posY >> 8) - 16;
        Enemy target = null;
        int best = range[variant];
        getBox(1, heroRect);
        // Walks the active list by nextActorIndex until -1.
        for( int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActorIndex[i] ) {
            Actor a = GameCanvas.actors[i];
            int ex = (a.posX >> 8) - x;
            int ey = (a.posY >> 8) - 16 - y;
            // along is the distance ahead along the facing, and the cross term is the sideways
            // distance. Facing right: along = ex, sideways = |ey|.
            int along = ex * dx + ey * dy;
            // && binds before ||, so an enemy touching the hero is taken at any distance. Its
            // along, possibly 0 or less, becomes best, after which only touching enemies can
            // replace it.
            if( a instanceof Enemy && (along > 0 && along <= best && Math.abs(ex * dy - ey * dx) < 24 || Util.intersects(a.getBox(1, tmpRect), heroRect)) ) {
                target = (Enemy) a;
                best = along;
            }
        }

        if( variant > 0 ) {
            // The shot line reaches best, the full range when nothing was hit.
            Effects.add(1, x, y, x + dx * best, y + dy * best);
        }
        if( target != null ) {
            target.hurt(damage[variant]);
        }
    }

    /**
     * The shield takes the damage first when shield mode is on. At 0 HP a life is lost; with none
     * left the death screen opens.
     */
    public void hurt(int amount)
        {
        // Property 18: shield mode.
        if( getProperty(0x4012) == 1 ) {
            int s = Math.min(shieldStats[3], amount);
            shieldStats[3] -= s;
            amount -= s;
        }
        attrs[1] -= amount;
        Effects.add(0, posX >> 8, (posY >> 8) - 16, 0, 0);
        if( attrs[1] <= 0 ) {
            // Lives drop first, so with 1 life left a hit to 0 HP opens the death screen.
            if( --lives > 0 ) {
                attrs[1] = attrs[2];
            } else {
                attrs[1] = 0;
                GameCanvas.setState(23);
            }
        }
    }
}
