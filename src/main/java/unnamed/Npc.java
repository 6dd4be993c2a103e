package unnamed;

/**
 * Stands and animates; fire pressed by the hero next to it runs its script (entry column 4).
 */
public class Npc extends Actor {


    public void think()
        {
        // Needs no running script, a script in column 4 that is not negative, and the two boxes
        // overlapping.
        if( Input.isPressed(16384) && Script.current == null && getProperty(4) >= 0 && Util.intersects(getBox(2, tmpRect), GameCanvas.hero.getBox(1, heroRect)) ) {
            Script.start(getProperty(4));
        }
    }
}
