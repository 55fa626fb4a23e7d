/*
 * Plays races through Phone. Most tests reach the riding state with race(), pause the game's tick
 * through checkPause and write fields directly to build one situation, such as an opponent
 * alongside, a hazard in the path or a checkpoint ahead. They then unpause and let the game's own
 * timer play it out. Results are read from state fields and from the strings the race canvas
 * paints, each timer-driven change awaited with a bounded waitFor. Sound effects are judged by
 * each Sound's state, which play sets to playing and stop to stopped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** The race, from the countdown to the end of its clock. */
public class RaceTest {
    private Phone phone;
    private DesertRally game;

    @Before
    public void start() {
        phone = new Phone();
        game = phone.game;
    }

    private List<String> screen() {
        // Unlike the menu test's helper, repeats are kept here, since race messages are matched by
        // contains only.
        return Phone.textOf(game.gameCanvas::paint);
    }

    /** Freezes the race with opponent 0 level with the bike, within reach on its left. */
    private void levelOpponent(int health) {
        // clearRoad pauses the tick first, so the writes below are never seen half done by a
        // running tick.
        phone.clearRoad();
        // The player is put at full health (4) and not blinking (blinkState 0), so the exchange of
        // blows is decided by the setup and the key alone.
        game.bikeX = 70;
        game.uHealth = 4;
        game.blinkState = 0;
        // Equal distances put opponent 0 level with the bike, and its move and jump counters are
        // zeroed so it stays there.
        game.oDistance[0] = game.uDistance;
        game.oState[0][0] = 1;
        game.oState[0][1] = 3;
        game.oMove[0] = 0;
        game.oJump[0] = 0;
        game.oHealth[0] = health;
        // The other three opponents are moved 1000 ahead, out of reach, so only opponent 0 can
        // take or give a blow.
        for (int i = 1; i < 4; i++) {
            game.oDistance[i] = game.uDistance + 1000;
        }
    }

    /** Strikes the level opponent with the key until a blow lands, as a player would. */
    private void strike(int key, int health) {
        // A blow does not always land, so the setup is rebuilt and the key pressed up to ten
        // times. If none lands, the method returns quietly and the caller's assertion reports it.
        for (int tries = 0; tries < 10; tries++) {
            levelOpponent(health);
            phone.unfreeze();
            phone.press(key);
            // oHealth is read only after attackState is back to 0, when the blow has been
            // resolved.
            Phone.waitFor("the attack to end", () -> game.attackState == 0);
            if (game.oHealth[0] < health) {
                return;
            }
        }
    }

