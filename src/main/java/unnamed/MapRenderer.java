package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the tile layers seen through the camera. The tiles under the view are drawn into an
 * off-screen buffer one tile larger than the screen, redrawn only when the camera crosses a tile
 * edge; paint blits it at the camera's offset inside the tile. The tiles of map N are the strip
 * image tilesN, 32 pixels a tile; tile 0 of the upper layers is empty.
 */
public class MapRenderer {

    private static Image buffer;
    private static Image tileset;
    public MapData map;
    /**
     * Starting at -1 makes the first update at a non-negative camera redraw.
     */
    private int originCol = -1;
    private int originRow = -1;

    public MapRenderer(MapData map)
        {
        this.map = map;
    }

    public static void init()
        {
        // One tile larger each way, 392 x 392, so the view stays filled while the camera is part
        // way into a tile.
        buffer = Image.createImage(Layout.screenWidth + MapData.TILE, Layout.screenHeight + MapData.TILE);
    }

    public static void loadLevel(int mapId)
        {
        tileset = Util.loadImage((new StringBuffer()).append("tiles").append(mapId).toString());
    }

    /**
     * reset redraws at the same tile. Without it the buffer keeps the old tiles after they change.
     */
    public void update(int camX, int camY, boolean reset)
        {
        int col = camX / MapData.TILE;
        int row = camY / MapData.TILE;
        if( !reset && col == originCol && row == originRow ) {
            return;
        }
        originCol = col;
        originRow = row;
        Graphics g = buffer.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        // 360 / 32 + 1 = 12 rows and columns cover the screen plus the partial tile. Past the map
        // edge the buffer stays black.
        for( int r = 0; r <= Layout.screenHeight / MapData.TILE && row + r < map.rows; r++ ) {
            for( int c = 0; c <= Layout.screenWidth / MapData.TILE && col + c < map.cols; c++ ) {
                for( int layer = 0; layer < map.tiles.length; layer++ ) {
                    int tile = map.tiles[layer][(row + r) * map.cols + col + c];
                    // Layer 0 always draws, so it paints every cell; upper layers skip tile 0.
                    if( layer == 0 || tile != 0 ) {
                        // Tile n sits at x = n * 32 in the strip; anchor 20 is top-left.
                        g.drawRegion(tileset, tile * MapData.TILE, 0, MapData.TILE, MapData.TILE, 0, c * MapData.TILE, r * MapData.TILE, 20);
                    }
                }

            }

        }

    }

    public void paint(Graphics g, int camX, int camY)
        {
        // The offset runs 0 to -31 each way: camera x 70 gives origin 64, drawn at -6.
        g.drawImage(buffer, originCol * MapData.TILE - camX, originRow * MapData.TILE - camY, 20);
    }
}
