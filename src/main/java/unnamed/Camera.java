package unnamed;

/**
 * The view onto the map. targetX and targetY are the point to center on; x and y are the view's
 * top left, kept inside the map. viewRect is the view in map pixels, for activating actors.
 */
public class Camera {

    public static int x;
    public static int y;
    public static int targetX;
    public static int targetY;
    public static short viewRect[] = new short[4];
    public static boolean shaking;
    public static Actor followTarget;

    /**
     * smooth moves a quarter of the way to the target each call; otherwise the view jumps there.
     */
    public static void update(boolean smooth)
        {
        MapData map = GameCanvas.mapLayer.map;
        // Centers on the target, then clamps inside the map. targetX 50 with a 176-wide view gives
        // -38, clamped to 0. A map narrower than the view also ends at 0.
        int tx = Math.max(0, Math.min(targetX - Layout.viewWidth / 2, map.width - Layout.viewWidth));
        int ty = Math.max(0, Math.min(targetY - Layout.viewHeight / 2, map.height - Layout.viewHeight));
        if( smooth ) {
            // Integer division leaves gaps under 4 pixels unclosed, so the view can stop up to 3
            // pixels short.
            x += (tx - x) / 4;
            y += (ty - y) / 4;
        } else {
            x = tx;
            y = ty;
        }
        if( shaking ) {
            // Shake is added after clamping, so it can push the view past the map edge.
            x += Util.randomInt(-2, 3);
            y += Util.randomInt(-2, 3);
        }
        viewRect[0] = (short) x;
        viewRect[1] = (short) y;
        viewRect[2] = (short) (x + Layout.viewWidth);
        viewRect[3] = (short) (y + Layout.viewHeight);
    }

    public static void moveTo(int cx, int cy)
        {
        targetX = cx;
        targetY = cy;
        update(false);
    }
}
