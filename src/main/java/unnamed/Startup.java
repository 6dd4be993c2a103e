package unnamed;

/**
 * Fills the save slot of the one save, record 1 of CS_GAME, with its map id as the level, before
 * GameCanvas pads the empty slots.
 */
public class Startup {

    public Startup()
        {
        try {
            // Reads only the first int, the saved map id. A missing store leaves slot 0 as it was.
            GameCanvas.slotLevels[0] = SaveData.read("CS_GAME", 1).readInt();
            GameCanvas.slotNames[0] = "CS_GAME";
        } catch( Exception e ) {
            return;
        }
    }
}
