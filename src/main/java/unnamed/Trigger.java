package unnamed;

/**
 * A zone, the entry's bounds, that runs its script (entry column 4) once when the hero reaches it
 * while its condition (column 5, -1 for none) holds. groupId (column 6) names the director entry
 * that drives it.
 */
public class Trigger extends Actor {

    private static short zone[] = new short[4];
    public int groupId;

    public void init()
        {
        super.init();
        groupId = getProperty(6);
    }

    public void think()
        {
        // Flag 2 marks a trigger that has fired. Nothing fires while a script runs.
        if( hasFlag(2) || Script.current != null || !Script.test(getProperty(5)) ) {
            return;
        }
        if( Util.intersects(GameCanvas.hero.getBox(1, tmpRect), GameCanvas.copyActorBounds(entryIndex, zone)) ) {
            addFlags(2);
            // Also stores the flags in column 2 of its level entry.
            setEntryValue(entryIndex, (short) 2, flags);
            // Flagged before the script starts, so it cannot fire again next frame.
            Script.start(getProperty(4));
        }
    }
}
