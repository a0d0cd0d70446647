/*
 * Draws a scrollable full-screen text menu of up to maxItems entries and turns key presses and
 * screen taps into selection changes and calls on the registered CommandListener. addItem appends
 * items and removeItem removes them. firstVisible and lastVisible mark the inclusive window of
 * rows that paint draws, and adjustScroll keeps selectedIndex inside that window after each key
 * move. addCommand fills one left and one right soft-key slot, which FIRE, the soft keys and taps
 * dispatch. showNotify loads images and starts or wakes a background thread; hideNotify drops the
 * images and ends that thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListMenuCanvas extends Canvas implements Runnable {

    /**
     * Layout uses these fixed sizes rather than getWidth or getHeight, so row centring, soft-key
     * positions and the arrow column all assume a 240 by 400 screen.
     */
    public int screenWidth = 240;
    public int screenHeight = 400;
    /**
     * Read once when items is allocated below; changing it later does not resize the array, so at
     * most 20 items can be added.
     */
    public int maxItems = 20;
    public int itemTop;
    /**
     * Extra gap added to fontHeight to give the vertical pitch of each row in paint.
     */
    public int lineHeight = 22;
    CommandListener listener;
    BrainBoost game;
    String title;
    Image background;
    Image logo;
    Image selectionImage;
    Image circleImage;
    int itemCount = 0;
    int selectedIndex = 0;
    int anchorFlags = Graphics.TOP | Graphics.LEFT;
    String[] items = new String[maxItems];
    /**
     * Inclusive indices into items of the first and last rows on screen; the window spans at most
     * visibleRows entries.
     */
    int firstVisible = 0;
    int lastVisible = 0;
    Command leftCommand;
    Command rightCommand;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    int visibleRows = 10;
    /**
     * Static, so the arrow images load once and every instance shares them; either may stay null
     * if loading fails, which paint checks before drawing.
     */
    static Image upArrow;
    static Image downArrow;
    /**
     * run keeps looping only while this refers to its own thread, so hideNotify clears it to end
     * the loop.
     */
    Thread thread;
    boolean animating;
    boolean dirty = false;
    /**
     * Computed from font when the object is built; assigning a different font later leaves this
     * value stale.
     */
    int fontHeight = font.getHeight();

    // Keeps the selected row inside the visible window of rows.
    private void adjustScroll() {
        // Moving above the window makes the selection the top row: wrapping from 14 to 0 with
        // window 5–14 gives window 0–9.
        if (selectedIndex < firstVisible) {
            firstVisible = selectedIndex;
            lastVisible = firstVisible + visibleRows - 1;
        } else if (selectedIndex > lastVisible) {
            // Moving below makes it the bottom row: with 15 items and window 0–9, stepping to 10
            // gives window 1–10.
            lastVisible = selectedIndex;
            firstVisible = lastVisible - visibleRows + 1;
        } else if ((lastVisible - firstVisible) < visibleRows - 1) {
            // A window shorter than visibleRows, as after removeItem, grows upward by one row per
            // call, and the two clamps below then trim it to the list.
            --firstVisible;
        }
        if (lastVisible >= itemCount) {
            lastVisible = itemCount - 1;
        }
        if (firstVisible < 0) {
            firstVisible = 0;
        }
    }

    public void keyPressed(int keyCode) {
        // Game actions and raw key codes are tested in two separate switches, so one press can
        // trigger both.
        switch (getGameAction(keyCode)) {
            case UP:
                if (itemCount > 0) {
                    // Java's % keeps the sign of the dividend, so 0 - 1 gives -1; adding itemCount
                    // and taking % again wraps it to the last index, e.g. 4 for 5 items.
                    selectedIndex = (selectedIndex - 1) % itemCount;
                    selectedIndex = (selectedIndex + itemCount) % itemCount;
                    adjustScroll();
                    repaint();
                }
                break;
            case FIRE:
                // FIRE activates the left command for the currently selected row.
                listener.commandAction(leftCommand, this);
                break;
            case DOWN:
                if (itemCount > 0) {
                    selectedIndex = (selectedIndex + 1) % itemCount;
                    adjustScroll();
                    repaint();
                }
                break;
        }
        // Code -6 dispatches the left command and -7 the right one, each only when both the slot
        // and the listener are set.
        switch (keyCode) {
            case -6:
                if (leftCommand != null) {
                    if (listener != null) {
                        listener.commandAction(leftCommand, this);
                    }
                }

                break;
            case -7:

                if (rightCommand != null && listener != null) {
                    listener.commandAction(rightCommand, this);
                }
                break;
            default:
                break;
        }

    }

    /**
     * The bottom corners (y 300–400) act as soft keys. They do not overlap the row bands, which
     * span x 60/75–200. Each row band maps to visible row 0–9, counted from firstVisible, and
     * fires the left command when that row holds an item.
     */
    public void pointerPressed(int x, int y) {

        // Corner taps are routed through keyPressed with the same codes the soft keys send, so
        // they share its null checks.
        if (x > 0 && x < 45 && y > 300 && y < 400) {
            keyPressed(-6);

        } else if (x > 200 && x < 238 && y > 300 && y < 400) {

            keyPressed(-7);
        }

        // Both branches apply the same row bands; they differ only in the logged message.
        if (game.state.active) {
            System.out.println(" com in this condtion");
            // A row tap sets selectedIndex directly and fires at once, without adjustScroll or
            // repaint; the bound check ignores bands below the last item.
            if (x > 60 && x < 200 && y > 15 && y < 45 && firstVisible < itemCount) {
                selectedIndex = firstVisible;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 53 && y < 85 && firstVisible + 1 < itemCount) {
                selectedIndex = firstVisible + 1;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 90 && y < 123 && firstVisible + 2 < itemCount) {
                selectedIndex = firstVisible + 2;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 130 && y < 160 && firstVisible + 3 < itemCount) {
                selectedIndex = firstVisible + 3;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 166 && y < 200 && firstVisible + 4 < itemCount) {
                selectedIndex = firstVisible + 4;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 205 && y < 235 && firstVisible + 5 < itemCount) {
                selectedIndex = firstVisible + 5;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 242 && y < 276 && firstVisible + 6 < itemCount) {
                selectedIndex = firstVisible + 6;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 282 && y < 313 && firstVisible + 7 < itemCount) {
                selectedIndex = firstVisible + 7;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 319 && y < 355 && firstVisible + 8 < itemCount) {
                selectedIndex = firstVisible + 8;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 360 && y < 390 && firstVisible + 9 < itemCount) {
                selectedIndex = firstVisible + 9;
                listener.commandAction(leftCommand, this);


            }


        } else {

            System.out.println(" co in else condtion");

            if (x > 60 && x < 200 && y > 15 && y < 45 && firstVisible < itemCount) {
                selectedIndex = firstVisible;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 53 && y < 85 && firstVisible + 1 < itemCount) {
                selectedIndex = firstVisible + 1;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 90 && y < 123 && firstVisible + 2 < itemCount) {
                selectedIndex = firstVisible + 2;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 130 && y < 160 && firstVisible + 3 < itemCount) {
                selectedIndex = firstVisible + 3;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 166 && y < 200 && firstVisible + 4 < itemCount) {
                selectedIndex = firstVisible + 4;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 205 && y < 235 && firstVisible + 5 < itemCount) {
                selectedIndex = firstVisible + 5;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 242 && y < 276 && firstVisible + 6 < itemCount) {
                selectedIndex = firstVisible + 6;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 282 && y < 313 && firstVisible + 7 < itemCount) {
                selectedIndex = firstVisible + 7;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 319 && y < 355 && firstVisible + 8 < itemCount) {
                selectedIndex = firstVisible + 8;
                listener.commandAction(leftCommand, this);

            } else if (x > 75 && x < 200 && y > 360 && y < 390 && firstVisible + 9 < itemCount) {
                selectedIndex = firstVisible + 9;
                listener.commandAction(leftCommand, this);


            }
        }



    }

    public ListMenuCanvas(BrainBoost game, String title, Image background, Image logo) {

        setFullScreenMode(true);

        this.game = game;
        this.title = title;
        try {
            // This background lasts only until the first showNotify, where loadImages replaces it.
            this.background = background;
            this.logo = logo;
        } catch (Exception e) {
        }

        try {
            // The null checks mean the arrows load on the first construction only, and a later
            // instance retries a load that failed.
            if (this.upArrow == null) {
                this.upArrow = Image.createImage("/mupArrow.png");
            }
            if (this.downArrow == null) {
                this.downArrow = Image.createImage("/mdownArrow.png");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads in order and stops at the first failure, leaving the remaining images as they were; a
     * missing background makes paint fill black instead.
     */
    public void loadImages() {
        try {
            background = Image.createImage("/menu/menu.jpg");
            selectionImage = Image.createImage("/menu/selection.png");
            circleImage = Image.createImage("/menu/circle.png");
        } catch (Exception e) {
        }
    }

    public void paint(Graphics g) {
        // The game's pre-paint hook runs before any drawing on this canvas.
        game.beforePaint();
        g.setFont(this.font);
        int yPos = 0;
        g.setColor(0x000000);
        if (this.background != null) {
            g.drawImage(this.background, 0, 0, anchorFlags);
        } else {
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setColor(0x808080);

        // Both branches give 25, so the title does not change where rows start.
        if (title.equals("Info")) {
            itemTop = 25;
        } else {
            itemTop = 25;
        }

        // Draw the visible rows, each centred horizontally
        if (itemCount > 0) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                if (selectedIndex == i) {

                    // Text width is estimated at 10 pixels per character, not measured from the
                    // font: "Play" gives x = (240 - 40) / 2 = 100.
                    int textX = (screenWidth - items[i].length() * 10) / 2;
                    // yPos counts rows from the top of the window, so with font height h the third
                    // visible row sits at 25 + 2 * (h + 22).
                    int textY = (itemTop) + (yPos * (fontHeight + lineHeight));
                    game.drawText(g, items[i], textX, textY);

                } else {
                    game.drawText(g, items[i], (screenWidth - items[i].length() * 10) / 2, (itemTop) + (yPos * (fontHeight + lineHeight)));
                }
                yPos++;
            }
        } else {
            // The placeholder is centred with the real font width, unlike the items.
            g.drawString("No Data", (screenWidth - g.getFont().stringWidth("No Data")) / 2 + 1, itemTop, anchorFlags);
        }
        g.setColor(0xffffff);
        if (leftCommand != null) {
            // Soft-key labels sit 13 pixels above the fixed 400-pixel bottom, the left at x 1 and
            // the right at x 240 - 50 = 190.
            game.drawSoftkey(g, game.softkeyFont, 1, screenHeight - 13, leftCommand.getLabel());
        }
        if (rightCommand != null) {
            game.drawSoftkey(g, game.softkeyFont, screenWidth - 50, screenHeight - 13, rightCommand.getLabel());
        }
        // Up shows when the window starts after item 0 and down when it ends before the last item;
        // both sit at x 114, the down arrow placed below the up arrow's height.
        if (firstVisible > 0 && this.upArrow != null) {
            g.drawImage(this.upArrow, screenWidth / 2 - 6, 209 + 8, Graphics.TOP | Graphics.LEFT);
        }
        if (lastVisible < itemCount - 1 && this.downArrow != null) {
            g.drawImage(this.downArrow, screenWidth / 2 - 6, 209 + 8 + this.upArrow.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Matches by identity against the two slots; a command held in neither slot is ignored.
     */
    public void removeCommand(Command cmd) {
        try {
            if (cmd == leftCommand) {
                leftCommand = null;
            } else if (cmd == rightCommand) {
                rightCommand = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * BACK, CANCEL and EXIT commands go to the right soft key and every other type to the left;
     * each slot holds one command, so a second add of the same kind replaces the first.
     */
    public void addCommand(Command cmd) {
        final int type = cmd.getCommandType();
        if (type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) {
            rightCommand = cmd;
        } else {
            leftCommand = cmd;
        }
    }

    public void setCommandListener(CommandListener list) {
        try {
            listener = list;
        } catch (Exception e) {
        }
    }

    /**
     * The icon is ignored; only the text is stored.
     */
    public void addItem(String item, Image icon) {
        addItem(item);
    }

    public void addItem(String item) {
        items[itemCount] = item;
        itemCount++;
        // The window grows by one row per add until it shows visibleRows items: the first add
        // leaves it at 0–0, the second makes it 0–1, and from the eleventh add on it stays at 0–9.
        if ((lastVisible - firstVisible) < visibleRows - 1 && lastVisible < itemCount - 1) {
            ++lastVisible;
        }
    }

    public void setTitle(String newTitle) {
        title = newTitle;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * The boolean is ignored and the window is not adjusted, so an index outside
     * firstVisible..lastVisible is not scrolled into view until a later key move calls
     * adjustScroll.
     */
    public void setSelectedIndex(int index, boolean selected) {
        selectedIndex = index;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void removeItem(int index) {
        if (index < itemCount && itemCount > 0) {
            for (int i = index; i < itemCount - 1; i++) {
                items[i] = items[i + 1];
            }
            items[itemCount - 1] = null;
            itemCount--;
            // The selection moves up only when it now lies past the end and was the bottom visible
            // row: with 3 items, window 0–2 and row 2 selected, removing row 2 leaves row 1
            // selected.
            if (selectedIndex >= itemCount && selectedIndex != 0 && lastVisible == selectedIndex) {
                --selectedIndex;
            }

            // adjustScroll then regrows or trims the window to fit the shorter list.
            adjustScroll();
            repaint();
        }
    }

    /**
     * The loop ends once the thread field no longer refers to this thread. While animating, it
     * repaints every 50 ms. Otherwise it blocks until showNotify or hideNotify calls notify().
     */
    public void run() {
        Thread holder = Thread.currentThread();
        while (holder == thread) {
            if (animating) {
                // wait(50) rather than sleep lets a notify from showNotify or hideNotify cut the
                // delay short.
                repaint();
                synchronized (this) {
                    try {
                        wait(50);
                    } catch (Exception e) {
                    }
                }
            } else {
                // The thread field is rechecked under the same lock that hideNotify holds while
                // clearing it, so a stop request arriving between the loop test and wait() cannot
                // be missed.
                synchronized (this) {
                    try {
                        if (holder == thread) {
                            wait();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Reloads the images dropped by hideNotify. A call after creation or hideNotify starts the
     * thread, and a repeated call wakes it from wait().
     */
    public void showNotify() {
        loadImages();
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        } else {
            synchronized (this) {
                try {
                    notify();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Releases the images while hidden. Clearing the thread field and waking run ends the thread;
     * showNotify starts a new one.
     */
    public void hideNotify() {
        background = null;
        selectionImage = null;
        circleImage = null;
        // With animating false the loop cannot restart its 50 ms repaint cycle, and the cleared
        // thread field then ends it.
        animating = false;
        synchronized (this) {
            thread = null;
            notify();
        }
    }
}
