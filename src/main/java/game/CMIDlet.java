package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet: makes the one GameCanvas on the first start and shows it.
 */
public class CMIDlet extends MIDlet {

    public static CMIDlet instance;
    public static GameCanvas canvas;

    protected void startApp()
        {
        if( canvas == null ) {
            instance = this;
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
        {
    }

    public void destroyApp(boolean unconditional)
        {
        notifyDestroyed();
    }
}
