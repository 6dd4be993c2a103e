package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Windows and screen effects. A window opens from its center over four frames and closes the same
 * way; opened tells that no window is still opening. The effects are the fade-in after a map
 * loads (effectIndex 0, counted by effectFrame), the cinema bars, the story image scroll and the
 * mission countdown.
 */
public class Windows {

    /**
     * Fixed row count. When every row is taken, create reuses the last row and replaces its
     * window.
     */
    public static final int MAX = 4;
    /**
     * One row a window: {type, x, y, w, h}; type 0 marks a free row.
     */
    public static int bounds[][] = new int[MAX][5];
    private static int size[] = new int[MAX];
    private static boolean closing[] = new boolean[MAX];
    public static int mainWindow;
    public static int subWindow;
    public static int defaultStyle = 0;
    public static boolean opened = true;
    public static int effectFrame;
    public static int effectIndex = 1;
    public static int tick;
    public static boolean slowMotion;
    private static int cinemaBar;
    private static int cinemaTarget;
    private static int scrollRect[];
    private static int scrollSpeed;
    private static int scrollPos;
    private static byte scrollMode;

    public static int create(int x, int y, int w, int h, int type, int style, int anchor)
        {
        int id = 0;
        // The search stops at MAX - 1, so a full table gives id 3 and overwrites that window
        // instead of failing.
        while( id < MAX - 1 && bounds[id][0] != 0 ) {
            id++;
        }
        bounds[id] = new int[] {
            type, x, y, w, h
        };
        // A reused row may hold the size and closing flag of an earlier window, so both are reset
        // here.
        size[id] = 0;
        closing[id] = false;
        // Stays false until paint has grown every window to size 4.
        opened = false;
        return id;
    }

    public static void close(int id)
        {
        closing[id] = true;
    }

    public static void remove(int id)
        {
        // Only the type is cleared. size and closing stay behind until create reuses the row.
        bounds[id][0] = 0;
    }

    public static void clearAll()
        {
        for( int i = 0; i < MAX; i++ ) {
            remove(i);
        }

        opened = true;
        scrollRect = null;
    }

    public static void reset()
        {
        clearAll();
        cinemaBar = 0;
        cinemaTarget = 0;
        slowMotion = false;
        effectIndex = 1;
    }

    /**
     * Draws the windows, one opening or closing step further each call.
     */
    public static void paint(Graphics g)
        {
        boolean growing = false;
        for( int i = 0; i < MAX; i++ ) {
            int b[] = bounds[i];
            if( b[0] == 0 ) {
                continue;
            }
            if( closing[i] ) {
                // Shrinks one step a paint. From full size it draws at 3, 2 and 1, and the fourth
                // paint frees the row.
                if( --size[i] <= 0 ) {
                    remove(i);
                    continue;
                }
            } else if( size[i] < 4 ) {
                size[i]++;
                growing = true;
            }
            // Example: with w 200 at size 2, the panel is 100 wide and starts (200 - 100) / 2 = 50
            // in from x, so it grows from the center.
            int w = b[3] * size[i] / 4;
            int h = b[4] * size[i] / 4;
            // Type 6 gets the translucent fill (-1). Every other type gets the solid 0x182848.
            drawPanel(g, b[1] + (b[3] - w) / 2, b[2] + (b[4] - h) / 2, w, h, b[0] == 6 ? -1 : 0x182848, defaultStyle);
        }

        // True only when no window grew on this paint. Closing and full-size windows do not hold
        // it back.
        opened = !growing;
    }

    /**
     * The cinema bars and the curtain of the story image scroll.
     */
    public static void paintForeground(Graphics g)
        {
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        g.setColor(0);
        if( cinemaBar > 0 ) {
            g.fillRect(0, 0, Layout.screenWidth, cinemaBar);
            g.fillRect(0, Layout.screenHeight - cinemaBar, Layout.screenWidth, cinemaBar);
        }
        if( scrollRect != null && scrollPos < scrollRect[3] ) {
            scrollPos += scrollSpeed;
            // Clamped at 0 because the speed need not divide the height. With height 100 and speed
            // 30 the cover goes 70, 40, 10, 0.
            int h = Math.max(0, scrollRect[3] - scrollPos);
            // Mode 0 keeps the lower h rows covered, so the area opens from the top. Other modes
            // keep the upper rows covered.
            g.fillRect(scrollRect[0], scrollMode == 0 ? scrollRect[1] + scrollRect[3] - h : scrollRect[1], scrollRect[2], h);
        }
    }

