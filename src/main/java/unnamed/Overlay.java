package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The virtual buttons of the two 140-pixel side bands of the 640 x 360 screen, drawn once from
 * GameCanvas.touchRegions and put on the real screen after the frame buffer.
 */
public class Overlay {

    private static final String labels[] = {
        "7", "9", "5", "0", "#", "\u4e0a", "\u4e0b", "\u5de6", "\u53f3", "L", "R"
    };
    private static Image bands[];

    public static void init()
        {
        bands = new Image[2];
        for( int b = 0; b < 2; b++ ) {
            bands[b] = Image.createImage(140, 360);
            Graphics g = bands[b].getGraphics();
            g.setColor(0x202020);
            g.fillRect(0, 0, 140, 360);
            // Shifts the right band by 500 so the regions' screen x land in it: x 520 draws at 20.
            g.translate(-500 * b, 0);
            // Every region is drawn into both bands; each image keeps only what falls inside it.
            for( int i = 0; i < labels.length; i++ ) {
                short r[] = GameCanvas.touchRegions[i];
                g.setColor(0x606060);
                g.drawRoundRect(r[0], r[1], r[2] - 1, r[3] - 1, 12, 12);
                g.setColor(0xc0c0c0);
                // Anchor 17 is top and horizontal center. Lifting by half the font height centers
                // the label.
                g.drawString(labels[i], r[0] + r[2] / 2, r[1] + r[3] / 2 - Layout.fontNormal.getHeight() / 2, 17);
            }

        }

    }

    public static void paint(Graphics g)
        {
        // Opens the whole 640 x 360 screen, since earlier drawing may leave a smaller clip.
        g.setClip(0, 0, 640, 360);
        g.drawImage(bands[0], 0, 0, 20);
        g.drawImage(bands[1], 500, 0, 20);
    }
}
