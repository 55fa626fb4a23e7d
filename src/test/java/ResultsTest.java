/*
 * Finishes races and checks the results list, the Game Over screen and the stored best time. Times
 * are counted in quarter seconds, which row turns into the seconds and quarters shown on screen.
 * HighScore writes a time and HighScoreDisplayDB reads it back, 0 when nothing is stored. A "file"
 * record store outlives one Phone, so user.home is pointed at a folder of this class's own. Tests
 * with the default store expect it to read 0 at their start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The finish, the Game Over screen and the best time. */
public class ResultsTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /** MicroEmulator keeps file record stores under the user's home, read once per JVM. */
    @BeforeClass
    public static void freshHome() {
        System.setProperty("user.home", home.getRoot().getPath());
    }

    /** Rides a race from just short of the line, the opponents far behind, to the results. */
    private static DesertRally finish(Phone phone) {
        DesertRally game = phone.game;
        phone.race();
        phone.clearRoad();
        // 15 short of the line with every opponent at distance 0, the player finishes first.
        game.uDistance = DesertRally.LEN - 15;
        Arrays.fill(game.oDistance, 0);
        phone.unfreeze();
        Phone.waitFor("the Game Over screen", () -> game.gameOver.isShown() && game.gamePaint == 0);
        return game;
    }

    private static String row(int place, int time) {
        // Whole seconds, then the quarter count: time 37 gives 37 / 4 = 9 and 37 % 4 = 1, so "9.1
        // sec".
        return place + ". " + time / 4 + "." + time % 4 + " sec";
    }

    @Test
    public void finishAndResults() {
        Phone phone = new Phone();
        DesertRally game = finish(phone);
        assertEquals("the bike brakes to a stop", 0, game.userSpeed);
        List<String> results = Phone.textOf(game.gameOver::paint);
        // The player's row comes first and is painted in red. The fifth row shows finalTime[4].
        assertEquals("red " + row(1, game.uTime), results.get(0));
        assertEquals(row(5, game.finalTime[4]), results.get(4));
        assertTrue(results.contains("Game Over"));

        // Pressing 5 leads to the main menu, where item 0 now reads Play Again. Pressing 5 again
        // starts a fresh race, reset to distance 0, a clock of 60 and fCount -1.
        phone.press(Phone.KEY_5);
        Phone.waitFor("the main menu", () -> game.introState == 3);
        assertEquals("Play Again", game.menu[0]);
        phone.press(Phone.KEY_5);
        Phone.waitFor("a new race", () -> game.midletState == 2);
        assertEquals(0, game.uDistance);
        assertEquals(60, game.raceTime);
        assertEquals(-1, game.fCount);
    }

    @Test
    public void bestTimeIsKeptAcrossRuns() {
        // The first run stores its finishing time, and a second Phone on the same file store reads
        // it back.
        Phone first = new Phone("file");
        assertEquals("nothing stored", 0, first.game.HighScoreDisplayDB());
        DesertRally game = finish(first);
        assertEquals(game.uTime, game.HighScoreDisplayDB());
        assertEquals(game.uTime, new Phone("file").game.HighScoreDisplayDB());
    }

    @Test
    public void topScorePage() {
        Phone phone = new Phone();
        DesertRally game = phone.game;
        phone.menu();
        phone.choose(4);
        Phone.waitFor("the Top Score page", () -> game.introState == 4);
        assertTrue(Phone.textOf(game.intro::paint).containsAll(Arrays.asList("Top Score", "Race not completed.")));
        // The page shows the stored time as soon as it is painted again: 37 gives 9.1 sec.
        game.HighScore(37);
        assertTrue(Phone.textOf(game.intro::paint).contains("Best Time : 9.1 sec"));
    }

    @Test
    public void storeHoldsOneTimeInTwoBytes() {
        DesertRally game = new Phone().game;
        assertEquals("nothing stored", 0, game.HighScoreDisplayDB());
        // A large time reads back whole, and a later, smaller write replaces it without any
        // comparison.
        game.HighScore(15999);
        assertEquals(15999, game.HighScoreDisplayDB());
        game.HighScore(300);
        assertEquals("the new time replaces the old", 300, game.HighScoreDisplayDB());
    }

    @Test
    public void gameOverKeepsTheFasterTime() {
        DesertRally game = new Phone().game;
        // Here painting the Game Over screen compares the finish with the stored time and stores
        // it only if faster. 50 against 40 keeps 40. After highscorecheck is set, 30 is stored and
        // the record message is shown.
        game.HighScore(40);
        game.fCount = 6;
        game.uPos = 1;
        game.uTime = 50;
        assertFalse(Phone.textOf(game.gameOver::paint).contains("red New Record Time!!!!"));
        assertEquals("a slower finish", 40, game.HighScoreDisplayDB());
        game.highscorecheck = true;
        game.uTime = 30;
        assertTrue(Phone.textOf(game.gameOver::paint).contains("red New Record Time!!!!"));
        assertEquals("a faster finish", 30, game.HighScoreDisplayDB());
    }

    @Test
    public void endEstimatesOpponentsShortOfTheLineAndSortsTheResults() {
        Phone phone = new Phone();
        DesertRally game = phone.game;
        phone.race();
        phone.clearRoad();
        // Opponent 1 has passed the line and keeps its time. The others are short of LEN by 160,
        // 60 and 2960, and each gets an estimate of its time plus that gap divided as shown: 700 +
        // 40 = 740, 720 + 12 = 732, 300 + 592 = 892.
        int[] distance = {2900, DesertRally.LEN + 20, 3000, 100};
        int[] time = {700, 690, 720, 300};
        System.arraycopy(distance, 0, game.oDistance, 0, 4);
        System.arraycopy(time, 0, game.oTime, 0, 4);
        // The player is on the line, stopped, with 690. That ties opponent 1, and the player is
        // listed first, in red. The estimates then sort as 732, 740 and 892.
        game.uDistance = DesertRally.LEN;
        game.uTime = 690;
        game.userSpeed = 0;
        game.fCount = 6;
        phone.unfreeze();
        Phone.waitFor("the Game Over screen", () -> game.gameOver.isShown());
        assertEquals(Arrays.asList("red " + row(1, 690), row(2, 690), row(3, 720 + 60 / 5),
                row(4, 700 + 160 / 4), row(5, 300 + 2960 / 5)),
                Phone.textOf(game.gameOver::paint).subList(0, 5));
    }
}
