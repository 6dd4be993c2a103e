package unnamed;

import java.io.DataInputStream;

import javax.microedition.media.Player;

/**
 * The sound data and the player now in use. /bin/s.bin holds a byte count of tracks, then for
 * each an int length and that many bytes of a sound file; the kind given to load says what the
 * files are (4: MIDI).
 */
public class Audio {

    public static boolean musicEnabled;
    public static byte tracks[][];
    public static String contentType;
    static Player player;

    public static void load(String path, byte kind)
        {
        // Any kind other than 4 is treated as WAV.
        contentType = kind == 4 ? "audio/midi" : "audio/x-wav";
        try {
            DataInputStream is = new DataInputStream(Audio.class.getResourceAsStream(path));
            // The count is a signed byte, so at most 127 tracks.
            tracks = new byte[is.readByte()][];
            for( int i = 0; i < tracks.length; i++ ) {
                tracks[i] = new byte[is.readInt()];
                is.readFully(tracks[i]);
            }

            is.close();
        } catch( Exception e ) {
            // After a failed read, entries past the last one read stay null.
            e.printStackTrace();
        }
    }

    public static Player current()
        {
        return player;
    }

    public static void pause(Player p)
        {
        if( p == null ) {
            return;
        }
        try {
            // Any failure to stop is ignored.
            p.stop();
        } catch( Exception e ) {
            return;
        }
    }
}