    /**
     * Counts live threads with the names java.util.Timer gives its threads, to show whether
     * resuming started a second game timer.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void startARace() {
        phone.menu();
        phone.choose(0);
        Phone.waitFor("the race canvas", () -> game.gameCanvas.isShown());
        // gameState 1 is the countdown, and its first number, 3, is on screen.
        assertEquals(1, game.gameState);
        assertTrue(screen().contains("3"));
        Phone.waitFor("the countdown to end", () -> game.gameState == 2);
        assertEquals(0, game.countDown);
        Phone.waitFor("the bike to move", () -> game.uDistance > 0);
    }

    @Test
    public void ride() {
        phone.race();
        // With no hazard on the road, the bike climbs to userSpeed 6, the top speed without the
        // shield; the shield raises it to 7.
        phone.clearRoad();
        phone.unfreeze();
        Phone.waitFor("top speed", () -> game.userSpeed == 6);
        int opponent = game.oDistance[1];
        Phone.waitFor("the opponents to race", () -> game.oDistance[1] > opponent);
        List<String> hud = screen();
        // The position reads out of 5: the player and four opponents.
        assertTrue(hud.contains("Position : " + game.uPos + "/5"));
        assertTrue(hud.contains("Speed "));

        // hold keeps the key down across ticks, so the bike keeps steering until release. Each
        // wait compares with the position just before.
        int x = game.bikeX;
        phone.hold(Phone.KEY_6);
        Phone.waitFor("the bike to steer right", () -> game.bikeX > x);
        phone.release(Phone.KEY_6);
        int right = game.bikeX;
        phone.hold(Phone.KEY_4);
        Phone.waitFor("the bike to steer left", () -> game.bikeX < right);
        phone.release(Phone.KEY_4);

        // Holding 8 brakes below 5, and releasing it lets the speed climb back to 6.
        phone.hold(Phone.KEY_8);
        Phone.waitFor("the brake", () -> game.userSpeed < 5);
        phone.release(Phone.KEY_8);
        Phone.waitFor("the bike to speed up again", () -> game.userSpeed == 6);
    }

    @Test
    public void opponentsRubberBandAndChangeLanes() {
        phone.race();
        phone.clearRoad();
        // Opponent 1 is put 500 ahead and opponent 3 500 behind, both at their own maximum speed,
        // so any speed change comes from the gap.
        game.oDistance[1] = game.uDistance + 500;
        game.oDistance[3] = game.uDistance - 500;
        game.oSpeed[1] = game.oMaxSpeed[1];
        game.oSpeed[3] = game.oMaxSpeed[3];
        // Opponents 0 and 2 share oState 1 and sit 15 and 8 ahead, close together, which is the
        // case where one of them changes lane.
        game.oState[0][0] = 1;
        game.oState[2][0] = 1;
        game.oDistance[0] = game.uDistance + 15;
        game.oDistance[2] = game.uDistance + 8;
        phone.unfreeze();
        // After six ticks the one far ahead runs one below its maximum and the one far behind one
        // above.
        phone.ticks(6);
        assertEquals("far ahead slows", game.oMaxSpeed[1] - 1, game.oSpeed[1]);
        assertEquals("far behind speeds up", game.oMaxSpeed[3] + 1, game.oSpeed[3]);
        Phone.waitFor("one of two riders in a lane to change it",
                () -> game.oState[0][0] == 2 || game.oState[2][0] == 2);
    }

    @Test
    public void fight() {
        phone.race();
        strike(Phone.KEY_2, 3);
        assertTrue("a punch takes health", game.oHealth[0] < 3);
        // A landed blow plays the kick sound, whichever key struck.
        assertEquals(Sound.SOUND_PLAYING, game.kickSound.getState());
        strike(Phone.KEY_5, 1);
        // Starting from health 1, a single kick takes the last of it, and oJump reaching 20 marks
        // the crash.
        assertTrue("a kick to the last of its health crashes it", game.oJump[0] >= 20);

        // With uHealth 1 and no key pressed, the opponent's own blow takes the player's last
        // health, and bikeState becomes 4.
        levelOpponent(3);
        game.uHealth = 1;
        phone.unfreeze();
        Phone.waitFor("the opponent to crash the player", () -> game.bikeState == 4);
        // The game shows one of two messages, so either is accepted.
        Phone.waitFor("the crash message", () -> screen().stream().anyMatch(
                s -> s.equals("Don\u2019t mess with the best!") || s.equals("Get away from me, Punk!")));
        // Recovery ends with bikeDash at -1, health back to 4 and a blinking spell.
        Phone.waitFor("the player to recover", () -> game.bikeDash == -1);
        assertEquals(4, game.uHealth);
        assertTrue("blinking", game.blinkState > 0);
    }

    @Test
    public void hazardsAndZoomBars() {
        phone.race();
        phone.clearRoad();
        // clearRoad set the hazard counters to values that keep hazards away. Setting the sand's
        // counters and bikeX here puts the sand in the bike's path.
        game.bikeX = 50;
        game.saTurn = 0;
        game.saCount = 11;
        phone.unfreeze();
        Phone.waitFor("the sand to crash the bike", () -> game.bikeState == 4);
        assertTrue(game.uFall >= 0 && game.uFall < 2000);
        Phone.waitFor("the player to recover", () -> game.bikeDash == -1);
        // The next setup waits until blinking ends and the bike is riding, so each hazard meets
        // the bike in the same state.
        Phone.waitFor("the blinking to end", () -> game.blinkState == 0 && game.bikeState == 1);

        phone.clearRoad();
        // The nitro pick-up on the bike's line starts the shield (nitroState at 0 or more) and
        // raises the speed to 7.
        game.bikeX = 25;
        game.nTurn = 0;
        game.nCount = 10;
        phone.unfreeze();
        Phone.waitFor("the shield", () -> game.nitroState >= 0);
        Phone.waitFor("shield speed", () -> game.userSpeed == 7);
        // textOf marks strings painted in red, so "red Z" shows the zoom bar's blinking letter.
        Phone.waitFor("the Z to blink", () -> screen().contains("red Z"));

        phone.clearRoad();
        // Hit under the shield, the tumbleweed blows up and gCount returns to -50 without a crash.
        game.bikeX = 80;
        game.gCount = 10;
        phone.unfreeze();
        Phone.waitFor("the tumbleweed to blow up", () -> game.gBlast >= 0);
        Phone.waitFor("the blast to clear it", () -> game.gCount == -50);
        assertTrue(game.bikeState != 4);
        // Under the shield one punch from health 3 crashes the opponent.
        strike(Phone.KEY_2, 3);
        assertTrue("a shielded blow takes all health", game.oJump[0] >= 20);

        // When the shield runs out, nitroState goes back to -1 and the top speed to 6.
        Phone.waitFor("the shield to run out", () -> game.nitroState == -1);
        assertEquals(6, game.userSpeed);
    }

    @Test
    public void checkpointsAndTime() {
        phone.race();
        phone.clearRoad();
        // 15 short of CHKPT, with 40 on the clock, the bike reaches the checkpoint within a few
        // ticks.
        game.uDistance = DesertRally.CHKPT - 15;
        game.raceTime = 40;
        phone.unfreeze();
        Phone.waitFor("the checkpoint", () -> game.chkMsg >= 0);
        // The clock only counts down, so a value above 40 proves the bonus was added.
        assertTrue("the clock only counts down but for the bonus", game.raceTime > 40);
        Phone.waitFor("its message", () -> screen().containsAll(
                Arrays.asList("Check-point reached.", "Bonus time added")));
        Phone.waitFor("the strip to pass", () -> game.chkCount == -1);

        // The strip is ridden again from step 9 at speed 1, with chkMsg cleared, so the bike
        // spends several ticks on steps 10 and 11. raceTime must end above 40 but no higher than
        // 75, so the bonus is added once, not on each tick.
        phone.clearRoad();
        game.userSpeed = 1;
        game.chkCount = 9;
        game.chkMsg = -1;
        game.raceTime = 40;
        phone.unfreeze();
        Phone.waitFor("a slow ride over steps 10 and 11 of the strip", () -> game.chkCount == -1);
        assertTrue("the bonus is added once", game.raceTime > 40 && game.raceTime <= 75);
    }

    @Test
    public void timeOutEndsTheRaceUnfinished() {
        phone.race();
        phone.clearRoad();
        // With 1 left, the next countdown step ends the race before the line.
        game.raceTime = 1;
        phone.unfreeze();
        Phone.waitFor("Out of Time", () -> screen().contains("Out of Time"));
        Phone.waitFor("the Game Over screen", () -> game.gameOver.isShown() && game.gamePaint == 0);
        // The race ends with the bike stopped and the unfinished result in red.
        assertEquals(0, game.userSpeed);
        assertTrue(Phone.textOf(game.gameOver::paint).containsAll(
                Arrays.asList("red You couldn't complete", "red the race")));
        assertEquals(Sound.SOUND_PLAYING, game.overSound.getState());
    }

    @Test
    public void soundOffPlaysNoEffect() {
        phone.menu();
        // Sound is switched off from the menu before the race, and the game keeps that setting.
        phone.choose(3);
        Phone.waitFor("sound off", () -> game.sound == 1);
        phone.race();
        strike(Phone.KEY_2, 3);
        assertTrue(game.oHealth[0] < 3);
        phone.clearRoad();
        game.raceTime = 1;
        phone.unfreeze();
        Phone.waitFor("the Game Over screen", () -> game.gameOver.isShown() && game.gamePaint == 0);
        // Each Sound starts stopped, so stopped here means neither effect was ever played.
        assertEquals(Sound.SOUND_STOPPED, game.kickSound.getState());
        assertEquals(Sound.SOUND_STOPPED, game.overSound.getState());
    }

    @Test
    public void pause() throws Exception {
        phone.race();
        // A pause takes effect during the key's handling, so the paused screen is already painted
        // when press returns.
        phone.press(Phone.SOFT_RIGHT);
        assertTrue(screen().contains("Game Paused"));
        int distance = game.uDistance;
        // Every game key is held during the pause. Ten ticks later nothing has moved, no attack or
        // steering has started, and SOFT_LEFT has opened no menu (midletState stays 2).
        for (int key : new int[] {Phone.KEY_2, Phone.KEY_4, Phone.KEY_5, Phone.KEY_8, Phone.SOFT_LEFT}) {
            phone.hold(key);
        }
        phone.ticks(10);
        assertEquals("nothing moves", distance, game.uDistance);
        assertEquals(0, game.attackState);
        assertEquals(0, game.left + game.down);
        assertEquals("no menu", 2, game.midletState);
        phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the race to go on", () -> game.uDistance > distance);

        // Minimising MicroEmulator's window pauses the MIDlet; restoring it calls startApp again.
        long timers = timerThreads();
        // The race and its distance must survive the pair of calls.
        MIDletBridge.getMIDletAccess(game).pauseApp();
        MIDletBridge.getMIDletAccess(game).startApp();
        assertEquals("resuming the MIDlet keeps the race", 2, game.midletState);
        assertTrue(game.gameCanvas.isShown() && game.uDistance > distance);
        assertEquals("and its one timer", timers, timerThreads());

        // Once the race canvas has painted (gamePaint 5), showing another screen hides it, and the
        // game pauses itself.
        Phone.waitFor("the race to be painted", () -> game.gamePaint == 5);
        game.display.setCurrent(new Form("Call"));
        Phone.waitFor("hiding to pause", () -> game.checkPause);
    }

    @Test
    public void inRaceMenu() {
        phone.race();
        Phone.waitFor("some distance", () -> game.uDistance > 0);
        phone.press(Phone.SOFT_LEFT);
        // SOFT_LEFT during a race opens the in-race menu, introState 5, with three items.
        assertEquals(5, game.introState);
        assertTrue(Phone.textOf(game.intro::paint).containsAll(
                Arrays.asList("Continue2play", "Restart Race", "Main Menu")));
        // The highlight wraps: UP from 0 goes to 2, and DOWN from 2 back to 0.
        phone.press(Phone.UP);
        assertEquals("up from the first item", 2, game.subOption);
        phone.press(Phone.DOWN);
        assertEquals("down from the last item", 0, game.subOption);
        int distance = game.uDistance;
        phone.press(Phone.KEY_5);
        Phone.waitFor("the race to go on", () -> game.midletState == 2 && game.uDistance > distance);

        // Item 1 restarts: distance goes back to 0 and gameState to 1, the countdown.
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.KEY_5);
        Phone.waitFor("a fresh race", () -> game.midletState == 2);
        assertEquals(0, game.uDistance);
        assertEquals(1, game.gameState);

        // Item 2 leaves to the main menu, whose first item now offers to continue the race.
        phone.press(Phone.SOFT_LEFT);
        phone.press(Phone.DOWN);
        phone.press(Phone.DOWN);
        phone.press(Phone.KEY_5);
        Phone.waitFor("the main menu", () -> game.introState == 3);
        assertEquals("Continue2play", game.menu[0]);
    }
}
