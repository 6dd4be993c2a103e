package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A thing on the map, made from a level entry (see GameData for the columns) and its entity's
 * class properties. Positions are 8.8 fixed point at the actor's feet. Directions are key bits:
 * 1 up, 2 down, 4 left, 8 right. Actions: 0 stand, 1 walk, 2 attack.
 */
public class Actor {

    /**
     * Shared scratch box that getBox writes into, so it holds only the most recent box asked for.
     */
    public static short tmpRect[] = new short[4];
    /**
     * The hero's box, when an actor tests its own tmpRect against it.
     */
    static short heroRect[] = new short[4];
    public static int spawnCounter;
    private static final byte saveIndices[][] = {
        {
            2, 3, 7, 8, 9
        }, {
            1
        }
    };
    public short typeId;
    /**
     * -1 means no level entry, and getProperty then gives 0 for every column below 0x4000.
     */
    public int entryIndex = -1;
    public int parentIndex = -1;
    public int slot;
    public Portrait sprite;
    public int depth;
    public int flags;
    public int posX;
    public int posY;
    public int facing;
    public int state;
    public short attrs[] = new short[40];
    public int variant;
    /**
     * -1 outside a scene. runScene indexes sceneData with it, so it must be set before a scene
     * runs.
     */
    public int sceneSlot = -1;
    public int sceneStep;
    public boolean moveTarget;
    public boolean eventTarget;
    public int vx;
    public int vy;
    public int destX;
    public int destY;
    public int eventTimer;
    /**
     * -1 matches no real action, so the first setAction always reaches the sprite, even without
     * restart.
     */
    private int action = -1;

    /**
     * Takes the entry's values. An entry with flag 2 is not made unless always is set.
     */
    public boolean activate(int slot, int entry, boolean always)
        {
        this.slot = slot;
        entryIndex = entry;
        // Counted even when the entry is negative or refused below.
        spawnCounter++;
        // With a negative entry only slot is set, and every other field keeps its previous value.
        if( entry < 0 ) {
            return true;
        }
        int o = GameData.entryOffsets[entry];
        flags = GameData.entryData[o + 2];
        if( (flags & 2) != 0 && !always ) {
            return false;
        }
        typeId = GameData.entryData[o];
        variant = GameData.entryData[o + 1];
        state = GameData.entryData[o + 3];
        facing = GameData.entryData[o + 7];
        // Map pixels to 8.8: x 40 becomes 10240.
        posX = GameData.entryData[o + 8] << 8;
        posY = GameData.entryData[o + 9] << 8;
        // depth is the feet's whole-pixel y, the same value move and runMove keep it at.
        depth = GameData.entryData[o + 9];
        int anim = getProperty(0x4001);
        // An existing sprite is kept, so a reused actor does not get the new class's animation.
        if( sprite == null && anim >= 0 && GameData.animations[anim] != null ) {
            sprite = new Portrait(GameData.animations[anim], 0, 0, 0);
        }
        return true;
    }

    /**
     * HP and attack come from the class the first time only, so the hero keeps them across maps.
     */
    public void init()
        {
        // attrs[2] is 0 only before the first init. attrs[1] is current HP, which Hero.reset
        // refills from attrs[2].
        if( attrs[2] == 0 ) {
            attrs[1] = attrs[2] = getProperty(0x4002);
            attrs[5] = getProperty(0x4003);
        }
        applyFacing(facing);
        applyState(state);
    }

    public boolean canRelease()
        {
        return true;
    }

    public void onDeactivate()
        {
        if( sprite != null ) {
            sprite.release();
            sprite = null;
        }
    }

    /**
     * A mask with bit 31 set tests the class flags, otherwise the actor's own.
     */
    public boolean hasFlag(int mask)
        {
        if( mask < 0 ) {
            // Example: mask 0x80000004 tests class flag 4.
            return (getProperty(0x4000) & mask & 0x7fffffff) != 0;
        }
        return (flags & mask) != 0;
    }

    /**
     * Below 0x4000 an entry column; 0x4000 | n the class property n.
     */
    public short getProperty(int n)
        {
        if( n >= 0x4000 ) {
            // 0x4005 reads property 5. The class must list at least n+1 properties or the index is
            // out of bounds.
            return GameData.classProps[typeId][n & 0x3fff];
        }
        // Entries vary in length, so columns are read from the entry's offset: offset 16, column 8
        // reads entryData[24].
        return entryIndex < 0 ? 0 : GameData.entryData[GameData.entryOffsets[entryIndex] + n];
    }

    /**
     * A played-once action goes back to standing when it ends.
     */
    public void animate()
        {
        if( sprite != null ) {
            sprite.update();
            if( sprite.hasState(4) ) {
                setAction(0, -1, true);
            }
        }
    }

    public void paint(Graphics g)
        {
        if( sprite != null ) {
            // From 8.8 map position to screen pixels relative to the view's top left.
            sprite.x = (posX >> 8) - Camera.x;
            sprite.y = (posY >> 8) - Camera.y;
            sprite.paint(g);
        }
    }

    public void think()
        {
    }

    /**
     * Moves by the velocity along each axis where the feet stay off solid tiles.
     */
    public void move()
        {
        // Each axis is tested on its own, so a wall across one axis still lets the actor slide
        // along the other.
        if( vx != 0 && isFree(posX + vx, posY) ) {
            posX += vx;
        }
        if( vy != 0 && isFree(posX, posY + vy) ) {
            posY += vy;
        }
        depth = posY >> 8;
    }