    public static void paintEffects(Graphics g)
        {
        if( effectIndex == 0 ) {
            // Alpha 255 - 32 * frame, so frame 0 is opaque and frame 7 is 31. updateEffects stops
            // at 8, before the alpha goes negative.
            Util.fillAlphaRect(g, 0, 0, Layout.screenWidth, Layout.screenHeight, (255 - effectFrame * 32) << 24);
        }
    }

    public static void updateEffects()
        {
        if( effectIndex == 0 && ++effectFrame >= 8 ) {
            effectIndex = 1;
        }
        if( cinemaBar < cinemaTarget ) {
            // Steps of 5 land exactly on the targets 0 and 40, so the bars stop rather than
            // jitter. Going from 0 to 40 takes 8 updates.
            cinemaBar += 5;
        } else if( cinemaBar > cinemaTarget ) {
            cinemaBar -= 5;
        }
    }

    /**
     * The first frames of the fade-in show no map.
     */
    public static boolean isBlackout()
        {
        return effectIndex == 0 && effectFrame < 2;
    }

    /**
     * A fill of -1 is translucent black. Style 0 adds the image frame.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int fill, int style)
        {
        // The first opening step can round to zero. For example, a height of 3 at size 1 gives 3 /
        // 4 = 0.
        if( w <= 0 || h <= 0 ) {
            return;
        }
        if( fill < 0 ) {
            Util.fillAlphaRect(g, x, y, w, h, 0xa0000000);
        } else {
            g.setColor(fill);
            g.fillRect(x, y, w, h);
        }
        // The frame is drawn only for style 0, and only once the frame images are loaded.
        if( style != 0 || GameCanvas.frameImages == null ) {
            return;
        }
        g.setClip(x, y, w, h);
        // The edge tiles run between the corners, which are c wide.
        int c = GameCanvas.frameImages[0].getWidth();
        for( int i = x + c; i < x + w - c; i += GameCanvas.tEdgeImages[0].getWidth() ) {
            g.drawImage(GameCanvas.tEdgeImages[0], i, y, 20);
            // Anchors are Graphics constants: 20 is TOP|LEFT, 36 is BOTTOM|LEFT, 24 is TOP|RIGHT
            // and 40 is BOTTOM|RIGHT.
            g.drawImage(GameCanvas.tEdgeImages[1], i, y + h, 36);
        }

        for( int i = y + c; i < y + h - c; i += GameCanvas.edgeImages[0].getHeight() ) {
            g.drawImage(GameCanvas.edgeImages[0], x, i, 20);
            g.drawImage(GameCanvas.edgeImages[1], x + w, i, 24);
        }

        g.drawImage(GameCanvas.frameImages[0], x, y, 20);
        g.drawImage(GameCanvas.frameImages[2], x + w, y, 24);
        g.drawImage(GameCanvas.frameImages[1], x, y + h, 36);
        g.drawImage(GameCanvas.frameImages[3], x + w, y + h, 40);
        // The clip was narrowed to the panel above, so it is widened again for later drawing.
        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
    }

    public static int nextTick()
        {
        // Returns the next value without advancing tick.
        return tick + 1;
    }

    /**
     * Mode 0 brings the bars in, mode 3 takes them out.
     */
    public static void setCinemaMode(int mode)
        {
        // Any mode other than 0 takes the bars out.
        cinemaTarget = mode == 0 ? 40 : 0;
    }

    /**
     * Type 2 starts the countdown of value milliseconds; type 1 has none.
     */
    public static void setMission(int type, int value)
        {
        GameCanvas.showingTimer = type == 2;
        GameCanvas.scrollRemaining = value;
        GameCanvas.scrollPaused = false;
    }

    public static void setScrollArea(int x, int y, int w, int h, int speed, boolean loop)
        {
        scrollRect = new int[] {
            x, y, w, h
        };
        scrollSpeed = speed;
    }

    /**
     * Starts the scroll: mode 0 uncovers the area from the top down, other modes from the bottom
     * up.
     */
    public static void setScrollMode(byte mode)
        {
        scrollMode = mode;
        scrollPos = 0;
    }
}
