import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated NPC surrounded with speech bubbles displaying random dialogue
 */
public final class RandomDialogNpc {

    /**
     * Draws left in a coma: non-zero suppresses the dialogue bubble and the seat's claims
     */
    public byte    muted;
    /**
     * Sprite frame width
     */
    public byte    frameWidth;
    /**
     * Sprite frame height
     */
    public byte    frameHeight;
    /**
     * NPC id
     */
    public byte    npcId;
    /**
     * NPC type: 1 = right npc, 2 = middle npc, 3 = left npc (mirrored)
     */
    public byte    kind;
    /**
     * X
     */
    public int     posX;
    /**
     * Y
     */
    public int     posY;
    /**
     * Animation state: 0 idle, 2 shows a dialogue bubble;
     * the other states play a short animation and return to 0
     */
    public byte    state;
    /**
     * Dialog position
     */
    private short  dialogX;
    private short  dialogY;
    /**
     * Dialog maximum width
     */
    private static short  dialogWidth = 100;
    private byte   frame;
    /**
     * Counts update calls; the frame advances on every third one.
     */
    private byte   tickCount;
    public Image[] frames;
    /**
     * Counts frame advances within the current non-idle state and is reset only when that state's
     * limit is reached.
     */
    public byte    stepCount;
    private String message;
    private Bubble dialog;
    /**
     * Shared by every instance, so each idle NPC's frame advance counts toward one common timer.
     * As a byte it starts at 0 and, while the limit is still 0, matches it only after wrapping
     * back to 0, which takes 256 idle advances.
     */
    private static byte idleCount;
    /**
     * Zero until the first reset; after that, 20 to 24 idle advances pass between idle animations.
     */
    private static int  idleLimit;

    public RandomDialogNpc( int npcId, int kind )
    {
        this.npcId = ( byte )npcId;
        this.kind = ( byte )kind;
        // Layout must run first because slicing the frames reads frameWidth and frameHeight. Kind
        // must be 1, 2 or 3; any other kind leaves the size at 0 with no image, and slicing then
        // throws.
        initLayout( kind );
        loadFrames( npcId, kind );
    }
    
    /**
     * Initializes the NPC dimensions and positions.
     *
     * @param kind    the NPC character slot (1, 2, or 3)
     * @see #computeStartX(int, int)
     * @see #computeStartY(int, int)
     */
    private void initLayout(int kind) {
        switch (kind) {
            case 1:
            case 3:
                frameWidth = 44;
                frameHeight = 87;
                break;
            case 2:
                frameWidth = 70;
                frameHeight = 75;
                break;
            default:
                frameWidth = 0;
                frameHeight = 0;
                return;
        }
        posX = computeStartX(kind, frameWidth);
        posY = computeStartY(kind, frameHeight);
        // For slot 3, computeDialogX reads the frameWidth field, so the size must be set before
        // this call.
        dialogX = computeDialogX(kind, posX);
        dialogY = computeDialogY(kind, posY);
    }

