package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The tile map of the current level, in 32-pixel tiles. The map file holds a short map count; for
 * each map a short id, short columns, short rows, a byte layer count and then, layer by layer,
 * columns * rows bytes of tiles, row by row. Tiles 4 and up of layer 0 are solid. cache keeps the
 * file's bytes between loads.
 */
public class MapData {

    public static final int TILE = 32;
    private static MapData instance;
    public static byte cache[];
    public int width;
    public int height;
    public int cols;
    public int rows;
    public byte tiles[][];

    public static MapData getInstance()
        {
        if( instance == null ) {
            instance = new MapData();
        }
        return instance;
    }

    public void load(int mapId, String path)
        {
        try {
            // Only the first load reads the resource. Later loads parse cache, even when path
            // differs.
            if( cache == null ) {
                InputStream in = getClass().getResourceAsStream(path);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads to the end of the stream, since the resource's length is not known
                // beforehand.
                for( int b = in.read(); b >= 0; b = in.read() ) {
                    out.write(b);
                }
                in.close();
                cache = out.toByteArray();
            }
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(cache));
            // Maps are read in file order until the id matches. If none matches, the last map read
            // stays loaded.
            for( int n = is.readShort(); n > 0; n-- ) {
                int id = is.readShort();
                cols = is.readShort();
                rows = is.readShort();
                // One array per layer, cols * rows bytes each: 20 columns by 15 rows gives 300
                // bytes a layer.
                tiles = new byte[is.readByte()][cols * rows];
                for( int i = 0; i < tiles.length; i++ ) {
                    is.readFully(tiles[i]);
                }

                if( id == mapId ) {
                    break;
                }
            }

            width = cols * TILE;
            height = rows * TILE;
        } catch( Exception e ) {
            // After a read failure the fields keep whatever was read before it.
            e.printStackTrace();
        }
    }

    public void release(boolean all)
        {
        tiles = null;
        if( all ) {
            // release(false) keeps the file bytes, so the next load needs no resource read.
            cache = null;
        }
    }

    public void setTile(int layer, int col, int row, int tile)
        {
        // Row-major, as in the file: index is row * cols + col.
        tiles[layer][row * cols + col] = (byte) tile;
    }

    /**
     * Outside the map counts as solid.
     */
    public boolean solid(int x, int y)
        {
        if( x < 0 || y < 0 || x >= width || y >= height ) {
            return true;
        }
        // Pixel to tile: x 70, y 40 is column 2, row 1. Bytes compare signed, so tiles 128 and up
        // read as negative.
        return tiles[0][(y / TILE) * cols + x / TILE] >= 4;
    }
}
