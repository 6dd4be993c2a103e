package unnamed;

import java.io.DataInputStream;

/**
 * Level scripts. A script is a list of commands, each an opcode byte and big-endian short
 * arguments, run in screen 16 until one opens another screen; that screen comes back to 16 and
 * the script goes on. At its end play resumes.
 * <p>
 * /bin/script.bin: short flag count and that many bytes of flag types (type 2 resets on each map
 * load); short counter count; short description count and that many UTF strings (title, text
 * pairs; counter 0 is the mission shown). /bin/scriptN.bin, map N: the scripts, then the
 * conditions, each as a short block count and for each block a short row count and for each row a
 * byte length and that many bytes; then short text count and for each a UTF dialogue text, a short
 * count and that many shorts of signs. A condition's rows are {type, index, value} tests (type 0 a
 * flag, 1 a counter, 2 a question's answer), all of which must equal their value.
 * <p>
 * Commands: 0 dialogue (style, actor entry, align, portrait action, text), 1 question (q), 2 if
 * (condition, skip: skips that many commands when the condition fails), 3 flag (i, value), 4
 * counter (i, value), 5 the kill tally, 6 pan (x, y, speed in 8.8), 7 move (entry, x, y), 8 event
 * (entry, action or -1, frames), 9 wait for the moves and events in screen (4 or 17), 10 scene
 * (scene, follow entry), 11 map (map, x, y, facing, 1 to go on with this script there), 12 credits.
 */
public class Script {

    /**
     * The running script, or null. start sets it; its end, a map change that does not go on, and
     * credits clear it.
     */
    public static Script current;
    /**
     * Set while update runs commands; leaving screen 16 clears it, which stops the run.
     */
    public static boolean running;
    /**
     * Commands 7 and 8 bump these. stepMoves and stepEvents recount them from the actors.
     */
    public static int eventCount;
    public static int moveCount;
    public static int flags[];
    public static byte flagTypes[];
    public static int counters[];
    public static String descriptions[];
    public static String dialogTexts[];
    public static short dialogSigns[][];
    public static byte eventData[][][];
    public static byte conditionData[][][];
    public boolean finished;
    private byte commands[][];
    private int pc;

    public static void init()
        {
        try {
            DataInputStream is = GameData.open("/bin/script.bin");
            flagTypes = new byte[is.readShort()];
            is.readFully(flagTypes);
            // One flag per flag type, all 0 at first.
            flags = new int[flagTypes.length];
            counters = new int[is.readShort()];
            descriptions = new String[is.readShort()];
            for( int i = 0; i < descriptions.length; i++ ) {
                descriptions[i] = is.readUTF();
            }

            is.close();
        } catch( Exception e ) {
            // After a read error, arrays read so far stay; later ones stay null.
            e.printStackTrace();
        }
    }

