/*
 * Shows a 3 by 3 grid from one sprite sheet and picks three slots whose state is 0, one at a time,
 * in an order from computeOrder. Slot states live in a static array shared by every instance, and
 * paint draws an extra sheet region over a slot only in states 1 and 3. update marks a pick with 3
 * every 16 ticks. Ten ticks after the last pick it clears the marks, saves the states, hands the
 * picks to the owner and sets the owner's state to 12.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NpcGrid {
    private byte cellWidth = 50;
    private byte cellHeight = 75;
    private short srcX = 228;
    private byte offsetX = 14, offsetY = 14;
    private short frameWidth = 178;
    public int originX, originY;
    public static byte[] states;
    private short sheetHeight;
    public byte[] order;
    private byte tick;
    private byte index;
    public Image sheet;
    public byte[] selected;
    public boolean done;
    public MenuCanvas owner;

    public NpcGrid(MenuCanvas owner, boolean loadSaved) {
        System.out.println("npc_State=========" + states);
        if (!loadSaved) {
            // Any pick still marked 3 turns back to 1. Without loading, the static array is
            // reused as it stands.
            if (states != null) {
                for (byte i = 0; i < states.length; ++i) {
                    if (states[i] == 3) {
                        states[i] = 1;
                    }
                }
            }
        } else {
            int[] infoData = RecordStoreHelper.loadIntArray("npcInfo");
            // All states start at 0 when no npcInfo record exists or its element 3 is 0; otherwise
            // the first nine saved npcState values are used.
            if (infoData == null) {
                states = new byte[9];
            } else if (infoData[3] == 0) {
                states = new byte[9];
            } else {
                int[] stateData = RecordStoreHelper.loadIntArray("npcState");
                if (stateData != null) {
                    states = new byte[9];
                    for (byte i = 0; i < states.length; ++i) {
                        states[i] = (byte) stateData[i];
                    }
                } else {
                    states = new byte[9];
                }
            }
        }
        try {
            sheet = Image.createImage("/npcs.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.owner = owner;
        sheetHeight = (short) sheet.getHeight();
        // index counts the picks still to come; it starts at 3 and also sets the size of selected.
        index = 3;
        selected = new byte[index];
        // Centres the 178-pixel frame across the screen and the full sheet height down it.
        originX = (RecordStoreHelper.screenWidth - frameWidth) / 2;
        originY = (RecordStoreHelper.screenHeight - sheetHeight) / 2;
        try {
            order = computeOrder(states, order);
        } catch (Exception e) {
            System.out.println("array222");
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, RecordStoreHelper.screenWidth, RecordStoreHelper.screenHeight);
        MahjongCanvas.drawClipped(g, sheet, originX, originY, frameWidth, sheetHeight, 0, 0);
        for (byte i = 0; i < states.length; ++i) {
            switch (states[i]) {
                // Slot i uses column i % 3 and row i / 3, so its first pair is the origin plus 14
                // + 50 per column and 14 + 75 per row; slot 5 gives the origin plus (114, 89).
                case 3 -> MahjongCanvas.drawClipped(g, sheet,
                        offsetX + originX + i % 3 * cellWidth,
                        offsetY + originY + i / 3 * cellHeight,
                        cellWidth, cellHeight,
                        frameWidth, cellHeight);
                case 1 -> MahjongCanvas.drawClipped(g, sheet,
                        offsetX + originX + i % 3 * cellWidth,
                        offsetY + originY + i / 3 * cellHeight,
                        cellWidth, cellHeight,
                        srcX + i % 3 * cellWidth,
                        i / 3 * cellHeight);
                default -> { }
            }
        }
    }

    public final void update() {
        if (!done) {
            ++tick;
            if (tick == 16) {
                tick = 0;
                // Picks are taken from the end of order: order[2], then order[1], then order[0].
                // With tick starting at 0, they land on ticks 16, 32 and 48, and done is set on
                // tick 64.
                --index;
                if (index < 0) {
                    done = true;
                    return;
                }
                states[order[index]] = 3;
                selected[index] = order[index];
            }
        } else {
            ++tick;
            if (tick == 10) {
                tick = 0;
                // Picked slots go back to state 0 before saving.
                for (byte i = 0; i < states.length; ++i) {
                    if (states[i] == 3) {
                        states[i] = 0;
                    }
                }
                saveStates();
                owner.npcIds = selected;
                owner.state = 12;
                sheet = null;
            }
        }
    }

    private static void saveStates() {
        int[] values = new int[states.length];
        for (byte i = 0; i < states.length; ++i) {
            values[i] = states[i];
        }
        RecordStoreHelper.saveIntArray("npcState", values);
    }

    /**
     * Collects the indices of slots in state 0, passes them to ByteSequenceGenerator.shuffleRange
     * and then applies the fixed swaps; the outIndex argument is replaced, so the value passed in
     * is ignored.
     */
    private static byte[] computeOrder(byte[] states, byte[] outIndex) {
        byte count = 0;
        for (byte i = 0; i < states.length; ++i) {
            if (states[i] == 0) {
                count++;
            }
        }
        outIndex = new byte[count];
        count = 0;
        for (byte i = 0; i < states.length; ++i) {
            if (states[i] == 0) {
                outIndex[count] = i;
                count++;
            }
        }
        byte[] order = ByteSequenceGenerator.shuffleRange(outIndex, 0, outIndex.length - 1);
        // keep slot 5 in the middle of the first three picks and slot 1 first
        if (order[0] == 5) {
            order[0] = order[1];
            order[1] = 5;
        }
        if (order[2] == 5) {
            order[2] = order[1];
            order[1] = 5;
        }
        if (order[1] == 1) {
            order[1] = order[0];
            order[0] = 1;
        }
        return order;
    }
}
