package unnamed;

/**
 * Key state as bits: 1 up, 2 down, 4 left, 8 right, 16384 fire, 4096 left soft, 8192 right soft,
 * 32 the '0' key, 64 the '#' key. keyState holds the keys down now; poll, once a frame, takes the
 * keys that went down since the last poll, so a press and release between two frames still counts.
 */
public class Input {

    public static int keyState;
    private static int lastKeys;
    private static int downKeys;
    private static int pressedKeys;

    /**
     * Called with the new keyState after every press or release.
     */
    public static void setKeys(int keys)
        {
        // Only bits that were up at the last call count as new presses, so a held key is never
        // reported twice.
        downKeys |= keys & ~lastKeys;
        lastKeys = keys;
    }

    /**
     * A bit set straight into keyState, without setKeys, also counts as a press.
     */
    public static void poll()
        {
        pressedKeys = downKeys | (keyState & ~lastKeys);
        // Cleared here so each press is reported for one frame only.
        downKeys = 0;
    }

    public static boolean isPressed(int mask)
        {
        return (pressedKeys & mask) != 0;
    }

    public static boolean isHeld(int mask)
        {
        return (keyState & mask) != 0;
    }

    /**
     * Taps reach the game as key presses, so any key that went down counts as a touch.
     */
    public static boolean isTouched()
        {
        return pressedKeys != 0;
    }

    public static void clear()
        {
        // Forgets held and pending keys alike; the next poll reports nothing.
        keyState = 0;
        lastKeys = 0;
        downKeys = 0;
        pressedKeys = 0;
    }

    /**
     * Maps the device codes (UP -1 ... right soft -7), the same codes as 1 to 7 that the touch
     * code sends, and the number keys to key bits.
     */
    public static int mapKey(int keyCode)
        {
        switch( keyCode ) {
            case -1:
            case 1:
            case '2': {
                return 1;
            }
            case -2:
            case 2:
            case '8': {
                return 2;
            }
            case -3:
            case 3:
            case '4': {
                return 4;
            }
            case -4:
            case 4:
            case '6': {
                return 8;
            }
            case -5:
            case 5:
            case '5': {
                return 16384;
            }
            case -6:
            case 6: {
                return 4096;
            }
            case -7:
            case 7: {
                return 8192;
            }
            // The corner keys give two direction bits: '1' is 1|4 (up and left), '3' 1|8, '7' 2|4,
            // '9' 2|8.
            case '1': {
                return 5;
            }
            case '3': {
                return 9;
            }
            case '7': {
                return 6;
            }
            case '9': {
                return 10;
            }
            case '0': {
                return 32;
            }
            case '#': {
                return 64;
            }
        }
        // Any other code maps to no key bit.
        return 0;
    }
}
