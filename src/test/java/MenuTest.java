/*
 * Drives the title screen, the main menu and its text pages through a Phone, which runs the game
 * headless and presses its keys. Each test starts from a fresh game already on its title
 * (introState 2), moves to the menu (introState 3) and often opens a page (introState 4). It then
 * checks state fields and the strings the intro canvas paints. A press returns only after the game
 * has handled it, so checks right after a press read settled state, while changes made by the
 * game's timer are awaited with waitFor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** The title, the main menu and its pages. */
public class MenuTest {
    private Phone phone;
    private DesertRally game;

    @Before
    public void start() {
        // A new Phone starts another run of the game and returns only once its title is up, so no
        // test sees state left by an earlier one.
        phone = new Phone();
        game = phone.game;
    }

    /** The strings of the intro screen, each once: menu items are drawn over their shadow. */
    private List<String> screen() {
        // distinct keeps the first appearance of each string in paint order, so the result can be
        // compared with an ordered list.
        return Phone.textOf(game.intro::paint).stream().distinct().collect(Collectors.toList());
    }

    @Test
    public void startAndLoad() {
        assertEquals(35, game.loadctr);
        assertNull("the loading screen is left behind", game.loading);
        assertEquals(Sound.SOUND_PLAYING, game.introSound.getState());
        // The flag is read first and the wait is for any change, so the test passes whether the
        // prompt starts shown or hidden.
        boolean visible = game.blinkvisible;
        Phone.waitFor("the prompt to blink", () -> game.blinkvisible != visible);
    }

    @Test
    public void titleToMainMenu() {
        // Leaving the title happens on a later state change, so the menu is awaited rather than
        // checked at once.
        phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the main menu", () -> game.introState == 3);
        assertEquals(Sound.SOUND_STOPPED, game.introSound.getState());
        assertEquals(Arrays.asList("Start2play", "Game2play", "How2play", "Sound (on)", "Top Score",
                "About", "Exit", "\u00a9 Dunesoft"), screen());
    }

    @Test
    public void menuNavigationWrapsAtBothEnds() {
        // DOWN and KEY_2 act as down and up: 0 goes to 1 and back to 0. UP from 0 then wraps to 6,
        // the last of seven items, and KEY_8 from 6 wraps back to 0.
        phone.menu();
        phone.press(Phone.DOWN);
        assertEquals(1, game.selOption);
        phone.press(Phone.KEY_2);
        assertEquals(0, game.selOption);
        phone.press(Phone.UP);
        assertEquals("up from the first item", 6, game.selOption);
        phone.press(Phone.KEY_8);
        assertEquals("down from the last item", 0, game.selOption);
        // Two downs from 0 land on item 2. SELECT opens it as 5 does, and the highlight stays on 2
        // while the page is shown.
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.SELECT);
        Phone.waitFor("the How2play page", () -> game.introState == 4);
        assertEquals(2, game.selOption);
    }

    @Test
    public void game2playPageScrollsWithinItsBounds() {
        phone.menu();
        phone.choose(1);
        Phone.waitFor("the Game2play page", () -> game.introState == 4);
        String first = game.game2Play[0];
        String last = game.game2Play[game.game2Play.length - 1];
        List<String> top = screen();
        // Phone records each triangle as "arrow at" its first y, so the arrow at 190 is the marker
        // drawn while more text lies below.
        assertTrue(top.containsAll(Arrays.asList("Game2play ", first, "arrow at 190")));
        assertFalse(top.contains(last));

        // As many DOWN presses as there are text lines drive the page to its lower limit.
        for (int i = 0; i < game.game2Play.length; i++) {
            phone.press(Phone.DOWN);
        }
        int bottomY = game.g2pY;
        // Scrolling moves the text up, so g2pY ends below TEXT_START.
        assertTrue(bottomY < DesertRally.TEXT_START);
        phone.press(Phone.KEY_8);
        assertEquals("down stops at the bottom", bottomY, game.g2pY);
        List<String> bottom = screen();
        // At the bottom the arrow is drawn at TEXT_START instead, and the header has scrolled off.
        assertTrue(bottom.containsAll(Arrays.asList(last, "arrow at " + DesertRally.TEXT_START)));
        assertFalse(bottom.contains("Game2play "));
        assertFalse(bottom.contains("arrow at 190"));

        for (int i = 0; i < game.game2Play.length; i++) {
            phone.press(Phone.UP);
        }
        phone.press(Phone.KEY_2);
        // UP is clamped at TEXT_START, the position the page opened at.
        assertEquals("up stops at the top", DesertRally.TEXT_START, game.g2pY);
        phone.menu();
    }

    @Test
    public void how2playPageShowsTheControls() {
        phone.menu();
        phone.choose(2);
        Phone.waitFor("the How2play page", () -> game.introState == 4);
        // The How2play text fits on the screen, so a DOWN then an UP must leave h2pY where it
        // began.
        phone.press(Phone.DOWN);
        phone.press(Phone.UP);
        assertEquals("the text fits, so it stays put", DesertRally.TEXT_START, game.h2pY);
        List<String> page = screen();
        assertTrue(page.contains("How2play "));
        assertTrue(page.containsAll(Arrays.asList(game.how2Play)));
        phone.menu();
    }

    @Test
    public void soundToggle() {
        phone.menu();
        phone.choose(3);
        // Selecting item 3 flips sound to 1, off, and rewrites that item's label in menu.
        Phone.waitFor("sound off", () -> game.sound == 1);
        assertEquals("Sound (off)", game.menu[3]);
        assertTrue(screen().contains("Sound (off)"));
        // The highlight is still on item 3, so 5 flips it back.
        phone.press(Phone.KEY_5);
        Phone.waitFor("sound on", () -> game.sound == 0);
        assertTrue(screen().contains("Sound (on)"));
    }

    @Test
    public void aboutPage() {
        phone.menu();
        phone.choose(5);
        Phone.waitFor("the About page", () -> game.introState == 4);
        assertTrue(screen().containsAll(Arrays.asList("About", "Copyright \u00a9 Dunesoft Ltd.")));
        phone.menu();
    }

    @Test
    public void exit() {
        phone.menu();
        // Item 6 is Exit, and it is confirmed by the bridge no longer reporting this game as the
        // current MIDlet.
        phone.choose(6);
        Phone.waitFor("the game to leave", () -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