    private boolean isFree(int px, int py)
        {
        MapData map = GameCanvas.mapLayer.map;
        int x = px >> 8;
        // Probes four points, 8 pixels either side and 1 and 7 pixels above the feet. Feet at
        // (100, 50) test x 92 and 108 at y 43 and 49.
        int y = (py >> 8) - 1;
        return !map.solid(x - 8, y - 6) && !map.solid(x + 8, y - 6) && !map.solid(x - 8, y) && !map.solid(x + 8, y);
    }

    /**
     * Steps of the scene's data for this actor, {frame, action, dx, dy}, start at their frame; the
     * actor then moves by dx, dy pixels a frame.
     */
    public void runScene()
        {
        byte steps[] = GameData.sceneData[GameCanvas.sceneIndex][sceneSlot];
        // Every step whose frame has come is applied in one call, and the last of them sets the
        // action and velocity.
        while( sceneStep * 4 < steps.length && steps[sceneStep * 4] <= GameCanvas.sceneFrame ) {
            setAction(steps[sceneStep * 4 + 1], -1, false);
            // Pixels a frame to 8.8.
            vx = steps[sceneStep * 4 + 2] << 8;
            vy = steps[sceneStep * 4 + 3] << 8;
            sceneStep++;
        }

        // Scene motion skips the tile test that move makes.
        posX += vx;
        posY += vy;
        depth = posY >> 8;
    }

    /**
     * Walks two pixels a frame toward (destX, destY); arriving ends the move.
     */
    public void runMove()
        {
        int dx = destX - (posX >> 8);
        int dy = destY - (posY >> 8);
        if( dx == 0 && dy == 0 ) {
            moveTarget = false;
            setAction(0, -1, false);
            return;
        }
        // At most 2 pixels per axis a frame: dx 5 moves 2, dx -1 moves 1 left. Both axes move
        // together, so paths can be diagonal.
        posX += Math.max(-2, Math.min(2, dx)) << 8;
        posY += Math.max(-2, Math.min(2, dy)) << 8;
        depth = posY >> 8;
        setAction(1, -1, false);
    }

    /**
     * Plays the event's action until its frames run out.
     */
    public void runEvent()
        {
        animate();
        // A timer already at 0 or below ends the event after a single frame.
        if( --eventTimer <= 0 ) {
            eventTarget = false;
            setAction(0, -1, true);
        }
    }

    public void focusCamera()
        {
        Camera.targetX = posX >> 8;
        // Aims 16 pixels above the feet.
        Camera.targetY = (posY >> 8) - 16;
    }

    /**
     * Switching an actor off stops it where it is.
     */
    public void setActive(boolean on)
        {
        if( !on ) {
            clearScene();
            setAction(0, -1, true);
        }
    }

    public void clearScene()
        {
        sceneSlot = -1;
        sceneStep = 0;
        vx = 0;
        vy = 0;
    }

    /**
     * loops is how many times the action plays (-1 for ever); without restart, the action already
     * playing goes on.
     */
    public void setAction(int action, int loops, boolean restart)
        {
        // Without restart, asking again for the playing action leaves its animation running where
        // it is.
        if( !restart && action == this.action ) {
            return;
        }
        this.action = action;
        if( sprite != null ) {
            sprite.setAction(action, loops);
        }
    }

    public void playAnimation(int action)
        {
        setAction(action, 1, true);
    }

    /**
     * Type 1 is the frame the actor is drawn in; any other type is that frame grown by 16 pixels,
     * the reach of an attack or a talk.
     */
    public short[] getBox(int type, short rect[])
        {
        // Needs a sprite, so it must not be called on an actor without an animation.
        Animation a = sprite.animation;
        ImageSet set = GameData.animationImages[a.image];
        int grow = type == 1 ? 0 : 16;
        // Example: x 100, hot spot x 16, frame width 32, grow 16 gives x from 68 to 132.
        rect[0] = (short) ((posX >> 8) - a.originX - grow);
        rect[1] = (short) ((posY >> 8) - a.originY - grow);
        rect[2] = (short) (rect[0] + set.frameWidth + 2 * grow);
        rect[3] = (short) (rect[1] + set.frameHeight + 2 * grow);
        return rect;
    }

    public void setPosition(int x, int y)
        {
        posX = x << 8;
        posY = y << 8;
    }

    public void setDirection(int dir)
        {
        facing = dir;
        applyFacing(dir);
    }

    /**
     * A script's facing, 0 up, 1 down, 2 left, 3 right, as direction bits.
     */
    public int directionFor(int arg)
        {
        // Example: 3 (right) gives 8.
        return 1 << arg;
    }

    public void applyFacing(int dir)
        {
        if( sprite != null ) {
            // Only the left bit mirrors the sprite. Up, down and right all draw unflipped.
            sprite.flip = (dir & 4) != 0 ? -1 : 1;
        }
    }

    /**
     * The state is the action the actor stands in.
     */
    public void applyState(int state)
        {
        setAction(state, -1, true);
    }

    /**
     * Kept across map changes: flags, state, facing and position, then HP.
     */
    public byte[][] getSaveIndices()
        {
        return saveIndices;
    }

    public void addFlags(int bits)
        {
        flags |= bits;
    }

    public static void setEntryValue(int entry, short column, int value)
        {
        // The change stays in entryData until the next loadLevel.
        GameData.entryData[GameData.entryOffsets[entry] + column] = (short) value;
    }
}
