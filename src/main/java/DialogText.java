/*
 * Draws text inside a box that runs from clipTop down to clipTop plus viewHeight, and scrolls by
 * moving y, the text's top. drawText and drawTextWithTabs draw from y downwards, wrap at the box
 * width, skip rows above the box, stop at its bottom and set hasMore. In manual mode scrollUp and
 * scrollDown move y a line at a time. In scroll mode each draw call lifts the text a pixel, and
 * once all of it has passed above the box it is put back below. drawLine draws from a chosen line
 * without wrapping.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogText {
    public Image background;

    public String text;

    public int x, y, width, viewHeight;
    public int lineHeight;
    public int clipTop;
    public static Font font;
    private int charOffset;
    /**
     * True while text remains past the last character handled and false once the end is reached;
     * scrollUp moves only while it is true.
     */
    private boolean hasMore = true;
    /**
     * -1 means manual scrolling through scrollUp and scrollDown; 0, set when scrolling is enabled,
     * makes each draw call lift the text one pixel instead.
     */
    private int scrollMode = -1;

    public int colorR = 0;
    public int colorG = 0;
    public int colorB = 0;

    /**
     * The screen size at the end is not used.
     */
    public DialogText(String message, int posX, int posY, int boxWidth, int boxHeight, boolean enableScroll, short screenWidth, short screenHeight) {
        text = message;
        x = posX;
        clipTop = posY;
        y = posY;
        width = boxWidth;
        viewHeight = boxHeight;
        // If the image fails to load, background stays null, and the draw methods check for that
        // before drawing it.
        try {
            background = Image.createImage("/dialog.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This font is static, so every constructor replaces the one shared with Bubble.
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
        // With scrolling on, the text starts one box height down, just below the visible band, and
        // rises into view.
        if (enableScroll) {
            scrollMode = 0;
            y += viewHeight;
        }
    }

    /**
     * Creates the shared font only if none exists yet, unlike the first constructor, which always
     * replaces it.
     */
    public static void initFont() {
        if (font == null) {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        }
    }

    public DialogText(int posX, int posY, int boxWidth, int boxHeight, boolean enableScroll) {
        x = posX;
        clipTop = posY;
        y = posY;
        width = boxWidth;
        viewHeight = boxHeight;
        initFont();
        lineHeight = font.getHeight();
        if (enableScroll) {
            scrollMode = 0;
            y += viewHeight;
        }
    }

    public final void setColor(int r, int g, int b) {
        colorR = r;
        colorG = g;
        colorB = b;
    }

    public final void clearColor() {
        colorR = 0;
        colorG = 0;
        colorB = 0;
    }

    /**
     * The text must hold at least lineIndex + 1 newlines and, later on, a newline that reaches the
     * box bottom; otherwise charAt throws, because neither loop checks the length.
     */
    public final void drawLine(Graphics g, int lineIndex) {
        int drawX = x;
        int linePos = 0;
        int drawY = y;
        int pos = 0;
        int offset = 0;
        int i = 0;
        short currentLine = 0;
        g.setColor(colorR, colorG, colorB);
        while (true) {
            char c = text.charAt(pos);
            // Counting starts at zero, so lineIndex 0 starts drawing after the first newline and
            // lineIndex 2 after the third.
            if (c == '\n') {
                if (currentLine == lineIndex) {
                    pos++;
                    break;
                } else {
                    currentLine++;
                }
            }
            pos++;
        }
        while (true) {
            char c = text.charAt(pos);
            if (c == '\t') {
                // a tab right-aligns the rest of the line
                offset++;
                // Each pass adds the width of one more character after the tab until the next one
                // is a newline. For tab, A, B, newline, linePos ends as width(A) + width(B), and
                // drawing then starts at x + width - linePos - 1.
                char ch = text.charAt(pos + offset);
                linePos += font.charWidth(ch);
                if (text.charAt(pos + offset + 1) != '\n') {
                    continue;
                }
                pos++;
                c = text.charAt(pos);
                offset = 0;
                int newX = x;
                drawX = newX + width - linePos - 1;
                linePos = 0;
            }
            // Unlike the other draw methods, drawLine never wraps a line at the box width.
            if (c == '\n') {
                drawY += lineHeight;
                drawX = x;
                if (drawY >= clipTop + viewHeight) {
                    return;
                }
            } else {
                g.drawChar(c, drawX, drawY, Graphics.LEFT | Graphics.TOP);
                drawX += font.charWidth(c);
            }
            pos++;
        }
    }

    public final void drawText(Graphics g) {
        int drawX = x;
        int drawY = y;
        int pos = charOffset;
        int textWidth = 0;
        g.setColor(colorR, colorG, colorB);
        while (true) {
            char c = text.charAt(pos);
            if (c == '\f') {
                // a form feed centres the rest of the line
                textWidth = 0;
                int lineWidth = 0;
                int n = 1;
                while (true) {
                    // The sum runs one step behind lineWidth, so each width is added on the pass
                    // after it is measured; by the newline, all of them are in.
                    textWidth += lineWidth;
                    if (text.charAt(pos + n) == '\n') {
                        break;
                    }
                    lineWidth = font.charWidth(text.charAt(pos + n));
                    n++;
                }
                // For a 100-pixel box holding 40 pixels of text, drawing starts at x + 30.
                drawX = x + (width - textWidth) / 2;
                c = text.charAt(pos + 1);
                pos++;
            }
            if (c == '\n') {
                pos++;
                drawX = x;
                drawY += lineHeight;
                // At the end of the text, if its last row already sits above the box, y returns to
                // the box bottom so scrolling text runs again.
                if (pos >= text.length()) {
                    if (drawY + lineHeight < clipTop) {
                        y = clipTop + viewHeight;
                    }
                    hasMore = false;
                    break;
                } else {
                    hasMore = true;
                }
                // A newline still inside the box carries on; one at or below the bottom ends
                // drawing with hasMore true.
                if (drawY < clipTop + viewHeight) {
                    continue;
                }
            } else {
                // The test uses >=, so a character that would end exactly on the right edge moves
                // to the next row.
                if (drawX + font.charWidth(c) >= x + width) {
                    drawX = x;
                    drawY += lineHeight;
                    if (drawY >= clipTop + viewHeight) {
                        break;
                    }
                }
                // Rows above the box are laid out but not drawn, so the layout does not change as
                // y moves.
                if (drawY >= clipTop) {
                    g.drawChar(c, drawX, drawY, Graphics.LEFT | Graphics.TOP);
                }
                drawX += font.charWidth(c);
                pos++;
                if (pos < text.length()) {
                    hasMore = true;
                    continue;
                }
                if (drawY + lineHeight < clipTop) {
                    y = clipTop + viewHeight;
                }
                hasMore = false;
                if (background != null) {
                    g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
            }
            break;
        }
        // In scroll mode every call lifts the text one pixel, so the scroll speed is one pixel per
        // draw.
        if (scrollMode != -1) {
            y--;
        }
        // The background is drawn last, at the screen origin, so it lies over the text.
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Same layout and scrolling as drawText, except that a tab right-aligns the rest of its line
     * where drawText centres after a form feed, and the font is set on the Graphics first.
     */
    public final void drawTextWithTabs(Graphics g) {
        g.setFont(font);
        g.setColor(colorR, colorG, colorB);
        int drawX = x;
        int drawY = y;
        int pos = charOffset;
        int accumulatedWidth = 0;
        int idx = 0;
        while (true) {
            char c = text.charAt(pos);
            if (c == '\t') {
                // a tab right-aligns the rest of the line
                idx++;
                char ch = text.charAt(pos + idx);
                accumulatedWidth += font.charWidth(ch);
                if (text.charAt(pos + idx + 1) != '\n') {
                    continue;
                }
                pos++;
                c = text.charAt(pos);
                idx = 0;
                int newX = x;
                drawX = newX + width - accumulatedWidth - 1;
                accumulatedWidth = 0;
            }
            if (c == '\n') {
                drawY += lineHeight;
                drawX = x;
                pos++;
                if (pos >= text.length()) {
                    if (drawY + lineHeight < clipTop) {
                        y = clipTop + viewHeight;
                    }
                    hasMore = false;
                    break;
                } else {
                    hasMore = true;
                }
                if (drawY < clipTop + viewHeight) {
                    continue;
                }
            } else {
                if (drawX + font.charWidth(c) >= x + width) {
                    drawX = x;
                    drawY += lineHeight;
                    if (drawY >= clipTop + viewHeight) {
                        break;
                    }
                }
                if (drawY >= clipTop) {
                    g.drawChar(c, drawX, drawY, Graphics.LEFT | Graphics.TOP);
                }
                drawX += font.charWidth(c);
                pos++;
                if (pos < text.length()) {
                    hasMore = true;
                    continue;
                }
                if (drawY + lineHeight < clipTop) {
                    y = clipTop + viewHeight;
                }
                hasMore = false;
                if (background != null) {
                    g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
            }
            break;
        }
        if (scrollMode != -1) {
            y--;
        }
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void resetScroll() {
        y = clipTop + viewHeight;
    }

    public final void scrollDown() {
        // Lowers the text a line only in manual mode and only while its top is above the box, so
        // it cannot move past the start.
        if (scrollMode == -1 && y < clipTop) {
            y += lineHeight;
        }
    }

    public final void scrollUp() {
        // Raises the text a line only in manual mode and only while the last draw reported text
        // left below.
        if (scrollMode == -1 && hasMore) {
            y -= lineHeight;
        }
    }
}
