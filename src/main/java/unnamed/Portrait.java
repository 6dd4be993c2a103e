package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one animation at a point: the dialogue portrait, and each actor's own sprite. style is
 * the action played first. A flip of -1 draws it mirrored about its hot spot. State bit 4 is set
 * once an action with a loop count has played that many times.
 */
public class Portrait {

    public Animation animation;
    public int x;
    public int y;
    public int flip = 1;
    public int action;
    private int frame;
    private int tick;
    private int loops;
    private int state;

    public Portrait(Animation animation, int x, int y, int style)
        {
        this.animation = animation;
        this.x = x;
        this.y = y;
        // A count of -1 plays the starting action for ever.
        setAction(style, -1);
    }

    /**
     * A loop count of -1 plays the action for ever.
     */
    public void setAction(int action, int loops)
        {
        this.action = action;
        this.loops = loops;
        frame = 0;
        tick = 0;
        state = 0;
    }

    public void update()
        {
        // Frames advance once every animation.ticks calls. Without an animation nothing advances.
        if( animation == null || animation.actions == null || ++tick < animation.ticks ) {
            return;
        }
        tick = 0;
        if( ++frame < animation.actions[action].length ) {
            return;
        }
        // When the count runs out, frame steps back to the last frame and bit 4 is set. Bit 4
        // stays until the next setAction. Counts of 0 or -1 wrap to frame 0.
        if( loops > 0 && --loops == 0 ) {
            frame--;
            state |= 4;
        } else {
            frame = 0;
        }
    }

    public void paint(Graphics g)
        {
        draw(g, null);
    }

    /**
     * clip, when given, is {x, y, w, h}.
     */
    public void draw(Graphics g, int clip[])
        {
        if( animation == null || animation.actions == null ) {
            return;
        }
        // Nothing is drawn until the strip image is loaded.
        ImageSet set = GameData.animationImages[animation.image];
        if( set == null || set.image == null ) {
            return;
        }
        if( clip != null ) {
            g.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        int w = set.frameWidth;
        // Mirrored, the hot spot is measured from the right edge: w 40, originX 10 puts the left
        // edge at x - 30.
        int left = flip == -1 ? x - (w - animation.originX) : x - animation.originX;
        // Transform 2 is Sprite.TRANS_MIRROR; anchor 20 is top-left.
        g.drawRegion(set.image, animation.actions[action][frame] * w, 0, w, set.frameHeight, flip == -1 ? 2 : 0, left, y - animation.originY, 20);
        // Restores the full screen clip whether or not one was set.
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    public boolean hasState(int bits)
        {
        return (state & bits) != 0;
    }

    public void release()
        {
        animation = null;
    }
}
