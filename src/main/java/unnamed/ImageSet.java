package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A strip of equal frames in one image, made by AnimationLoader.prepare.
 */
public class ImageSet {

    public String name;
    public int frameWidth;
    public int frameHeight;
    public Image image;

    /**
     * Drops only the image; name and frame sizes stay set.
     */
    public void release()
        {
        image = null;
    }
}
