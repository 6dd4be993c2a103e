package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * Fills the save slot of the one save, record 1 of CS_GAME, with its map id as the level, before
 * GameCanvas pads the empty slots.
 */
public class Startup {

    public Startup()
        {
        try {
            RecordStore rs = RecordStore.openRecordStore("CS_GAME", false);
            byte data[] = rs.getRecord(1);
            rs.closeRecordStore();
            GameCanvas.slotLevels[0] = (new DataInputStream(new ByteArrayInputStream(data))).readInt();
            GameCanvas.slotNames[0] = "CS_GAME";
        } catch( Exception e ) {
            return;
        }
    }
}
