/*
 * Full-screen canvas that shows a title and a block of text. setText breaks the text into lines
 * that fit the screen width and stores them in an array that growLines enlarges in steps of five.
 * paint draws from topLine down to the bottom bar area and records visibleEnd, which keyPressed
 * reads to decide whether DOWN may scroll further. Softkey presses go straight to the command
 * listener. The background image is loaded in showNotify and dropped in hideNotify.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Scrollable multi-line text display with optional header, background, left/right softkey
// commands, and up/down navigation arrows.
public class TextScreen extends Canvas
{
    /**
     * Shown when lineCount is 0, as before any setText.
     */
    String noDataText = "No Data ";
    String title;
    String[] lines;
    int lineCount;
    int topLine;         // first visible line index for scrolling
    /**
     * Copy of lineCount taken at the end of setText; keyPressed compares it with visibleEnd.
     */
    int wrappedLineCount;
    int visibleEnd;      // index past the last visible line

    int width;
    int height;
    /**
     * Font height plus lineSpacing (6), the step between drawn lines.
     */
    int lineHeight;

    int lineSpacing;
    int[] bgColor;
    int[] textColor;

    Font font;

    Command leftCommand;
    Command rightCommand;

    CommandListener commandListener;

    Image background;
    BrainBoost app;

    int screenHeight;
    int screenWidth;
    int rowHeight;
    int fontHeight;

    Image upArrow;
    Image downArrow;

    public TextScreen(BrainBoost newApp, String newTitle, Image newBackground)
    {
        lines = new String[5];
        lineCount = 0;

        lineSpacing = 6;
        bgColor = new int[]{255, 255, 255};
        textColor = new int[]{0, 0, 0};
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        screenHeight = 240;
        screenWidth = 320;
        rowHeight = screenHeight / 21;
        fontHeight = font.getHeight();

        setFullScreenMode(true);
        app = newApp;
        title = newTitle;
        // Width and height are read once, after setFullScreenMode, and setText and paint use them.
        width = getWidth();
        height = getHeight();
        lineHeight = font.getHeight() + lineSpacing;

        try
        {
            if (upArrow == null)
            {
                upArrow = Image.createImage("/mupArrow.png");
            }
            if (downArrow == null)
            {
                downArrow = Image.createImage("/mdownArrow.png");
            }
        }
        catch (IOException ex)
        {
        }
    }

    public void setTitle(String t)
    {
        title = t;
    }

    /**
     * Called on each show; a failed load leaves background null, and paint then fills with
     * bgColor.
     */
    public void loadBackground()
    {
        try
        {
            background = Image.createImage("/form.jpg");
        }
        catch (Exception e)
        {
        }
    }

    public void hideNotify()
    {
        background = null;
    }

    public void paint(Graphics g)
    {
        try
        {
            app.beforePaint();
            int yPos = 3;

            // Draw background - solid color if no image, otherwise image
            g.setColor(87, 36, 22);
            if (background == null)
            {
                g.setColor(bgColor[0], bgColor[1], bgColor[2]);
                g.fillRect(0, 0, width, height);
            }
            else
            {
                g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            if (title != null)
            {
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                int titleX = (width - (title.length() * 12)) / 2;
                app.drawText(g, title, titleX + 1, 3);
                // Text starts below the title at font height + 3 + 2, plus the 6 added next.
                yPos = font.getHeight() + lineSpacing / 2 + 2;
            }

            g.setFont(font);
            yPos += 6;

            if (lineCount == 0)
            {
                g.setColor(textColor[0], textColor[1], textColor[2]);
                // Centred assuming 10 pixels per character; the 8-character text gives x = (width
                // - 80) / 2.
                int noDataX = (width - (noDataText.length() * 10)) / 2;
                g.drawString(noDataText, noDataX, yPos + lineSpacing / 2, Graphics.TOP | Graphics.LEFT);
            }
            else if (lineCount == 1)
            {
                int singleX = (width - (lines[0].length() * 10)) / 2;
                // A single line is centred at height / 2 rather than placed in list position, and
                // visibleEnd is not updated in this branch.
                app.drawText(g, lines[0], singleX, height / 2);
            }
            else
            {
                // Draw visible lines
                int i;
                for (i = topLine; i < lineCount; i++)
                {
                    // Stops before a line would come within 21 px of the bottom, keeping the
                    // softkey labels clear.
                    if (yPos + lineHeight >= height - 21)
                    {
                        break;
                    }
                    g.drawString(lines[i], 10, yPos, Graphics.TOP | Graphics.LEFT);
                    yPos += lineHeight;
                }
                // Index just past the last drawn line; it equals lineCount when every line fits.
                visibleEnd = i;
            }

            // Draw bottom bar
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            if (leftCommand != null)
            {
                app.drawSoftkey(g, app.softkeyFont, 1, screenHeight - 13, leftCommand.getLabel());
            }
            if (rightCommand != null)
            {
                app.drawSoftkey(g, app.softkeyFont, screenWidth - 50, screenHeight - 13, rightCommand.getLabel());
            }

            if (topLine > 0 && lineCount > 1)
            {
                // The up arrow is stacked one arrow height above the down arrow.
                g.drawImage(upArrow, screenWidth / 2 - 6, screenHeight - 2 * upArrow.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
            }

            if (visibleEnd < lineCount && lineCount > 1)
            {
                g.drawImage(downArrow, screenWidth / 2 - 6, screenHeight - upArrow.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (Exception ex)
        {
        }
    }

    public void removeCommand(Command cmd)
    {
        if (cmd == leftCommand)
        {
            leftCommand = null;
        }
        else if (cmd == rightCommand)
        {
            rightCommand = null;
        }
    }

    public void addCommand(Command cmd)
    {
        // BACK, CANCEL and EXIT go to the right softkey; all others go left. Each slot holds one
        // command, and a new one replaces it.
        int type = cmd.getCommandType();
        if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT)
        {
            rightCommand = cmd;
        }
        else
        {
            leftCommand = cmd;
        }
    }

    public void setCommandListener(CommandListener listener)
    {
        commandListener = listener;
    }

    /**
     * Words separated by spaces accumulate on the current line. When a word's width plus
     * lastBreakX passes maxWidth, the word moves to a new line; a line with no space is cut
     * mid-word. '\r', '\n' and "\r\n" each end a line. topLine resets to 0, and the array is never
     * shrunk.
     */
    public void setText(String inputText)
    {
        int lineStart = 0;
        int wordBreak = 0;     // 1 once a space has been seen on the current line
        int lastBreakX = 0;
        String currentLine = "";
        int wordWidth = 0;
        // Keeps one "M" width plus a 10 px margin spare on the right.
        int maxWidth = width - font.stringWidth("M") - 10;

        topLine = 0;
        lineCount = 0;
        lines[lineCount] = currentLine;

        // The appended space lets the space branch flush the last word, and it guarantees chars[i
        // + 1] exists when a final '\r' is checked for a following '\n'.
        char[] chars = new StringBuffer().append(inputText).append(" ").toString().toCharArray();

        for (int i = 0; i < chars.length; i++)
        {
            // Pixel width of the current word since the last space or break.
            wordWidth += font.charWidth(chars[i]);

            if (chars[i] == '\r' || chars[i] == '\n')
            {
                // Newline: end current line
                lines[lineCount] = lines[lineCount] + new String(chars, lineStart, i - lineStart);
                lineCount++;
                growLines(lineCount);
                lines[lineCount] = "";
                // "\r\n" counts as one break; skipping the '\n' avoids an empty extra line.
                if (chars[i] == '\r' && chars[i + 1] == '\n')
                {
                    i++;
                }
                lineStart = i + 1;
                wordBreak = 0;
                lastBreakX = 0;
                wordWidth = 0;
            }
            else if (chars[i] == ' ')
            {
                // Space: record break point
                lines[lineCount] = lines[lineCount] + new String(chars, lineStart, i - lineStart) + " ";
                currentLine = lines[lineCount];
                wordBreak = 1;
                wordWidth = 0;
                // Width of the line up to and including this space, the base that later word
                // widths are added to.
                lastBreakX = font.stringWidth(currentLine);
                lineStart = i + 1;
            }
            else if (wordWidth + lastBreakX > maxWidth)
            {
                // Word wrap: text exceeds width
                if (wordBreak != 0)
                {
                    lineCount++;
                    growLines(lineCount);
                    lines[lineCount] = new String(chars, lineStart, i - lineStart);
                    wordBreak = 0;
                }
                else
                {
                    // No space yet, so the line is cut at i; the character at i starts the next
                    // piece because lineStart becomes i.
                    lines[lineCount] = lines[lineCount] + new String(chars, lineStart, i - lineStart);
                    lineCount++;
                    growLines(lineCount);
                    lines[lineCount] = "";
                }
                wordWidth = font.charWidth(chars[i]);
                lastBreakX = font.stringWidth(lines[lineCount]);
                lineStart = i;
            }
        }

        // Counts the last line, which the loop's final space filled; growLines follows every
        // lineCount increment so the next lines[lineCount] write stays in range.
        lineCount++;
        growLines(lineCount);
        wrappedLineCount = lineCount;
    }

    /**
     * Reacts only when required equals the current length, which suffices because callers pass
     * lineCount right after adding one. The array grows by five, and System.gc asks the VM to
     * collect the old one.
     */
    public void growLines(int required)
    {
        if (required == lines.length)
        {
            String[] newLines = new String[lines.length + 5];
            System.arraycopy(lines, 0, newLines, 0, lines.length);
            lines = newLines;
            System.gc();
        }
    }

    public void keyPressed(int keyCode)
    {
        if (getGameAction(keyCode) == Canvas.DOWN)
        {
            // visibleEnd comes from the last paint, so scrolling down stops once the last line has
            // been drawn.
            if (wrappedLineCount > visibleEnd)
            {
                topLine++;
            }
        }
        else if (getGameAction(keyCode) == Canvas.UP)
        {
            if (topLine > 0)
            {
                topLine--;
            }
        }
        else if (keyCode == -6 || keyCode == -21 || keyCode == 21)
        {
            if (leftCommand != null && commandListener != null)
            {
                commandListener.commandAction(leftCommand, this);
            }
        }
        else if ((keyCode == -7 || keyCode == -22 || keyCode == 22) && rightCommand != null && commandListener != null)
        {
            commandListener.commandAction(rightCommand, this);
        }

        // Repaints after every key, even unhandled ones, which also refreshes visibleEnd.
        repaint();
    }

    public void showNotify()
    {
        loadBackground();
        repaint();
    }
}
