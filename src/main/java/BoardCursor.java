import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cursor for choosing up to three tiles of the player's hand and
 * exchanging them with random tiles from the wall.
 */
public final class BoardCursor {

    public MahjongCanvas game;
    public MahjongBot board;
    /** Current cursor index in the hand array. */
    public int          cursor;
    /** Set by FIRE or the -6 key to start the exchange. */
    public boolean      confirmed;
    /** Indices of selected tiles (up to 3), or -1 for vacant slots. */
    private byte[]      selected;
    /** Number of selected tiles; while the exchange runs, its tick counter. */
    public byte         selectedCount;
    /** Set between tick 10 and tick 15 of the exchange. */
    public boolean      finished;
    /** The exchange sequence is running. */
    public boolean      active;
    /** Set when the exchange has ended or was skipped. */
    public boolean      done;

    public BoardCursor( MahjongCanvas game, MahjongBot board )
    {
        this.game = game;
        this.board = board;
        // start on the last hand slot
        cursor = MahjongCanvas.board.hands[0].length - 1;
        // clear player 1 meld state
        byte i = board.handLen[0];
        // Stops before the last slot, which receives the cursor marker just below.
        while ( i < board.hands[0].length - 1 )
        {
            board.meldTypes[0][i] = 0;
            i = (byte)( i + 1 );
        }
        board.cursorPos = cursor;
        // In meldTypes, -5 marks the cursor slot and 5 marks a selected slot. The drawing loops
        // add this value to the tile's y, so the cursor tile is raised 5 pixels, while a 5 is
        // drawn as a plain block at source offset 34 with no tile face.
        board.meldTypes[0][cursor] = -5;
        selected = new byte[] { -1, -1, -1 };
    }

