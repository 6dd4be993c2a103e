package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a viewport and drawn scrolled by scrollY inside it.
 */
public class ScrollText {

    /**
     * Gives the full height of the wrapped text.
     */
    public static int draw(Graphics g, String text, int scrollY, int x, int y, int w, int h, int anchor)
        {
        String lines[] = Util.wrapText(text, Layout.fontNormal, w);
        g.setClip(x, y, w, h);
        g.setFont(Layout.fontNormal);
        g.setColor(0);
        for( int i = 0; i < lines.length; i++ ) {
            // Every line shifts by scrollY, negative moving text up. The clip hides lines outside
            // the box.
            g.drawString(lines[i], x, y + scrollY + i * Layout.lineHeight, anchor);
        }

        g.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
        // The height counts every line, seen or not, so a caller can bound scrollY.
        return lines.length * Layout.lineHeight;
    }
}
