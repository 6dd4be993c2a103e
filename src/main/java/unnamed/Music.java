package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import game.CMIDlet;

/**
 * Plays one track of Audio's data at a time, only while music is on. The canvas listens to the
 * player and rewinds it at its end, so tracks loop.
 */
public class Music {

    public static int currentTrack;

    public static void play(int track)
        {
        // With music off nothing plays, and currentTrack keeps its old value.
        if( !Audio.musicEnabled ) {
            return;
        }
        // Closes any playing track first, so only one player exists.
        stop();
        currentTrack = track;
        try {
            Player p = Manager.createPlayer(new ByteArrayInputStream(Audio.tracks[track]), Audio.contentType);
            p.addPlayerListener(CMIDlet.canvas);
            p.start();
            // Kept only once start succeeds. On failure the error is logged and no player remains.
            Audio.player = p;
        } catch( Exception e ) {
            Debug.log((new StringBuffer()).append("music ").append(track).append(": ").append(e).toString());
        }
    }

    public static void stop()
        {
        if( Audio.player != null ) {
            Audio.player.close();
            Audio.player = null;
        }
    }
}
