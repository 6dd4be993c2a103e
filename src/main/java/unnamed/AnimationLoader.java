package unnamed;

import java.io.DataInputStream;

/**
 * Reads /bin/animation.bin: short count and that many shorts of the animations every map shares;
 * short map count and for each a short map id, a short count and that many shorts of its
 * animations; short image count and for each a UTF image name, short frame width and short frame
 * height; short animation count and for each short image, short hot spot x, short hot spot y, byte
 * ticks a frame, byte action count, and for each action a byte frame count and that many frame
 * bytes.
 */
public class AnimationLoader {

    public static int[] getSharedAnims(int mapId)
        {
        // mapId is not used here, so every map gets the same shared list.
        return readIds(-1);
    }

    public static int[] getLevelAnims(int mapId)
        {
        return readIds(mapId);
    }

    /**
     * The shared animations for -1, else the animations of the map.
     */
    private static int[] readIds(int mapId)
        {
        try {
            DataInputStream is = GameData.open("/bin/animation.bin");
            short ids[] = GameData.readShorts(is, is.readShort());
            // For -1 the loop does not run. Otherwise each map's list replaces ids, and the loop
            // stops on the first matching id.
            for( int n = is.readShort(); n > 0 && mapId >= 0; n-- ) {
                int id = is.readShort();
                ids = GameData.readShorts(is, is.readShort());
                if( id == mapId ) {
                    break;
                }
            }

            is.close();
            int result[] = new int[ids.length];
            for( int i = 0; i < ids.length; i++ ) {
                result[i] = ids[i];
            }

            return result;
        } catch( Exception e ) {
            e.printStackTrace();
            return new int[0];
        }
    }

    public static void load(int ids[], Animation animations[], ImageSet images[])
        {
        loadFile("/bin/animation.bin", ids, animations, images);
    }

    /**
     * Makes the listed animations that are not loaded yet, and the image sets they draw from.
     */
    public static void loadFile(String path, int ids[], Animation animations[], ImageSet images[])
        {
        try {
            DataInputStream is = GameData.open(path);
            // Skips the id lists to reach the image table. This must follow the layout readIds
            // reads.
            GameData.readShorts(is, is.readShort());
            for( int n = is.readShort(); n > 0; n-- ) {
                is.readShort();
                GameData.readShorts(is, is.readShort());
            }

            String names[] = new String[is.readShort()];
            short sizes[][] = new short[names.length][];
            for( int i = 0; i < names.length; i++ ) {
                names[i] = is.readUTF();
                sizes[i] = GameData.readShorts(is, 2);
            }

            // i is the animation's index both in the file and in animations[].
            for( int i = 0, count = is.readShort(); i < count; i++ ) {
                Animation a = new Animation();
                a.image = is.readShort();
                a.originX = is.readShort();
                a.originY = is.readShort();
                a.ticks = is.readByte();
                a.actions = new byte[is.readByte()][];
                for( int j = 0; j < a.actions.length; j++ ) {
                    a.actions[j] = new byte[is.readByte()];
                    is.readFully(a.actions[j]);
                }

                for( int k = 0; k < ids.length; k++ ) {
                    // Only listed animations are kept, and the null test keeps one already loaded.
                    // An image set is made once and shared by every animation that draws from it.
                    if( ids[k] == i && animations[i] == null ) {
                        animations[i] = a;
                        if( images[a.image] == null ) {
                            images[a.image] = new ImageSet();
                            images[a.image].name = names[a.image];
                            images[a.image].frameWidth = sizes[a.image][0];
                            images[a.image].frameHeight = sizes[a.image][1];
                        }
                    }
                }

            }

            is.close();
        } catch( Exception e ) {
            // After a read failure, what was stored before it stays.
            e.printStackTrace();
        }
    }

    /**
     * Makes the image of every image set that has none.
     */
    public static void prepare(ImageSet images[])
        {
        for( int i = 0; i < images.length; i++ ) {
            if( images[i] != null && images[i].image == null ) {
                // Images are loaded here rather than per animation, so a shared image is loaded
                // once.
                images[i].image = Util.loadImage(images[i].name);
            }
        }

    }
}
