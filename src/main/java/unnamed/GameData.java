package unnamed;

import java.io.DataInputStream;

/**
 * The game's tables. Files, all big-endian as DataInputStream reads them:
 * <ul>
 * <li>/bin/base.bin: short entity count; for each entity a short class id, a byte property count
 * and that many shorts (its class properties: 0 class flags, 1 animation, 2 HP, 3 attack, 4 speed
 * in pixels a frame, 5 score for a kill, 15 scene camera mode, 18 shield mode); then short
 * animation count and short image count.</li>
 * <li>/bin/strings.bin: short question count; for each a UTF text, a short count and that many
 * shorts of signs ({char, type, arg} triples), a byte option count and that many UTF options.</li>
 * <li>/bin/tables.bin: short portrait animation; byte style count; for each style two shorts,
 * palette index and font size (0 normal, 1 medium, 2 large).</li>
 * <li>/bin/levelN.bin, map N: short entry count; for each entry a byte column count and that many
 * shorts (0 entity, 1 variant, 2 flags, 3 state, 4 script, 5 condition or start state, 6 group,
 * 7 facing, 8 x, 9 y, 10..13 bounds x1 y1 x2 y2, 15 director entry); then short scene count; for
 * each scene a short length in frames, a byte actor count, and for each actor a short entry and a
 * short byte count with that many bytes of steps ({frame, action, dx, dy} a step).</li>
 * </ul>
 */
public class GameData {

    /**
     * Made on first getInstance. The tables themselves are static.
     */
    private static GameData instance;
    public static int flags;
    public static short classIds[];
    public static short classProps[][];
    public static int entryCount;
    public static short entryData[];
    public static int entryOffsets[];
    public static Animation animations[];
    public static ImageSet animationImages[];
    public static int animationCount;
    public static int answers[];
    public static short portraitIndex;
    public static String questionTexts[];
    public static short questionSigns[][];
    public static String questionOptions[][];
    public static short textStyles[][];
    public static int sceneCount;
    public static short sceneLengths[];
    public static short sceneActorCounts[];
    public static short sceneActors[][];
    public static byte sceneData[][][];

    public static GameData getInstance()
        {
        if( instance == null ) {
            instance = new GameData();
        }
        return instance;
    }

    public static DataInputStream open(String path)
        {
        // getResourceAsStream gives null for a missing file, so the first read throws and the
        // caller's catch logs it.
        return new DataInputStream(GameData.class.getResourceAsStream(path));
    }

    /**
     * Throws EOFException if the file ends early.
     */
    public static short[] readShorts(DataInputStream is, int n) throws Exception
        {
        short values[] = new short[n];
        for( int i = 0; i < n; i++ ) {
            values[i] = is.readShort();
        }

        return values;
    }

    public void loadBase()
        {
        try {
            DataInputStream is = open("/bin/base.bin");
            int n = is.readShort();
            classIds = new short[n];
            classProps = new short[n][];
            for( int i = 0; i < n; i++ ) {
                classIds[i] = is.readShort();
                // The property count is a signed byte, so at most 127 properties.
                classProps[i] = readShorts(is, is.readByte());
            }

            // Sized here only. AnimationLoader fills them later.
            animationCount = is.readShort();
            animations = new Animation[animationCount];
            animationImages = new ImageSet[is.readShort()];
            is.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public void loadStrings()
        {
        try {
            DataInputStream is = open("/bin/strings.bin");
            int n = is.readShort();
            questionTexts = new String[n];
            questionSigns = new short[n][];
            questionOptions = new String[n][];
            // One answer per question, all starting at 0.
            answers = new int[n];
            for( int i = 0; i < n; i++ ) {
                questionTexts[i] = is.readUTF();
                questionSigns[i] = readShorts(is, is.readShort());
                // The option count is a signed byte.
                questionOptions[i] = new String[is.readByte()];
                for( int j = 0; j < questionOptions[i].length; j++ ) {
                    questionOptions[i][j] = is.readUTF();
                }

            }

            is.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public void loadTables()
        {
        try {
            DataInputStream is = open("/bin/tables.bin");
            portraitIndex = is.readShort();
            textStyles = new short[is.readByte()][];
            for( int i = 0; i < textStyles.length; i++ ) {
                textStyles[i] = readShorts(is, 2);
            }

            is.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    public void loadLevel(int mapId)
        {
        try {
            DataInputStream is = open((new StringBuffer()).append("/bin/level").append(mapId).append(".bin").toString());
            entryCount = is.readShort();
            entryOffsets = new int[entryCount];
            short entries[][] = new short[entryCount][];
            int total = 0;
            // Entries are packed end to end: lengths 16 and 10 give offsets 0 and 16 and a total
            // of 26.
            for( int i = 0; i < entryCount; i++ ) {
                entries[i] = readShorts(is, is.readByte());
                entryOffsets[i] = total;
                total += entries[i].length;
            }

            entryData = new short[total];
            for( int i = 0; i < entryCount; i++ ) {
                System.arraycopy(entries[i], 0, entryData, entryOffsets[i], entries[i].length);
            }

            // Made fresh for each level, one per entry.
            GameCanvas.actorRefs = new short[entryCount];
            GameCanvas.actorMasks = new long[entryCount];
            sceneCount = is.readShort();
            sceneLengths = new short[sceneCount];
            sceneActorCounts = new short[sceneCount];
            sceneActors = new short[sceneCount][];
            sceneData = new byte[sceneCount][][];
            for( int i = 0; i < sceneCount; i++ ) {
                sceneLengths[i] = is.readShort();
                // The actor count is read as a signed byte.
                sceneActorCounts[i] = is.readByte();
                sceneActors[i] = new short[sceneActorCounts[i]];
                sceneData[i] = new byte[sceneActorCounts[i]][];
                for( int j = 0; j < sceneActorCounts[i]; j++ ) {
                    sceneActors[i][j] = is.readShort();
                    // A byte count, 4 bytes a step.
                    sceneData[i][j] = new byte[is.readShort()];
                    is.readFully(sceneData[i][j]);
                }

            }

            is.close();
        } catch( Exception e ) {
            // A failed read leaves the level partly loaded.
            e.printStackTrace();
        }
    }
}
