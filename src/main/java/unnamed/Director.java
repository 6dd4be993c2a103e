package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drives the class 52 and 201 triggers of its group, which the actor update skips: each frame it
 * lets each member check the hero, and it draws them.
 */
public class Director extends Actor {

    public int startState;
    /**
     * Holds at most 16 members, and a 17th addMember overflows the array.
     */
    private int members[] = new int[16];
    private int memberCount;

    public void load(int entry)
        {
        // always is true, so an entry with flag 2 still loads.
        activate(-1, entry, true);
    }

    public void reset()
        {
        state = startState;
        applyState(state);
    }

    public void clear()
        {
        // Only the count is reset; the old slots are overwritten by later addMember calls.
        memberCount = 0;
    }

    public void addMember(int slot)
        {
        members[memberCount++] = slot;
    }

    public void update()
        {
        for( int i = 0; i < memberCount; i++ ) {
            GameCanvas.actors[members[i]].think();
        }

    }

    public void paint(Graphics g)
        {
        for( int i = 0; i < memberCount; i++ ) {
            GameCanvas.actors[members[i]].paint(g);
        }

    }
}
