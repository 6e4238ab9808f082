import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound player. Code n plays /n.wav: 20 a discard, 1-4 a chow, kan, pong or win, 11-14 the same
 * in the other voice.
 */
public final class ItemBar {
    public static boolean soundOn = true;
    private Player player;

    public static void toggle() {
        soundOn = !soundOn;
    }

    public final void apply(int code, byte loopCount) {
        if (!soundOn) {
            return;
        }
        try {
            if (player != null) {
                player.close();
            }
            InputStream in = getClass().getResourceAsStream("/" + code + ".wav");
            player = Manager.createPlayer(in, "audio/x-wav");
            player.setLoopCount(loopCount);
            player.start();
        } catch (Exception e) {
            // A phone without sound, or a busy audio line, must not stop the game.
            player = null;
            System.out.println(e.getMessage());
        }
    }
}
