/*
 * Plays the park's board game through the canvas's key handlers and reads GameBoard's private
 * round, timer and score fields by reflection. One test scores a round, blocks one with a wrong
 * direction and checks that leaving stops the music; the other pauses a round and lets the board
 * run out.
 */
import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The park's board (GameBoard, screen 18); each test starts and ends on the main menu. */
public class BoardTest {

  private static Object read(String name) {
    try {
      Field f = GameBoard.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(Phone.canvas.gameBoard);
    } catch (ReflectiveOperationException e) {
      // Wrapping the checked exception lets lambdas passed to waitFor read fields directly.
      throw new AssertionError(e);
    }
  }

  private static int board(String name) {
    return (Integer) read(name);
  }

  /** The board takes keys at once, as the emulator sends them. */
  private static void tap(int key) {
    Phone.canvas.keyPressed(key);
    Phone.canvas.keyReleased(key);
  }

  /** Opens park game 1, unlocking all three on the main menu first (keys 0 then 1). */
  private static GameBoard openBoard() {
    Phone.press(48);
    Phone.press(49);
    Phone.toPark(1);
    Phone.press(53);
    Phone.waitScreen(18);
    return Phone.canvas.gameBoard;
  }

  private static boolean musicPlays(MidiPlayer music) {
    long before = music.getPosition();
    Phone.sleep(300);
    return music.getPosition() > before;
  }

  @Test
  public void roundsScoreOnlyWithEveryDirectionRightInTheWindow() {
    Phone.start();
    GameBoard board = openBoard();
    int[] keys = {52, 56, 50, 54};
    for (int round = 0; round < 2; round++) {
      int remaining = board("remaining");
      // remaining changes when a new round is dealt, so it must be read before the wait starts.
      Phone.waitFor("a round", () -> board("remaining") != remaining, 5000);
      int count = board("count");
      assertTrue("level 1 has 3 to 5 slots", count >= 3 && count <= 5);
      int[][] cells = (int[][]) read("cells");
      for (int i = 0; i < count; i++) {
        // Round 1 taps the next direction for the first slot, e.g. direction 3 taps keys[0], 52,
        // so that round must not score.
        tap(keys[round == 1 && i == 0 ? (cells[i][1] + 1) % 4 : cells[i][1]]);
      }
      // Direction keys past the last slot change nothing.
      for (int extra = 0; extra < 3; extra++) {
        tap(keys[extra]);
      }
      int score = board("score");
      // The confirm only counts while timer is strictly between 45 and 60.
      Phone.waitFor("the window", () -> board("timer") > 45 && board("timer") < 60, 3000);
      tap(53);
      if (round == 0) {
        int points = (Boolean) read("showBonus") ? 100 : 80;
        // For count 4 without the bonus this expects 80 + 5 × 3 = 95 points more.
        assertEquals(score + points + 5 * (count - 1), board("score"));
      } else {
        assertEquals("a wrong direction blocks scoring", score, board("score"));
      }
    }
    tap(53);
    assertTrue("5 outside the window misses", (Boolean) read("showMiss"));

    MidiPlayer music = board.music;
    assertTrue(musicPlays(music));
    Phone.press(-6);
    Phone.waitScreen(3);
    assertFalse("leaving stops the music", musicPlays(music));
  }

  @Test
  public void pauseHoldsTheRoundAndTenSecondsWithoutScoreEndTheBoard() {
    Phone.start();
    GameBoard board = openBoard();
    int remaining = board("remaining");
    Phone.waitFor("a round", () -> board("remaining") != remaining, 5000);
    board.paused = true;
    Phone.sleep(3000);
    board.paused = false;
    Phone.sleep(150);
    // Dealing the round took one from remaining; three seconds of pause must leave that round
    // open.
    assertEquals("the round stays open", remaining - 1, board("remaining"));

    Phone.waitFor("the end of the board", () -> (Boolean) read("timeUp"), 12000);
    assertTrue(board.elapsed > 10000000L);
    assertEquals(18, GameCanvas.screenId);
    long end = System.currentTimeMillis();
    Phone.waitScreen(3);
    // At time up the board stays on screen 18, then takes more than two seconds to reach the menu.
    assertTrue("about 51 frames later", System.currentTimeMillis() - end > 2000);
    assertFalse(musicPlays(board.music));
  }
}
