/*
 * Plays a MIDI resource as looping background music; the Player is static, so all instances share
 * one and each play closes the last.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Background music: one looping MIDI player at a time. */
public final class MidiPlayer {
    private static Player player;

    public final void play(String path) {
        MidiPlayer.stop();
        try {
            player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            // On failure, closes any half-made player.
            MidiPlayer.stop();
        }
    }

    public static final void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
