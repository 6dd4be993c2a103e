package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images, random numbers, rectangles, integer trigonometry and text drawing. Rectangles are
 * {x1, y1, x2, y2}; angles are whole degrees, 0 along +x and 90 along +y (down the screen).
 */
public class Util {

    private static final Random random = new Random();

    /**
     * Loads /img/NAME.png from the game's resources, or gives null when it is absent.
     */
    public static Image loadImage(String name)
        {
        try {
            return Image.createImage((new StringBuffer()).append("/img/").append(name).append(".png").toString());
        } catch( Exception e ) {
            return null;
        }
    }

    /**
     * A random int from min up to, not including, max.
     */
    public static int randomInt(int min, int max)
        {
        // max must exceed min, as nextInt needs a positive bound: randomInt(3, 5) gives 3 or 4.
        return min + random.nextInt(max - min);
    }

    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb)
        {
        // A new w * h array each call: a 100 x 50 box is 5000 ints.
        int pixels[] = new int[w * h];
        for( int i = 0; i < pixels.length; i++ ) {
            pixels[i] = argb;
        }

        // processAlpha is true, so the alpha byte blends over what is drawn.
        g.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    public static boolean intersects(short a[], short b[])
        {
        // Edges are inclusive: boxes that share only a border line count as overlapping.
        return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
    }

    public static boolean containsPoint(short rect[], int x, int y)
        {
        // Inclusive on all four edges, as in intersects.
        return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
    }

    public static int angle(int dx, int dy)
        {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        int a = 0;
        // Steps whole degrees until tan(a + 0.5) passes the slope, so it rounds to the nearest
        // degree: dx 10, dy 10 gives 45. (0, 0) gives 0; dx 0 with dy > 0 gives 90.
        while( a < 90 && ax * Math.tan(Math.toRadians(a + 0.5)) < ay ) {
            a++;
        }
        if( dx < 0 ) {
            // Reflects into the other quadrants: dx -10, dy 10 gives 135.
            a = 180 - a;
        }
        if( dy < 0 ) {
            // dx 10, dy -10 gives 315.
            a = 360 - a;
        }
        return a % 360;
    }

    public static int cosScale(int value, int angle)
        {
        // Truncates toward zero: cosScale(100, 45) is 70.
        return (int) (value * Math.cos(Math.toRadians(angle)));
    }

    public static int sinScale(int value, int angle)
        {
        return (int) (value * Math.sin(Math.toRadians(angle)));
    }

    public static int distance(int dx, int dy)
        {
        // Doubles keep the squares from overflowing int. The result truncates: (3, 4) gives 5.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /**
     * Breaks text into lines no wider than width; '\n' also breaks.
     */
    public static String[] wrapText(String text, Font font, int width)
        {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for( int i = 0; i < text.length(); i++ ) {
            char c = text.charAt(i);
            // '\n' ends a line and is dropped; two in a row give an empty line.
            if( c == '\n' ) {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            // i > start keeps at least one character a line, so a character wider than width still
            // moves on.
            if( lineWidth + font.charWidth(c) > width && i > start ) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += font.charWidth(c);
        }

        // Empty text gives one empty line. Text ending in '\n' gets no trailing empty line.
        if( start < text.length() || lines.size() == 0 ) {
            lines.addElement(text.substring(start));
        }
        String result[] = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * An outline of -1 draws the text plain.
     */
    public static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int color, int outline)
        {
        g.setFont(Layout.fontNormal);
        if( outline != -1 ) {
            // The outline goes first at four one-pixel offsets, so the main color sits on top.
            g.setColor(outline);
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * A centered box with the text. lines and rect {_, x, y, w, h} are worked out from the text
     * when null.
     */
    public static void drawMessageBox(Graphics g, String text, String lines[], int rect[], int color, int outline)
        {
        if( lines == null ) {
            lines = wrapText(text, Layout.fontNormal, Layout.helpTextWidth);
        }
        if( rect == null ) {
            int h = lines.length * Layout.lineHeight + 20;
            // Index 0 is unused. The box is inset 20 from each side and centered vertically, with
            // 10 pixels above and below the text.
            rect = new int[] {
                0, 20, (Layout.screenHeight - h) / 2, Layout.screenWidth - 40, h
            };
        }
        Windows.drawPanel(g, rect[1], rect[2], rect[3], rect[4], 0, 0);
        for( int i = 0; i < lines.length; i++ ) {
            // Lines are centered on the screen, not on a given rect's x.
            drawOutlinedString(g, lines[i], Layout.centerX, rect[2] + 10 + i * Layout.lineHeight, 17, color, outline);
        }

    }

    /**
     * Draws the digits of s from a strip of ten equal glyphs, left to right from x, centered on y.
     */
    public static void drawNumber(Graphics g, Image digits, String s, int rect[])
        {
        // Each glyph is a tenth of the strip: a 100-pixel strip gives 10.
        int w = digits.getWidth() / 10;
        int h = digits.getHeight();
        for( int i = 0; i < s.length(); i++ ) {
            int d = s.charAt(i) - '0';
            // Non-digits draw nothing but still take their place.
            if( d >= 0 && d <= 9 ) {
                // rect[1] is the left x and rect[2] the center y.
                g.drawRegion(digits, d * w, 0, w, h, 0, rect[1] + i * w, rect[2] - h / 2, 20);
            }
        }

    }

    /**
     * Draws the lines one under another on GameCanvas.backBuffer.
     */
    public static void drawLines(String lines[], int x, int y, int color, int outline, int anchor)
        {
        for( int i = 0; i < lines.length; i++ ) {
            drawOutlinedString(GameCanvas.backBuffer, lines[i], x, y + i * Layout.lineHeight, anchor, color, outline);
        }

    }

    /**
     * Draws s centered in the box {x, y, w, h}.
     */
    public static void drawStringInBox(Graphics g, String s, int x, int y, int w, int h, int color, int outline)
        {
        // Anchor 17 centers horizontally at the top; the y offset centers one font line in h.
        drawOutlinedString(g, s, x + w / 2, y + (h - Layout.fontNormal.getHeight()) / 2, 17, color, outline);
    }
}
