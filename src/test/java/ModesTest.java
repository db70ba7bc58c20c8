/*
 * Plays mode 1, where a picture has several differences, and mode 2, which has no clock and ends
 * on a miss, placing the cursor straight on the differences that Phone.differences reads from the
 * canvas.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Modes 1 (压力全解) and 2 (死亡挑战); each test starts and ends on the main menu. */
public class ModesTest {

  @Test
  public void modeOneAdvancesOnlyWhenEveryDifferenceIsFound() {
    Phone.start();
    Phone.startRun(1, 1);
    int[][] d = Phone.differences();
    assertEquals("difficulty + 2 differences", 3, d.length);
    for (int j = 0; j < 3; j++) {
      assertEquals(1, GameCanvas.stageNumber);
      assertFalse(GameCanvas.hitFlags[j]);
      int time = Phone.canvas.timeLeft;
      Phone.pressAt(d[j][0], d[j][1]);
      assertTrue(GameCanvas.hitFlags[j]);
      // The mark is expected one pixel right of the difference's x.
      assertEquals("each find has its own mark", d[j][0] + 15 - 14, GameCanvas.hitX[j]);
      if (j < 2) {
        // The repeat press is only made once the find has finished and play is back on screen 8.
        Phone.waitFor("the find", () -> GameCanvas.hitTimer == 0, 2000);
        Phone.sleep(200);
        assertEquals(8, GameCanvas.screenId);
        // A press on a difference already found is a miss.
        Phone.pressAt(d[j][0], d[j][1]);
        assertTrue(GameCanvas.feedbackTimer > 0);
        Phone.waitFor("the miss", () -> GameCanvas.feedbackTimer == 0, 2000);
      } else {
        Phone.waitScreen(7);
        assertEquals(2, GameCanvas.stageNumber);
        // One below the 20 allows for a clock tick during the change of picture.
        assertTrue("a new picture adds 20", Phone.canvas.timeLeft >= time + 19);
      }
    }
    Phone.waitScreen(8);
    Phone.press(-6);
    Phone.waitScreen(3);
  }

  @Test
  public void modeTwoHasNoClockSwapsOnceAndEndsOnTheFirstMiss() {
    Phone.start();
    Phone.startRun(2, 0);
    // The clock is forced below zero, which ends a mode 0 run, to show that mode 2 ignores it.
    Phone.canvas.timeLeft = -5;
    Phone.sleep(300);
    assertFalse("no clock in mode 2", GameCanvas.stageEnded);

    int now = Phone.canvas.nowBackIndex;
    Phone.press(35);
    Phone.waitFor("the swap", () -> !Phone.canvas.transitioning, 8000);
    // After the swap the picture's background becomes index 0 and the old one is next.
    assertEquals(now, Phone.canvas.nextBackIndex);
    assertEquals(0, Phone.canvas.nowBackIndex);
    Phone.press(35);
    assertFalse("one swap per picture", Phone.canvas.transitioning);
    assertEquals(0, Phone.canvas.nowBackIndex);

    Phone.clearPicture();
    assertFalse(GameCanvas.timeAttackStarted);
    Phone.pressAt(0, 0);
    assertFalse("the run ends once the miss is shown", GameCanvas.stageEnded);
    Phone.waitFor("the end of the run", () -> GameCanvas.stageEnded, 3000);
    Phone.waitScreen(12);
    // One picture was cleared before the miss, so the best score is 1.
    assertEquals(1, GameCanvas.bestScores[2][0][0]);
    Phone.press(-7);
    Phone.waitScreen(3);
  }
}
