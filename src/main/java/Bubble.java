/*
 * Draws a message in a white rounded box with a black border, wrapped to a fixed width. The
 * constructor walks the text once with the same wrap test that paint uses and adds a line height
 * at each wrap. The box height therefore matches the rows paint draws. index, column and rowY are
 * cursor fields shared by both passes.
 */
import javax.microedition.lcdui.Graphics;

public final class Bubble {
    public String text;
    public int x, y, width, height;
    public int lineHeight;
    public short index;
    public int length;
    public char currentChar;
    public short column;
    public int rowY;

    public Bubble(String message, int startX, int startY, int boxWidth) {
        x = startX;
        y = startY;
        width = boxWidth;
        text = message;
        DialogText.initFont();
        lineHeight = DialogText.font.getHeight();
        height = lineHeight;
        length = message.length();
        while (index < length) {
            currentChar = message.charAt(index);
            // A row breaks when the next character plus the 2-pixel left inset would pass the
            // width; a character wider than the box still takes a row of its own.
            if (column + DialogText.font.charWidth(currentChar) + 2 > width) {
                column = 0;
                height += lineHeight;
            }
            column += DialogText.font.charWidth(currentChar);
            index++;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRoundRect(x - 1, y - 1, width + 2, height + 2, 10, 10);
        g.setColor(0);
        g.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 10, 10);
        // The constructor left the cursor at the end of the text, so it is reset before every
        // repaint.
        index = 0;
        rowY = y;
        column = 0;
        while (index < length) {
            currentChar = text.charAt(index);
            if (column + DialogText.font.charWidth(currentChar) + 2 > width) {
                column = 0;
                rowY += lineHeight;
            }
            g.setColor(0);
            g.drawChar(currentChar, x + 2 + column, rowY, Graphics.LEFT | Graphics.TOP);
            column += DialogText.font.charWidth(currentChar);
            index++;
        }
    }
}
