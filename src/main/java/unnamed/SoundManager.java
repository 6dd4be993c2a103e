package unnamed;

/**
 * The one sound manager; the players themselves live in Audio and Music.
 */
public class SoundManager {

    private static SoundManager instance;

    /**
     * Made on the first call; later calls give the same object.
     */
    public static SoundManager getInstance()
        {
        if( instance == null ) {
            instance = new SoundManager();
        }
        return instance;
    }
}