    /**
     * Renders all hand tiles with selection highlights and the
     * overlays of the exchange phases.
     *
     * @param g  the rendering context
     */
    public void draw(Graphics g) {
        // walk visible melds and hand tiles
        byte idx = 0;
        while (idx < board.handLen[0]) {
            Graphics layer;
            Image tile;
            int left;
            int top;

            switch (board.meldTypes[0][idx]) {
                case 2:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                        RecordStoreHelper.offsets[0][0] + idx * 16,
                        RecordStoreHelper.offsets[0][1], 17, 26, 17, 0);
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                        RecordStoreHelper.offsets[0][0] + idx * 16,
                        RecordStoreHelper.offsets[0][1] - 8, 17, 26, 17, 0);
                    layer = g;
                    tile = game.handTiles[board.hands[0][idx]];
                    left = RecordStoreHelper.offsets[0][0] + idx * 16 + 2;
                    top = RecordStoreHelper.offsets[0][1] + 2 - 8;
                    layer.drawImage(tile, left, top,
                        Graphics.TOP | Graphics.LEFT);
                    break;
                case 5:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                        RecordStoreHelper.offsets[0][0] + idx * 16,
                        RecordStoreHelper.offsets[0][1], 17, 26, 34, 0);
                    break;
                case 6:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                        RecordStoreHelper.offsets[0][0] + idx * 16,
                        RecordStoreHelper.offsets[0][1], 17, 26, 34, 0);
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                        RecordStoreHelper.offsets[0][0] + idx * 16,
                        RecordStoreHelper.offsets[0][1] - 8, 17, 26, 17, 0);
                    layer = g;
                    tile = game.handTiles[board.hands[0][idx]];
                    left = RecordStoreHelper.offsets[0][0] + idx * 16 + 2;
                    top = RecordStoreHelper.offsets[0][1] + 2 - 8;
                    layer.drawImage(tile, left, top,
                        Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                        RecordStoreHelper.offsets[0][0] + idx * 16,
                        RecordStoreHelper.offsets[0][1], 17, 26, 17, 0);
                    layer = g;
                    tile = game.handTiles[board.hands[0][idx]];
                    left = RecordStoreHelper.offsets[0][0] + idx * 16 + 2;
                    top = RecordStoreHelper.offsets[0][1] + 2;
                    layer.drawImage(tile, left, top,
                        Graphics.TOP | Graphics.LEFT);
                    break;
            }
            ++idx;
        }

        // overlay for finished phase
        if (finished) {
            // Between ticks 10 and 15, every loose slot and the drawn slot are drawn blank, hiding
            // the hand while it is rebuilt.
            byte k = board.handLen[0];
            while (k < board.hands[0].length - 1) {
                MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                    RecordStoreHelper.offsets[0][0] + k * 16,
                    RecordStoreHelper.offsets[0][1], 17, 26, 34, 0);
                ++k;
            }
            MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                RecordStoreHelper.offsets[0][0] + (board.hands[0].length - 1) * 16 + 9,
                RecordStoreHelper.offsets[0][1], 17, 26, 34, 0);
            return;
        }

        // overlay for pending meld tiles
        byte j = board.handLen[0];
        // Slots from handLen up to turnCounts form the loose hand. Tiles sit 16 pixels apart in
        // 17-pixel blocks, so neighbours overlap by one pixel.
        while (j < board.turnCounts[0]) {
            switch (board.meldTypes[0][j]) {
                case 5:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                        RecordStoreHelper.offsets[0][0] + j * 16,
                        RecordStoreHelper.offsets[0][1], 17, 26, 34, 0);
                    break;
                default:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                        RecordStoreHelper.offsets[0][0] + j * 16,
                        RecordStoreHelper.offsets[0][1] + board.meldTypes[0][j],
                        17, 26, 0, 0);
                    g.drawImage(game.handTiles[board.hands[0][j]],
                        RecordStoreHelper.offsets[0][0] + j * 16 + 2,
                        RecordStoreHelper.offsets[0][1] + 9 + board.meldTypes[0][j],
                        Graphics.TOP | Graphics.LEFT);
                    break;
            }
            ++j;
        }

        // drawn tile
        if (board.pending[0]) {
            switch (board.meldTypes[0][board.meldTypes[0].length - 1]) {
                case 5:
                    // The drawn tile is set 9 pixels further right than the slot spacing alone
                    // would place it.
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                        RecordStoreHelper.offsets[0][0] + (board.hands[0].length - 1) * 16 + 9,
                        RecordStoreHelper.offsets[0][1], 17, 26, 34, 0);
                    break;
                default:
                    MahjongCanvas.drawClipped(g, MahjongCanvas.blockImage,
                        RecordStoreHelper.offsets[0][0] + (board.hands[0].length - 1) * 16 + 9,
                        RecordStoreHelper.offsets[0][1] + board.meldTypes[0][board.meldTypes[0].length - 1],
                        17, 26, 0, 0);
                    g.drawImage(game.handTiles[board.hands[0][13]],
                        RecordStoreHelper.offsets[0][0] + (board.hands[0].length - 1) * 16 + 9 + 2,
                        RecordStoreHelper.offsets[0][1] + 9 + board.meldTypes[0][board.meldTypes[0].length - 1],
                        Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }
    }

    /**
     * Processes a game action and a raw key code during tile selection.
     *
     * <ul>
     *   <li>game action 2 / 5 (LEFT / RIGHT): move the cursor, skipping
     *       selected tiles</li>
     *   <li>game action 6 (DOWN): select the tile under the cursor</li>
     *   <li>game action 8 (FIRE), or key -6 with a selection: start the
     *       exchange</li>
     *   <li>key -7: skip the exchange</li>
     * </ul>
     *
     * @param action   the game action
     * @param keyCode  the raw key code
     */
    public void handleInput(int action, int keyCode) {
        switch (action) {
            case Canvas.LEFT:
                byte u = board.handLen[0];
                // Clears the old cursor marker, including the one on the last slot, before moving.
                // Moving left past handLen wraps to the last slot.
                while (u < board.meldTypes[0].length) {
                    if (board.meldTypes[0][u] == -5) {
                        board.meldTypes[0][u] = 0;
                    }
                    ++u;
                }
                // The loop ends only on a slot not marked 5. At most 3 slots can be selected, so
                // the loose hand needs at least 4 slots from handLen onward, or this never ends.
                do {
                    --cursor;
                    if (cursor < board.handLen[0]) {
                        cursor = board.hands[0].length - 1;
                    }
                } while (board.meldTypes[0][cursor] == 5);
                board.meldTypes[0][cursor] = -5;
                break;
            case Canvas.RIGHT:
                byte i = board.handLen[0];
                while (i < board.meldTypes[0].length) {
                    if (board.meldTypes[0][i] == -5) {
                        board.meldTypes[0][i] = 0;
                    }
                    ++i;
                }
                do {
                    ++cursor;
                    if (cursor > board.hands[0].length - 1) {
                        cursor = board.handLen[0];
                    }
                } while (board.meldTypes[0][cursor] == 5);
                board.meldTypes[0][cursor] = -5;
                break;
            case Canvas.DOWN:
                // Selection needs a free entry in selected and a tile not already chosen. The 5
                // overwrites the cursor marker, so the cursor stays on a tile that is now drawn
                // blank.
                if (selectedCount < selected.length
                    && board.meldTypes[0][cursor] != 5) {
                    board.meldTypes[0][cursor] = 5;
                    selected[selectedCount] = (byte) cursor;
                    ++selectedCount;
                    break;
                }
                // Returning here means a raw -7 or -6 in the same call is ignored when the tile
                // can't be selected.
                return;
            case Canvas.FIRE:
                // FIRE confirms even with nothing selected; tick then drops that confirmation.
                confirmed = true;
                break;
        }

        switch (keyCode) {
            case -7:
                // Skipping gives back the prop 4 that useBoardProp took, in PropShop.counts[4]. The
                // marker loop stops before the last slot, so that slot keeps its marker.
                ++PropShop.counts[4];
                byte j = board.handLen[0];
                while (j < board.hands[0].length - 1) {
                    board.meldTypes[0][j] = 0;
                    ++j;
                }
                done = true;
                return;
            case -6:
                // Unlike FIRE, the -6 key confirms only when at least one tile is selected.
                if (selectedCount != 0) {
                    confirmed = true;
                }
                return;
        }
    }

    /**
     * Advances the exchange each tick.
     *
     * <p> Once confirmed with tiles selected, the exchange counts ticks:
     * <ul>
     *   <li>5: the selected tiles are swapped with random wall tiles</li>
     *   <li>10: the hand is rebuilt in order from the tile counts</li>
     *   <li>15: the highlights are cleared and the last tile becomes
     *       the current tile</li>
     * </ul></p>
     */
    public void tick() {
        if (!active) {
            if (confirmed) {
                confirmed = false;
                if (selectedCount != 0) {
                    // From here on, selectedCount is the tick counter, while the chosen indices
                    // stay in selected.
                    selectedCount = 0;
                    active = true;
                }
            }
        } else {
            ++selectedCount;

            if (selectedCount == 5) {
                // swap each selected tile with a random wall tile
                for (int i = 0; i < selected.length; ++i) {
                    if (selected[i] == -1) continue;
                    // A tile value v is counted in tileCounts at suit v / 9 and rank v % 9; for
                    // example, 22 goes to [2][4]. The old tile is removed and the new one added,
                    // so the counts keep matching the hand.
                    board.tileCounts[0][board.hands[0][selected[i]] / 9]
                        [board.hands[0][selected[i]] % 9]--;
                    // Picks a slot in wallPos..wallEnd - 1. wallEnd must exceed wallPos, or the
                    // remainder divides by zero; taking the remainder before Math.abs keeps the
                    // offset non-negative.
                    int wallSlot = Math.abs(MahjongBot.random.nextInt()
                        % (board.wallEnd - board.wallPos))
                        + board.wallPos;
                    byte temp = board.hands[0][selected[i]];
                    board.hands[0][selected[i]] = board.wall[wallSlot];
                    board.wall[wallSlot] = temp;
                    board.tileCounts[0][board.hands[0][selected[i]] / 9]
                        [board.hands[0][selected[i]] % 9]++;
                    // Raises each exchanged tile so it shows as a new tile.
                    board.meldTypes[0][selected[i]] = -5;
                }
            }

            if (selectedCount == 10) {
                // rebuild hand from the tile counts
                byte n = board.handLen[0];
                // Writes tiles in suit-then-rank order from handLen onward, each as s * 9 + t. The
                // counts must total exactly the slots from handLen to the end, drawn slot
                // included, or the writes overrun or leave stale slots.
                for (byte s = 0; s < board.tileCounts[0].length; ++s) {
                    for (byte t = 0;
                         t < board.tileCounts[0][s].length; ++t) {
                        if (board.tileCounts[0][s][t] > 0) {
                            for (byte r = 0;
                                 r < board.tileCounts[0][s][t]; ++r) {
                                board.hands[0][n] = (byte) (s * 9 + t);
                                ++n;
                            }
                        }
                    }
                }
                finished = true;
            }

            if (selectedCount == 15) {
                // clear highlights and mark the last tile
                for (byte i = board.handLen[0];
                     i < board.hands[0].length - 1; ++i) {
                    board.meldTypes[0][i] = 0;
                }
                // The last slot becomes the cursor, and its tile becomes the current tile.
                board.meldTypes[0][board.hands[0].length - 1] = -5;
                finished = false;
                MahjongBot.currentTile = board.hands[0][board.hands[0].length - 1];
                // done tells the caller the exchange has ended; active stays set.
                done = true;
            }
        }
    }
}
