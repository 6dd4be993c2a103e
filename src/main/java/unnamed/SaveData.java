/*
 * Saves and restores progress in one RMS record. save writes the current map id, the hero's
 * inventory slot 3 as ammo, the score and the two script int arrays into a byte buffer, then puts
 * the buffer into the given record. load reads the same fields back in the same order, so the
 * write order and the read order must always match. read opens the store without creating it, so
 * load fails quietly when nothing has been saved.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The save: one record of an RMS store holding the map id, ammo, score, then the script flags and
 * counters (an int count and that many ints each).
 */
public class SaveData {

    public static int savedAmmo;
    public static int savedScore;

    /**
     * Gives false when the record is absent.
     */
    public static boolean load(String store, int record)
        {
        try {
            DataInputStream is = read(store, record);
            GameCanvas.currentMapId = is.readInt();
            savedAmmo = is.readInt();
            savedScore = is.readInt();
            // readInts fills the existing arrays, so Script.init must have sized them first. A
            // saved count larger than an array throws, and load then gives false. Entries past the
            // saved count keep their old values.
            readInts(is, Script.flags);
            readInts(is, Script.counters);
            return true;
        } catch( Exception e ) {
            return false;
        }
    }

    /**
     * The record's bytes, opened for reading; throws when the store or record is absent.
     */
    static DataInputStream read(String store, int record) throws Exception
        {
        // With false, a missing store throws instead of being created empty.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte data[] = rs.getRecord(record);
        rs.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    private static void readInts(DataInputStream is, int values[]) throws Exception
        {
        int n = is.readInt();
        for( int i = 0; i < n; i++ ) {
            values[i] = is.readInt();
        }

    }

    public static void save(String store, int record)
        {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bytes);
            os.writeInt(GameCanvas.currentMapId);
            os.writeInt(Hero.inventory[3]);
            os.writeInt(GameCanvas.hero.score);
            writeInts(os, Script.flags);
            writeInts(os, Script.counters);
            byte data[] = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(store, true);
            // RMS record ids start at 1. A store with fewer records than record gets the data
            // appended, for example record 1 in an empty store.
            if( rs.getNumRecords() < record ) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(record, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch( Exception e ) {
            e.printStackTrace();
        }
    }

    private static void writeInts(DataOutputStream os, int values[]) throws Exception
        {
        // The length goes first so readInts knows how many ints follow.
        os.writeInt(values.length);
        for( int i = 0; i < values.length; i++ ) {
            os.writeInt(values[i]);
        }

    }

    public static boolean exists()
        {
        try {
            // This checks only the fixed CS_GAME store and counts any record in it.
            RecordStore rs = RecordStore.openRecordStore("CS_GAME", false);
            int n = rs.getNumRecords();
            rs.closeRecordStore();
            return n > 0;
        } catch( Exception e ) {
            return false;
        }
    }
}
