/*
 * Plays one scripted hand to check that prop 0, used after the ready declaration, ends the round
 * on seat 0's turn. Every opponent is muted and sixteen wall slots from wallPos are filled with
 * tile 30. One prop 0 is granted through PropShop.counts and confirmed in the shop menu, and the
 * test then waits for screen state 11 with roundEnded set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 19: prop 0, used when ready, makes the player self-draw a winning tile within three draws. */
public class ReadyPropJobTest {
    @Test
    public void job19ReadyPropSelfDrawsWin() {
        Game.table();
        Game.key(Game.RIGHT_SOFT);
        Game.declareReady();
        Object bot = Game.bot();
        Game.key(Game.FIRE);
        // The opponents claim nothing, and the wall ahead holds none of the player's winning tiles.
        for (Object npc : (Object[]) Game.get("MahjongCanvas", "players")) {
            Game.set(npc, "muted", (byte) 20);
        }
        byte[] wall = (byte[]) Game.get(bot, "wall");
        int from = Game.num(bot, "wallPos");
        Arrays.fill(wall, from, from + 16, (byte) 30);

        Game.waitFor(() -> Game.phase() == 15 && Game.num("MahjongBot", "currentPlayer") == 0, 15000);
        Game.key(Game.LEFT_SOFT);
        assertEquals(6, Game.screenState());
        Object shop = Game.get(Game.current(), "menu");
        ((byte[]) Game.get("PropShop", "counts"))[0] = 1;
        Game.waitFor(() -> (Boolean) Game.get(shop, "ready"), 3000);
        Game.key(Game.FIRE, Game.FIRE);
        assertEquals(0, Game.screenState());
        assertTrue((Boolean) Game.get(bot, "timerActive"));
        // Seat 0's discard count is taken right after the prop is used, and at most three more
        // discards are allowed by the end.
        int discarded = Game.discards(0);
        Game.waitFor(() -> Game.screenState() == 11, 30000);
        assertEquals(0, Game.num("MahjongBot", "currentPlayer"));
        assertTrue((Boolean) Game.get(bot, "roundEnded"));
        assertTrue(Game.discards(0) - discarded <= 3);
    }
}
