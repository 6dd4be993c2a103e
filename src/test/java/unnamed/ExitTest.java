/*
 * Checks that leaving from the main menu asks first: fire alone goes back to the menu, and -1 then
 * fire ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.CMIDlet;

public class ExitTest extends Harness {

    @Test
    public void exitAsksFirstThenNoGoesBackAndYesEndsTheMidlet() throws Exception
        {
        toMenu();
        key(-1);
        key(-5);
        assertEquals(8, GameCanvas.screenId);
        key(-5);
        assertEquals(2, GameCanvas.screenId);
        key(-1);
        key(-5);
        assertEquals(8, GameCanvas.screenId);
        key(-1);
        press(-5);
        // Polls every 10 ms, for up to a second, until MicroEmulator drops the MIDlet's context.
        for( int i = 0; i < 100 && MIDletBridge.getMIDletContext(CMIDlet.instance) != null; i++ ) {
            Thread.sleep(10);
        }
        assertNull(MIDletBridge.getMIDletContext(CMIDlet.instance));
    }
}
