/*
 * Covers menu wrapping and scrolling, when a menu fires, removal from full menus, list taps, the
 * splash canvas after being hidden, text wrapping and scrolling, and saving records. Most tests
 * build their own screens; the text tests reuse the MIDlet's text screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The menu and text screens, and saving, on the paths that the job tests do not take.
 */
public class ScreensTest extends GameTestBase {

    @Test
    public void menuUpWrapsToLastItemAndWindowFollows() {
        MenuScreen menu = new MenuScreen(app, "Test", null, null);
        for (int i = 0; i < 8; i++) {
            menu.addItem("Item " + i);
        }
        // Eight items in a five-row window: items 0 to 4 show first; UP wraps to 7 and scrolls the
        // window to 3–7, and DOWN wraps back to 0–4.
        assertEquals(4, menu.lastVisible);
        menu.keyPressed(UP);
        assertEquals(7, menu.getSelectedIndex());
        assertEquals(3, menu.firstVisible);
        assertEquals(7, menu.lastVisible);
        menu.keyPressed(DOWN);
        assertEquals(0, menu.getSelectedIndex());
        assertEquals(0, menu.firstVisible);
        assertEquals(4, menu.lastVisible);
    }

    @Test
    public void menuFiresOnlyAfterItHasPainted() throws Exception {
        toMainMenu();
        app.infoMenu.setSelectedIndex(0, true);
        // FIRE on a menu that is not shown fires nothing; once the menu is shown and painted, the
        // selected Help opens.
        app.infoMenu.keyPressed(FIRE);
        Thread.sleep(100);
        assertFalse(app.infoMenu.pendingAction);
        assertSame(app.mainMenu, current());
        Display.getDisplay(app).setCurrent(app.infoMenu);
        waitFor(app.textScreen);
        assertEquals("Help", app.textScreen.title);
    }

    @Test
    public void fullMenusRemoveAnItem() {
        MenuScreen menu = new MenuScreen(app, "Test", null, null);
        ListMenuCanvas list = new ListMenuCanvas(app, "Test", null, null);
        for (int i = 0; i < 20; i++) {
            menu.addItem("Item " + i);
            list.addItem("Item " + i);
        }
        // Removing from a full 20-item menu shifts the rest down and leaves the last slot null, in
        // both menu classes.
        menu.removeItem(0);
        list.removeItem(0);
        assertEquals(19, menu.getItemCount());
        assertEquals("Item 19", menu.items[18]);
        assertNull(menu.items[19]);
        assertEquals(19, list.getItemCount());
        assertEquals("Item 19", list.items[18]);
        assertNull(list.items[19]);
    }

    @Test
    public void listMenuTapOpensOnlyTheShownRowThatHoldsAnItem() {
        ListMenuCanvas list = new ListMenuCanvas(app, "Test", null, null);
        final int[] opened = {-1};
        list.addCommand(new Command("Select", Command.OK, 1));
        list.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                opened[0] = ((ListMenuCanvas) d).getSelectedIndex();
            }
        });
        for (int i = 0; i < 3; i++) {
            list.addItem("Item " + i);
        }
        // With three items, a tap low on the screen meets no item and opens nothing.
        list.pointerPressed(100, 220);
        assertEquals(-1, opened[0]);
        for (int i = 3; i < 12; i++) {
            list.addItem("Item " + i);
        }
        // After UP wraps the twelve-item list to its end, a tap near the top opens the row shown
        // there, index 2.
        list.keyPressed(UP);
        list.pointerPressed(100, 30);
        assertEquals(2, opened[0]);
    }

    @Test
    public void splashCanvasShownAgainPaintsWithItsImages() {
        SplashCanvas splash = new SplashCanvas(app);
        // A splash marked started, then hidden and shown again, must still paint without throwing.
        splash.started = true;
        splash.hideNotify();
        splash.showNotify();
        splash.paint(screen.getGraphics());
    }

    @Test
    public void softKeyWithNoCommandDoesNothing() {
        MenuScreen menu = new MenuScreen(app, "Test", null, null);
        menu.keyPressed(SOFT_LEFT);
        menu.keyPressed(SOFT_RIGHT);
        assertFalse(menu.actionRequested);
    }

    @Test
    public void textWrapsWithinWidthBreaksAtNewlineAndCutsLongWord() {
        TextScreen text = app.textScreen;
        String word = "Supercalifragilisticexpialidocious";
        text.setText("one two three four five six seven eight nine ten eleven twelve thirteen fourteen\nnext " + word + word);
        // Every trimmed line must fit the screen width less one M and 10 px.
        int maxWidth = text.width - text.font.stringWidth("M") - 10;
        int next = -1;
        for (int i = 0; i < text.lineCount; i++) {
            assertTrue(text.font.stringWidth(text.lines[i].trim()) <= maxWidth);
            if (text.lines[i].equals("next ")) {
                next = i;
            }
        }
        // The first sentence fills at least two lines before the newline starts the line next.
        assertTrue(next >= 2);
        String rest = "";
        for (int i = next + 1; i < text.lineCount; i++) {
            rest += text.lines[i];
        }
        // The doubled word, too wide for one line, is cut across several lines and rejoins
        // unchanged with a trailing space.
        assertEquals(word + word + " ", rest);
        assertTrue(text.lineCount - next > 2);
    }

    @Test
    public void textScrollsDownUntilLastLineIsShownAndBackUp() {
        TextScreen text = app.textScreen;
        String lines = "";
        for (int i = 0; i < 30; i++) {
            lines += "line " + i + "\n";
        }
        text.setText(lines);
        Graphics g = screen.getGraphics();
        text.paint(g);
        // Painting sets how many lines fit; DOWN scrolls only until the last line shows, leaving
        // topLine at lineCount minus that count, and UP returns to 0.
        int shown = text.visibleEnd;
        assertTrue(shown < text.lineCount);
        for (int i = 0; i < 40; i++) {
            text.keyPressed(DOWN);
            text.paint(g);
        }
        assertEquals(text.lineCount, text.visibleEnd);
        assertEquals(text.lineCount - shown, text.topLine);
        for (int i = 0; i < 40; i++) {
            text.keyPressed(UP);
        }
        assertEquals(0, text.topLine);
    }

    @Test
    public void emptyTextGivesOneBlankLine() {
        app.textScreen.setText("");
        assertEquals(1, app.textScreen.lineCount);
        assertEquals(" ", app.textScreen.lines[0]);
    }

    @Test
    public void writeRecordReplacesRecordAndFlagsRefusedWrite() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("Brainy", true);
        // Writing id 3 twice adds empty records only up to id 3, and the second write replaces the
        // first, so 3 records remain with 2 at id 3.
        m.writeRecord(rs, new byte[]{1}, 3);
        m.writeRecord(rs, new byte[]{2}, 3);
        assertEquals(3, rs.getNumRecords());
        assertEquals(2, rs.getRecord(3)[0]);
        rs.closeRecordStore();
        m.saveFailed = false;
        // Writing through the closed store throws inside writeRecord, which sets saveFailed; the
        // flag is cleared first so it can only come from this write.
        m.writeRecord(rs, new byte[]{3}, 3);
        assertTrue(m.saveFailed);
    }
}