    /**
     * Computes the horizontal speech bubble position for the given character slot.
     *
     * @param kind      the NPC character slot (1, 2, or 3)
     * @param base      the starting X position of the sprite
     * @return the resolved X offset, or 0 for any unrecognized slot
     */
    private short computeDialogX(int kind, int base) {
        short result;
        switch (kind) {
            case 1:
                // The bubble sits left of the right-hand sprite, with its right edge 10 pixels
                // clear of it.
                result = (short) (base - RandomDialogNpc.dialogWidth - 10);
                break;
            case 2:
                result = (short) base;
                break;
            case 3:
                // Example: -7 + 44 + 10 = 47, so the bubble starts 10 pixels right of the left
                // sprite.
                result = (short) (base + frameWidth + 10);
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Computes the vertical speech bubble position for the given character slot.
     *
     * @param kind      the NPC character slot (1, 2, or 3)
     * @param base      the starting Y position of the sprite
     * @return the resolved Y offset, or 0 for any unrecognized slot
     */
    private short computeDialogY(int kind, int base) {
        short result;
        switch (kind) {
            case 1:
                // Example: posY is 178 - 87 = 91, so the bubble top is at 116.
                result = (short) (base + 25);
                break;
            case 2:
                // Example: posY is 86 - 75 = 11, so the bubble is at 76 and overlaps the sprite's
                // bottom 10 pixels.
                result = (short) (base + frameHeight - 10);
                break;
            case 3:
                result = (short) (base + 25);
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Computes the spawn X position for a slot relative to screen width.
     *
     * @param kind      the NPC character slot (1, 2, or 3)
     * @param frameWidth the sprite frame width
     * @return the resolved spawn X, or 0 for any unrecognized slot
     */
    private static int computeStartX(int kind, int frameWidth) {
        int result;
        switch (kind) {
            case 1:
                // The sprite overhangs the right edge by 7 pixels; slot 3 mirrors this on the left
                // at -7.
                result = RecordStoreHelper.screenWidth - frameWidth + 7;
                break;
            case 2:
                // Centred: on a 176-pixel screen, (176 - 70) / 2 = 53.
                result = (RecordStoreHelper.screenWidth - frameWidth) / 2;
                break;
            case 3:
                result = -7;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Computes the base Y position for a slot, adjusted by frame height.
     *
     * @param kind        the NPC character slot (1, 2, or 3)
     * @param frameHeight the sprite frame height
     * @return the resolved spawn Y, or 0 for any unrecognized slot
     */
    private static int computeStartY(int kind, int frameHeight) {
        int result = 0;
        switch (kind) {
            case 1:
            case 3:
                result = 178;
                break;
            case 2:
                result = 86;
                break;
            default:
                break;
        }
        // The constants are the sprite's bottom edge, so subtracting the height gives its top.
        return result - frameHeight;
    }
    
    /**
     * Loads sprite frames from the proper tileset and slices them into individual frames.
     *
     * @param npcId  the NPC identifier
     * @param kind   the NPC character slot (1, 2, or 3)
     * @see #sliceSpriteFrames(Image, int)
     * @see #getFrameOffset(int)
     */
    private void loadFrames(int npcId, int kind) {
        Image sprite = loadSpriteImage(npcId, kind);
        // 12 frames, one per cell of the 4 by 3 grid cut below.
        frames = new Image[12];
        int offset = getFrameOffset(kind);
        sliceSpriteFrames(sprite, offset);
    }

    /**
     * Loads the raw sprite image for a given NPC and slot.
     *
     * @param npcId  the NPC identifier
     * @param kind   the NPC character slot (1, 2, or 3)
     * @return the loaded sprite image
     */
    private Image loadSpriteImage(int npcId, int kind) {
        Image image = null;
        switch (kind) {
            case 1:
            case 3:
                try {
                    // String concatenation runs left to right, so the id is appended twice as
                    // text: id 4 loads "/npc_44.png", not a sum. On IOException the trace is
                    // printed and null is returned, and slicing that null image then throws.
                    image = Image.createImage("/npc_" + npcId + npcId + ".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                try {
                    image = Image.createImage("/npc_" + npcId + ".png");
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
        }
        return image;
    }

    /**
     * Returns the image flip offset for the specified character slot.
     *
     * <p>Slot 3 uses a horizontal flip (offset 2), while other slots
     * use no flip (offset 0).</p>
     *
     * @param kind  the NPC character slot (1, 2, or 3)
     * @return {@code 0} for no flip, {@code 2} for horizontal flip
     */
    private int getFrameOffset(int kind) {
        int offset = 0;
        switch (kind) {
            case 3:
                // Sprite.TRANS_MIRROR. It is applied to each cut region separately, so frame
                // indices keep their meaning while the NPC faces the other way.
                offset = 2;
                break;
            default:
                break;
        }
        return offset;
    }

    /**
     * Slices a sprite image into a 4x3 grid of individual frame images
     * and stores them in {@link #frames}.
     *
     * <p>The image is divided into cells based on the current
     * {@link #frameWidth} and {@link #frameHeight}. Each cell is
     * extracted using the provided offset and stored in a flat array
     * (row * 3 + column).</p>
     *
     * @param image   the sprite sheet image
     * @param offset  the image flip offset (0 = none, 2 = horizontal flip)
     */
    private void sliceSpriteFrames(Image image, int offset) {
        for (byte row = 0; row < 4; row = (byte) (row + 1)) {
            for (byte col = 0; col < 3; col = (byte) (col + 1)) {
                // The x offset steps across the sheet and the y offset steps down it, so each
                // vertical strip of three frames lands in consecutive indices: strip 0 gives
                // frames 0-2 and strip 3 gives 9-11. These are the groups that update cycles
                // through. The sheet must be at least 4 frame widths by 3 frame heights (176 by
                // 261 for slots 1 and 3), or Image.createImage throws IllegalArgumentException.
                frames[row * 3 + col] = Image.createImage(
                    image, row * frameWidth, col * frameHeight,
                    frameWidth, frameHeight, offset);
            }
        }
    }
    
    /**
     * Draws the NPC sprite and its speech bubble.
     *
     * @see #frames
     * @see #frame
     * @see #posX
     * @see #posY
     * @see #dialog
     */
    public void draw( Graphics g )
    {
        // 0x14 is Graphics.TOP | Graphics.LEFT (16 + 4). frame must stay within 0-11.
        g.drawImage( frames[frame], posX, posY, 0x14 );
        // draw bubble
        if ( dialog != null )
        {
            dialog.paint( g );
        }
    }
    

    /**
     * Changes the NPC state and applies the corresponding dialogue or idle behavior.
     *
     * @param type      the new state identifier
     * @see #lookupMessage(byte, byte)
     */
    public void setState( byte type )
    {
        // Every state change drops the current bubble, so a muted NPC in state 2 shows none.
        dialog = null;
        state = type;
        switch ( state )
        {
            case 0:
                dialog = null;
                System.gc();
                break;
            case 2:
                if ( muted != 0 )
                {
                    return;
                }
                message = lookupMessage(npcId, state);
                dialog = new Bubble(message, dialogX, dialogY,
                    dialogWidth);
                return;
        }
    }

    /**
     * Advances the NPC animation frame and triggers timed state changes.
     *
     * <p>The sprite frame advances on every third call. An idle NPC
     * occasionally switches to state 5; the other states return to
     * idle after a fixed number of steps.</p>
     *
     * @see #setState(byte)
     */
    public void update()
    {
        if ( ++tickCount == 3 )
        {
            tickCount = 0;
            // Each state's range check below snaps an out-of-range frame to the first frame of its
            // strip, so the increment cycles within three frames.
            frame++;
            switch ( state )
            {
                case 0:
                    // Idle always shows frame 1, whatever the increment produced.
                    frame = 1;
                    if ( ++idleCount == idleLimit )
                    {
                        idleCount = 0;
                        // nextInt() % 5 lies in -4..4, so the limit is 20 to 24. Taking the
                        // remainder before Math.abs avoids the Integer.MIN_VALUE case.
                        idleLimit = Math.abs( MahjongBot.random.nextInt() % 5 )
                                + 20;
                        setState( (byte)5 );
                    }
                    break;
                case 5:
                    if ( frame < 0 || frame > 2 )
                    {
                        frame = 0;
                    }
                    // stepCount counts frame advances, so 3 steps last 9 update calls.
                    if ( ++stepCount == 3 )
                    {
                        stepCount = 0;
                        setState( (byte)0 );
                    }
                    break;
                case 2:
                    if ( frame < 6 || frame > 8 )
                    {
                        frame = 6;
                    }
                    // 18 steps keep the bubble up for 54 update calls; then automatic play is
                    // switched on.
                    if ( ++stepCount == 18 )
                    {
                        stepCount = 0;
                        MahjongCanvas.autoPlay = true;
                        setState( (byte)0 );
                        message = null;
                    }
                    break;
                case 1:
                    if ( frame < 3 || frame > 5 )
                    {
                        frame = 3;
                    }
                    if ( ++stepCount == 3 )
                    {
                        stepCount = 0;
                        setState( (byte)0 );
                    }
                    break;
                case 4:
                    if ( frame < 9 || frame > 11 )
                    {
                        frame = 9;
                    }
                    // 27 steps last 81 update calls.
                    if ( ++stepCount == 27 )
                    {
                        stepCount = 0;
                        setState( (byte)0 );
                    }
                    break;
                case 3:
                    if ( frame < 3 || frame > 5 )
                    {
                        frame = 3;
                    }
                    if ( ++stepCount == 27 )
                    {
                        stepCount = 0;
                        setState( (byte)0 );
                    }
                    break;
            }
        }
    }
    
    /**
     * Returns a random dialogue line for the given NPC id.
     *
     * <p>Ids 0-9 each have three lines, one of which is picked at
     * random. Any other id yields {@code null}.</p>
     *
     * @param npcId  the NPC id
     * @return a randomly selected dialogue line for this NPC
     * @see #lookupMessage(byte, byte)
     */
    private static String pickLine( byte npcId )
    {
        String[] lines = new String[3];
        // Taking the remainder first keeps the index within 0..2.
        int index = Math.abs(MahjongBot.random.nextInt() % lines.length);
        switch ( npcId )
        {
            case 0:
                lines[0] = "你在开车吗？也太慢了。";
                lines[1] = "兄台，俺求你快点吧！";
                lines[2] = "你再不出牌我就去唱戏了。";
                break;
            case 1:
                lines[0] = "睡醒了没？";
                lines[1] = "你也忒慢了吧？";
                lines[2] = "我睡觉去了zzz";
                break;
            case 2:
                lines[0] = "兄弟！迟到了!";
                lines[1] = "咦咦，我服你了！";
                lines[2] = "人呢？唱戏去了？";
                break;
            case 3:
                lines[0] = "你的偶像在这儿，咦？人呢？";
                lines[1] = "我还有场戏呢！";
                lines[2] = "唱哪一出啊！";
                break;
            case 4:
                lines[0] = "你的速度也忒慢了！";
                lines[1] = "你比女人还慢啊。";
                lines[2] = "天都黑了！";
                break;
            case 5:
                lines[0] = "快点啊。";
                lines[1] = "就等你了。";
                lines[2] = "你在听戏吗？";
                break;
            case 6:
                lines[0] = "我等到花儿也谢了。";
                lines[1] = "兄弟还在吗？是不是去补妆了？";
                lines[2] = "妹子，麻烦你了。";
                break;
            case 7:
                lines[0] = "你也太慢了，看来我的戏不能传你！";
                lines[1] = "花儿也谢了。";
                lines[2] = "你在上厕所吗？";
                break;
            case 8:
                lines[0] = "我崩溃了。";
                lines[1] = "哦，回来吧，回来呦。";
                lines[2] = "哎，苍天啊！";
                break;
            case 9:
                lines[0] = "99991111";
                lines[1] = "99992222";
                lines[2] = "99993333";
                break;
            default:
                break;
        }
        // An id outside 0-9 leaves the chosen slot null, so null is returned.
        return lines[index];
    }

    /**
     * Only state 2 carries text; every other state yields null.
     */
    private String lookupMessage(byte npcId, byte state) {
        String result;
        switch (state) {
            case 2:
                result = pickLine(npcId);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

}
