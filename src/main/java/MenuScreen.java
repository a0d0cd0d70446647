/*
 * Full-screen menu canvas that draws a background, a centred title, a window of up to five items
 * from a string list, a highlighted selection, two softkey labels and scroll arrows. The app's
 * helpers draw the text and softkeys. keyPressed moves the selection and calls
 * keepSelectionVisible to slide the firstVisible..lastVisible window. Confirming an item takes
 * three steps: the key sets actionRequested, the next paint draws the circle overlay and turns the
 * flag into pendingAction, and the thread in run then sends the left command to the listener.
 * showNotify loads images, releases the app's players and starts or wakes that thread; hideNotify
 * drops the images and parks it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Canvas implements Runnable
{
    public int screenWidth;
    public int screenHeight;
    /**
     * Capacity of items; addItem never grows the array, so at most 20 entries fit.
     */
    public int maxItems;
    public int menuTop;             // Y position where first menu item is drawn
    public int columnX;
    public int itemSpacing;

    CommandListener commandListener;
    BrainBoost app;

    String title;

    Image background;
    Image unusedImage;       // Passed to constructor but not used for painting
    Image selectionImage;    // Highlight bar behind selected item
    Image circleImage;       // Circle overlay shown when action is triggered

    int itemCount;
    int selectedIndex;
    /**
     * Anchor used only for the background image; other images pass TOP | LEFT directly.
     */
    int anchor;

    String[] items;

    int firstVisible;        // Index of first visible item (scroll window)
    int lastVisible;         // Index of last visible item (scroll window)

    Command leftCommand;
    Command rightCommand;

    Font font;
    int fontHeight;
    int visibleCount;       // Number of items visible at once

    // Static fields shared across all MenuScreen instances
    static Image upArrow;
    /**
     * Both arrows are static, so the first constructor that loads them shares them with every
     * later instance.
     */
    static Image downArrow;

    Thread animThread;
    /**
     * True between showNotify and hideNotify; run repaints only while it is set and otherwise
     * waits on this object.
     */
    boolean running;
    boolean pendingAction;   // Action triggered, waiting to fire command

    /**
     * Set by FIRE or the left softkey and consumed by the next paint; while it or pendingAction is
     * set, keyPressed ignores every key.
     */
    boolean actionRequested = false;

    public MenuScreen(BrainBoost newApp, String newTitle, Image newBackground, Image newUnusedImage)
    {
        screenWidth = 320;
        screenHeight = 240;
        maxItems = 20;
        // paint overwrites menuTop with 85 or 75 on every frame, so 95 holds only until the first
        // paint.
        menuTop = 95;
        columnX = screenWidth / 6;
        itemSpacing = 6;
        itemCount = 0;
        selectedIndex = 0;
        anchor = Graphics.TOP | Graphics.LEFT;
        items = new String[maxItems];
        firstVisible = 0;
        lastVisible = 0;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        visibleCount = 5;

        setFullScreenMode(true);
        app = newApp;
        title = newTitle;

        try
        {
            background = newBackground;
            unusedImage = newUnusedImage;
        }
        catch (Exception e)
        {
        }

        try
        {
            // A failed load leaves the arrow null, and paint checks for null before drawing each
            // arrow.
            if (upArrow == null)
            {
                upArrow = Image.createImage("/mupArrow.png");
            }
            if (downArrow == null)
            {
                downArrow = Image.createImage("/mdownArrow.png");
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Called from showNotify on every show, reloading what hideNotify released; this replaces any
     * background given to the constructor. If one load throws, the images after it in the list
     * stay null.
     */
    public void loadImages()
    {
        try
        {
            background = Image.createImage("/menu/menu.jpg");
            selectionImage = Image.createImage("/menu/selection.png");
            circleImage = Image.createImage("/menu/circle.png");
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Slides the window so it contains selectedIndex and spans up to visibleCount items. With 8
     * items and a window of 0..4, moving to 5 gives 1..5; wrapping up from 0 to 7 gives 3..7. The
     * third branch widens a window that earlier clamping shortened, one row per call, by moving
     * its top up. The final clamps keep both ends within 0..itemCount-1.
     */
    private void keepSelectionVisible()
    {
        if (selectedIndex < firstVisible)
        {
            firstVisible = selectedIndex;
            lastVisible = firstVisible + visibleCount - 1;
        }
        else if (selectedIndex > lastVisible)
        {
            lastVisible = selectedIndex;
            firstVisible = lastVisible - visibleCount + 1;
        }
        else if (lastVisible - firstVisible < visibleCount - 1)
        {
            firstVisible--;
        }

        if (lastVisible >= itemCount)
        {
            lastVisible = itemCount - 1;
        }

        if (firstVisible < 0)
        {
            firstVisible = 0;
        }
    }

    public void keyPressed(int keyCode)
    {
        // Blocks input from the press that requests an action until run has fired the left
        // command, so the selection cannot change under it.
        if (actionRequested || pendingAction)
        {
            return;
        }

        switch (getGameAction(keyCode))
        {
            case Canvas.UP:
                if (itemCount > 0)
                {
                    // Java's % keeps the sign of a negative left operand, so itemCount is added
                    // before the second %: at index 0 of 8, (-1 % 8 + 8) % 8 = 7.
                    selectedIndex = ((selectedIndex - 1) % itemCount + itemCount) % itemCount;
                    keepSelectionVisible();
                    repaint();
                }
                break;

            case Canvas.DOWN:
                if (itemCount > 0)
                {
                    selectedIndex = (selectedIndex + 1) % itemCount;
                    keepSelectionVisible();
                    repaint();
                }
                break;

            case Canvas.FIRE:
                // Only flags the request; the overlay and the command follow in paint and run.
                actionRequested = true;
                break;

            default:
                break;
        }

        // Raw key codes are checked after game actions, so one key can be handled by both
        // switches.
        switch (keyCode)
        {
            case -7: // Right softkey
                if (rightCommand != null && commandListener != null)
                {
                    // The right softkey fires at once on the event thread, unlike the left one,
                    // which goes through actionRequested and pendingAction.
                    commandListener.commandAction(rightCommand, this);
                }
                break;

            case -6: // Left softkey
                if (leftCommand != null && commandListener != null)
                {
                    // Takes the same delayed path as FIRE; run later sends leftCommand.
                    actionRequested = true;
                }
                break;

            default:
                break;
        }
    }

    public void paint(Graphics g)
    {
        app.beforePaint();
        int yOffset = 0;
        g.setFont(font);

        g.setColor(0, 0, 0);
        if (background != null)
        {
            g.drawImage(background, 0, 0, anchor);
        }
        else
        {
            g.fillRect(0, 0, getWidth(), getHeight());
        }

        // Draw title
        g.setColor(128, 128, 128);
        if (title != null)
        {
            // Centring assumes about 12 pixels per character: a 4-letter title starts at (320 -
            // 48) / 2 + 2 = 138.
            int titleX = (screenWidth - (title.length() * 12)) / 2;
            app.drawText(g, this.title, titleX + 2, 1);
        }

        if (title.equals("Info"))
        {
            menuTop = 85;
        }
        else
        {
            menuTop = 75;
        }

        // The overlay is drawn in the same paint that sets pendingAction, so the circle appears
        // before run fires the command.
        if (actionRequested)
        {
            g.drawImage(circleImage, 67, 38, Graphics.TOP | Graphics.LEFT);
            pendingAction = true;
            actionRequested = false;
        }

        if (itemCount > 0)
        {
            // yOffset counts rows within the window, not item indexes, so the first visible item
            // is drawn at menuTop.
            for (int i = firstVisible; i <= lastVisible; i++)
            {
                if (selectedIndex == i)
                {
                    // Items are centred assuming 10 pixels per character: "Play" gives (320 - 40)
                    // / 2 = 140. Row y is menuTop + row * (fontHeight + 6), and the selection bar
                    // sits 2 px left of and 6 px above the text.
                    int textX = (screenWidth - items[i].length() * 10) / 2;
                    int textY = menuTop + yOffset * (fontHeight + itemSpacing);
                    g.drawImage(selectionImage, textX - 2, textY - 6, Graphics.TOP | Graphics.LEFT);
                    int highlightX = (screenWidth - items[i].length() * 10) / 2;
                    app.drawText(g, items[i], highlightX, textY);
                }
                else
                {
                    int normalX = (screenWidth - items[i].length() * 10) / 2;
                    int normalY = menuTop + yOffset * (fontHeight + itemSpacing);
                    app.drawText(g, items[i], normalX, normalY);
                }
                yOffset++;
            }
        }

        g.setColor(255, 255, 255);

        if (leftCommand != null)
        {
            app.drawSoftkey(g, app.softkeyFont, 1, screenHeight - 13, leftCommand.getLabel());
        }

        if (rightCommand != null)
        {
            app.drawSoftkey(g, app.softkeyFont, screenWidth - 50, screenHeight - 13, rightCommand.getLabel());
        }

        // Draw scroll arrows
        if (firstVisible > 0 && upArrow != null)
        {
            g.drawImage(upArrow, screenWidth / 2 - 6, 182, Graphics.TOP | Graphics.LEFT);
        }

        if (lastVisible < itemCount - 1 && downArrow != null)
        {
            // The down arrow sits directly below the up arrow's slot, offset by the up arrow's
            // height.
            g.drawImage(downArrow, screenWidth / 2 - 6, 182 + upArrow.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Matches by object identity; a command in neither slot is ignored.
     */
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

    /**
     * Overrides Canvas.addCommand without calling it, so the command is only stored for paint and
     * keyPressed. BACK, CANCEL and EXIT take the right slot, other types take the left, and a new
     * command replaces the old one.
     */
    public void addCommand(Command cmd)
    {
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
     * The icon is neither stored nor drawn.
     */
    public void addItem(String text, Image icon)
    {
        addItem(text);
    }

    /**
     * The window grows with the list until it holds visibleCount rows. Adding the second item
     * moves lastVisible from 0 to 1, the fifth moves it to 4, and the sixth leaves it at 4.
     */
    public void addItem(String newItem)
    {
        items[itemCount] = newItem;
        itemCount++;

        if (lastVisible - firstVisible < visibleCount - 1 && lastVisible < itemCount - 1)
        {
            lastVisible++;
        }
    }

    public void setTitle(String t)
    {
        title = t;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Only stores the index; the flag is not read and the scroll window is not moved here.
     */
    public void setSelectedIndex(int index, boolean flag)
    {
        selectedIndex = index;
    }

    public int getItemCount()
    {
        return itemCount;
    }

    /**
     * Shifts later items down one place, clears the freed last slot, and then refits the window.
     * An index at or past itemCount changes nothing.
     */
    public void removeItem(int index)
    {
        if (index < itemCount && itemCount > 0)
        {
            for (int i = index; i < itemCount - 1; i++)
            {
                items[i] = items[i + 1];
            }

            items[itemCount - 1] = null;
            itemCount--;

            // Steps back when the removed item was the selected last one. With 8 items, a window
            // of 3..7 and selection 7, removal gives selection 6 and a window clamped to 3..6,
            // which keepSelectionVisible later widens to 2..6.
            if (selectedIndex >= itemCount && selectedIndex != 0 && lastVisible == selectedIndex)
            {
                selectedIndex--;
            }

            keepSelectionVisible();
            repaint();
        }
    }

    /**
     * The loop runs while this thread is still animThread. While running it repaints about every
     * 10 ms; otherwise it waits until showNotify notifies.
     */
    public void run()
    {
        Thread currentThread = Thread.currentThread();

        while (currentThread == animThread)
        {
            if (running)
            {
                repaint();
                synchronized (this)
                {
                    try
                    {
                        wait(10L);
                    }
                    catch (Exception e)
                    {
                    }
                }

                if (pendingAction)
                {
                    // Fired on this thread after the repaint that drew the overlay; clearing
                    // pendingAction afterwards re-enables keys.
                    commandListener.commandAction(leftCommand, this);
                    pendingAction = false;
                }
                continue;
            }

            synchronized (this)
            {
                try
                {
                    if (!running)
                    {
                        wait();
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    public void showNotify()
    {
        loadImages();

        // Release the app's players while the menu is shown
        app.players[0].deallocate();
        app.players[1].deallocate();
        app.players[2].deallocate();
        app.players[3].deallocate();
        app.players[4].deallocate();
        running = true;

        // At most one thread is created per screen. Later shows wake it from wait() in run, and
        // notify needs the lock on this.
        if (animThread == null)
        {
            animThread = new Thread(this);
            animThread.start();
        }
        else
        {
            synchronized (this)
            {
                try
                {
                    notify();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Dropping the image references lets them be collected while hidden, and showNotify reloads
     * them. Clearing running sends run into its wait.
     */
    public void hideNotify()
    {
        background = null;
        selectionImage = null;
        circleImage = null;

        running = false;
    }
}
