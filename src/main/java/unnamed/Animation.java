package unnamed;

/**
 * One animation: the image set it draws from, its hot spot (the point drawn at the actor's
 * position), the frames a tick lasts, and for each action the frame indices it plays.
 */
public class Animation {

    public int image;
    public int originX;
    public int originY;
    public int ticks;
    public byte actions[][];

    public void release()
        {
        // Only the frame lists are dropped. The image index and hot spot stay.
        actions = null;
    }
}