    /**
     * A script left from an earlier game ends here; a map change (mode 2) may carry one over.
     */
    public static void loadLevel(int mapId)
        {
        if( GameCanvas.mode != 2 ) {
            current = null;
        }
        try {
            DataInputStream is = GameData.open((new StringBuffer()).append("/bin/script").append(mapId).append(".bin").toString());
            // Scripts and conditions share one layout: each command or test is a row of bytes.
            eventData = readBlocks(is);
            conditionData = readBlocks(is);
            dialogTexts = new String[is.readShort()];
            dialogSigns = new short[dialogTexts.length][];
            for( int i = 0; i < dialogTexts.length; i++ ) {
                dialogTexts[i] = is.readUTF();
                // Each text's signs are read right after it.
                dialogSigns[i] = GameData.readShorts(is, is.readShort());
            }

            is.close();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    private static byte[][][] readBlocks(DataInputStream is) throws Exception
        {
        // Row lengths are a signed byte, so a row holds at most 127 bytes.
        byte blocks[][][] = new byte[is.readShort()][][];
        for( int i = 0; i < blocks.length; i++ ) {
            blocks[i] = new byte[is.readShort()][];
            for( int j = 0; j < blocks[i].length; j++ ) {
                blocks[i][j] = new byte[is.readByte()];
                is.readFully(blocks[i][j]);
            }

        }

        return blocks;
    }

    /**
     * Starts script id of this level in screen 16.
     */
    public static void start(int id)
        {
        // Replaces any running script; pc starts at 0.
        current = new Script();
        // The rows are the level's own arrays, shared and not copied.
        current.commands = eventData[id];
        GameCanvas.setState(16);
    }

    public static void update()
        {
        if( current != null ) {
            // Cleared on every resume. Only command 9 sets it.
            current.finished = false;
        }
        running = true;
        // Runs commands in one call until one ends the run. Flags, counters, pans and moves run
        // straight through.
        while( running ) {
            // Past the last command, or with no script, play resumes in screen 4.
            if( current == null || current.pc >= current.commands.length ) {
                current = null;
                GameCanvas.setState(4);
                return;
            }
            // pc moves past a command before it runs, so the skip of command 2 counts from the
            // command after it.
            current.run(current.commands[current.pc++]);
        }

    }

    private static int arg(byte c[], int i)
        {
        // Argument i is bytes 1 + 2i and 2 + 2i, big-endian and signed: 0xFF 0xFE gives -2.
        return (short) ((c[1 + 2 * i] << 8) | (c[2 + 2 * i] & 0xff));
    }

    private void run(byte c[])
        {
        switch( c[0] ) {
            case 0: {
                GameCanvas.dialogStyle = (short) arg(c, 0);
                GameCanvas.dialogIndex = (short) arg(c, 1);
                GameCanvas.dialogAlign = (short) arg(c, 2);
                GameCanvas.dialogImageId = (short) arg(c, 3);
                GameCanvas.dialogTextIndex = (short) arg(c, 4);
                GameCanvas.setState(15);
                break;
            }
            case 1: {
                // Only the low 8 bits of the index are kept.
                GameCanvas.questionIndex = (byte) arg(c, 0);
                GameCanvas.setState(18);
                break;
            }
            case 2: {
                if( !test(arg(c, 0)) ) {
                    // A negative skip jumps back.
                    pc += arg(c, 1);
                }
                break;
            }
            case 3: {
                flags[arg(c, 0)] = arg(c, 1);
                break;
            }
            case 4: {
                counters[arg(c, 0)] = arg(c, 1);
                break;
            }
            case 5: {
                GameCanvas.killCount = 0;
                GameCanvas.bonusActive = true;
                // Stops the run but keeps the script and pc, so the next update goes on after this
                // command.
                running = false;
                break;
            }
            case 6: {
                // Targets are 8.8 fixed point: x 100 becomes 25600.
                GameCanvas.targetX = arg(c, 0) << 8;
                GameCanvas.targetY = arg(c, 1) << 8;
                GameCanvas.panSpeed = arg(c, 2);
                break;
            }
            case 7: {
                Actor a = getActor(arg(c, 0));
                a.destX = arg(c, 1);
                a.destY = arg(c, 2);
                a.moveTarget = true;
                moveCount++;
                break;
            }
            case 8: {
                Actor a = getActor(arg(c, 0));
                a.eventTimer = arg(c, 2);
                a.eventTarget = true;
                // An action of -1 leaves the actor's current action.
                if( arg(c, 1) >= 0 ) {
                    a.setAction(arg(c, 1), -1, true);
                }
                eventCount++;
                break;
            }
            case 9: {
                // With nothing left to wait for, the script simply goes on.
                if( stepMoves() | stepEvents() ) {
                    // The | does not short-circuit, so both counts are refreshed. The screen in
                    // the argument then takes over.
                    finished = true;
                    GameCanvas.setState(arg(c, 0));
                }
                break;
            }
            case 10: {
                GameCanvas.sceneIndex = arg(c, 0);
                GameCanvas.sceneFrame = -1;
                GameCanvas.followIndex = arg(c, 1);
                GameCanvas.followActor = getActor(arg(c, 1));
                GameCanvas.setState(19);
                break;
            }
            case 11: {
                // With 0 the script ends here. Any other value keeps it current across the new
                // map.
                if( arg(c, 4) == 0 ) {
                    current = null;
                }
                GameCanvas.changeMap(arg(c, 0), arg(c, 1), arg(c, 2), arg(c, 3), arg(c, 4) != 0);
                break;
            }
            case 12: {
                // Credits end the script; any commands after this never run.
                current = null;
                GameCanvas.setState(28);
                break;
            }
        }
    }

    /**
     * Condition -1 always holds.
     */
    public static boolean test(int condition)
        {
        if( condition < 0 ) {
            return true;
        }
        byte tests[][] = conditionData[condition];
        for( int i = 0; i < tests.length; i++ ) {
            byte t[] = tests[i];
            // Any type other than 0 or 1 reads an answer.
            int value = t[0] == 0 ? flags[t[1]] : t[0] == 1 ? counters[t[1]] : GameData.answers[t[1]];
            // Values compare as signed bytes, so a test can only match -128 to 127.
            if( value != t[2] ) {
                return false;
            }
        }

        return true;
    }

    /**
     * The actor of a level entry, made active if it is not; -1 gives none.
     */
    public static Actor getActor(int entry)
        {
        return entry < 0 ? null : GameCanvas.getOrActivateActor(entry);
    }

    /**
     * Counts the actors still moving; true while any is.
     */
    public static boolean stepMoves()
        {
        moveCount = countActors(true);
        return moveCount > 0;
    }

    public static boolean stepEvents()
        {
        eventCount = countActors(false);
        return eventCount > 0;
    }

    private static int countActors(boolean moving)
        {
        int n = 0;
        // Walks the active list from activeHead through nextActorIndex until -1.
        for( int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActorIndex[i] ) {
            if( moving ? GameCanvas.actors[i].moveTarget : GameCanvas.actors[i].eventTarget ) {
                n++;
            }
        }

        return n;
    }

    /**
     * The mission in counter 0, or -1 when there is no such description.
     */
    public static int currentDescription()
        {
        // Descriptions come in title and text pairs, so mission m needs index 2m + 1: six strings
        // allow missions 0 to 2.
        return counters[0] * 2 + 1 < descriptions.length ? counters[0] : -1;
    }
}
