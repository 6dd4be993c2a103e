package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.CMIDlet;

public class MenuTest extends Harness {

    @Test
    public void startShowsLogosMusicQuestionThenMenu() throws Exception
        {
        assertEquals("[0, 22, 2]", startScreens.toString());
        assertFalse(Audio.musicEnabled);
        toMenu();
        assertEquals(0, menuCursor());
        key(-2);
        assertEquals(1, menuCursor());
        key(-1);
        key(-1);
        assertEquals(4, menuCursor());
        key(-2);
        assertEquals(0, menuCursor());
    }

    static int menuCursor() throws Exception
        {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("menuCursor");
        f.setAccessible(true);
        return f.getInt(null);
    }
}
