/**
 * Swaps the first hand for tiles from the end of the wall on a fixed tick schedule, and acts only
 * in mode 1. Each tick advances step; at 10 the static ready flag rises. At 20 rearrange runs,
 * ready drops, the shared current tile becomes the last tile of the rebuilt hand, and the static
 * done flag is set.
 */
public final class ArrangeTask {
    private MahjongBot board;
    public byte step, mode;
    public static boolean ready, done;

    public ArrangeTask(int type, MahjongBot board) {
        this.board = board;
        mode = (byte) type;
    }

    public final void tick() {
        switch (mode) {
            case 1:
                ++step;
                if (step == 10) {
                    ready = true;
                    return;
                }
                if (step == 20) {
                    rearrange();
                    ready = false;
                    MahjongBot.currentTile = board.hands[0][board.hands[0].length - 1];
                    done = true;
                }
                break;
        }
    }

    private void rearrange() {
        // swap the first hand with the tiles at the end of the wall
        byte[] oldHand = new byte[board.hands[0].length];
        System.arraycopy(board.hands[0], 0, oldHand, 0, oldHand.length);
        // wallEnd is the inclusive last index here: a 14-tile hand with wallEnd 135 takes
        // wall[122..135], and the old hand is written back into those same slots.
        System.arraycopy(board.wall, board.wallEnd - oldHand.length + 1, board.hands[0], 0, oldHand.length);
        System.arraycopy(oldHand, 0, board.wall, board.wallEnd - oldHand.length + 1, oldHand.length);

        byte[][] counts = {new byte[9], new byte[9], new byte[9], new byte[7]};
        for (byte i = 0; i < board.hands[0].length; ++i) {
            counts[board.hands[0][i] / 9][board.hands[0][i] % 9]++;
        }
        byte index = 0;
        board.tileCounts[0] = counts;

        // rebuild the hand in sorted order from the counts
        for (byte i = 0; i < board.tileCounts[0].length; ++i) {
            for (byte j = 0; j < board.tileCounts[0][i].length; ++j) {
                if (board.tileCounts[0][i][j] > 0) {
                    for (byte k = 0; k < board.tileCounts[0][i][j]; ++k) {
                        // Writing codes out of the counts leaves the hand in ascending order, so
                        // the current tile set in tick is the hand's highest code.
                        board.hands[0][index] = (byte) (i * 9 + j);
                        ++index;
                    }
                }
            }
        }

        board.wall = ByteSequenceGenerator.shuffleRange(board.wall, board.wallPos, board.wall.length - 1);
    }
}
