package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Screen metrics and fonts. The logical screen is 360 x 360 from the start, since GameCanvas makes
 * its frame buffer from these values in its static block.
 */
public class Layout {

    public static int screenWidth = 360;
    public static int screenHeight = 360;
    /**
     * These are worked out once when the class loads; changing screenWidth later leaves them as
     * they were.
     */
    public static int centerX = screenWidth >> 1;
    public static int centerY = screenHeight >> 1;
    /**
     * The bottom HUD strip, which the play view leaves out.
     */
    public static int hudHeight = 40;
    public static int viewWidth = screenWidth;
    /**
     * 360 - 40 = 320 pixels of play view above the HUD.
     */
    public static int viewHeight = screenHeight - hudHeight;
    public static int halfViewWidth = screenWidth >> 1;
    /**
     * Half of the whole screen, not of viewHeight: 180 each way.
     */
    public static int halfViewHeight = screenHeight >> 1;
    public static Font fontNormal = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static int lineHeight = fontNormal.getHeight();
    /**
     * The width of a wide CJK glyph, used as the measure of one character.
     */
    public static int charWidth = fontNormal.charWidth('\u4e2d');
    /**
     * A 20-pixel margin on each side leaves 320 pixels for text.
     */
    public static int helpTextWidth = screenWidth - 40;
    public static int aboutTextWidth = screenWidth - 40;
    /**
     * Text colors that text style entries index.
     */
    public static int palette[] = {0xffffff, 0xff4040, 0x40ff40, 0xffff00, 0x40c0ff};
}
