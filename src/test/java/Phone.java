import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;

/**
 * Runs the game in MicroEmulator's Headless runner, as a phone runs the MIDlet, and works its
 * keys. Every wait is on a state of the game, with a bound.
 */
class Phone {
    static final int UP = -1, DOWN = -2, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;

    final DesertRally game;

    /** Starts the game with the given record store kind and waits for the title screen. */
    Phone(String rms) {
        Object before = MIDletBridge.getCurrentMIDlet();
        Thread start = new Thread(() -> Headless.main(
                new String[] {"--rms", rms, "--appclassloader", "system", "DesertRally"}));
        start.setDaemon(true);
        start.start();
        waitFor("the game to start", () -> MIDletBridge.getCurrentMIDlet() instanceof DesertRally
                && MIDletBridge.getCurrentMIDlet() != before);
        game = (DesertRally) MIDletBridge.getCurrentMIDlet();
        waitFor("the title screen", () -> game.introState == 2);
    }

    Phone() {
        this("memory");
    }

    static void waitFor(String what, BooleanSupplier state) {
        long end = System.currentTimeMillis() + 30000;
        while (!state.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses and releases a key, and returns once the game has handled both. */
    void press(int key) {
        hold(key);
        release(key);
    }

    void hold(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        handled();
    }

    void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        handled();
    }

    /** Waits until the display has run every event put before this call. */
    void handled() {
        CountDownLatch done = new CountDownLatch(1);
        game.display.callSerially(done::countDown);
        try {
            if (!done.await(30, TimeUnit.SECONDS)) {
                fail("the display handled no event");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the given number of the game's timer ticks. */
    void ticks(int n) {
        for (int i = 0; i < n; i++) {
            int count = game.count;
            waitFor("a tick", () -> game.count != count);
        }
    }

    /** Pauses the race and waits until no tick is in its middle, so a test can set it up. */
    void freeze() {
        game.checkPause = true;
        ticks(2);
    }

    /** Freezes the race with no hazard on its way; the caller sets up the rest and unfreezes. */
    void clearRoad() {
        freeze();
        game.saCount = -50;
        game.gCount = -50;
        game.nCount = -10;
        game.roCount = 10;
    }

    void unfreeze() {
        game.checkPause = false;
    }

    /** Presses 5 on the title or a text page and waits for the main menu. */
    void menu() {
        press(KEY_5);
        waitFor("the main menu", () -> game.introState == 3);
    }

    /** Presses 5 on the main menu's item, after moving the highlight down to it. */
    void choose(int item) {
        for (int i = 0; i < game.menu.length && game.selOption != item; i++) {
            press(DOWN);
        }
        press(KEY_5);
    }

    /** From the title, starts a race and waits for it past the countdown, riding. */
    void race() {
        menu();
        choose(0);
        waitFor("the race", () -> game.gameCanvas.isShown() && game.midletState == 2);
        freeze();
        game.countDown = 0;
        unfreeze();
        waitFor("the bike to ride", () -> game.gameState == 2 && game.bikeState == 1);
    }

    /** Paints the screen and returns the strings it draws, those in red marked "red ". */
    static List<String> textOf(Consumer<Graphics> screen) {
        List<String> texts = new ArrayList<>();
        Graphics2D awt = new BufferedImage(176, 220, BufferedImage.TYPE_INT_RGB).createGraphics();
        awt.setClip(0, 0, 176, 220);
        screen.accept(new J2SEDisplayGraphics(awt, null) {
            public void drawString(String s, int x, int y, int anchor) {
                texts.add(getColor() == 0xFF0000 ? "red " + s : s);
            }

            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
                texts.add("arrow at " + y1);
            }
        });
        return texts;
    }
}
