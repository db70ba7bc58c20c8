/*
 * Plays one mode 0 run at difficulty 1 and checks the swap, pause and hint keys, then that an
 * incoming call sends the game to the main menu, from which entry 1 resumes the same run.
 */
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The swap, pause, menu and hint keys in play. */
public class PlayKeysTest {

  @Test
  public void keysInPlay() {
    Phone.start();
    Phone.startRun(0, 1);
    GameCanvas canvas = Phone.canvas;

    int now = canvas.nowBackIndex;
    // For a stageOrder[0] of 23 this gives 3 + 5 = 8.
    assertEquals("units + difficulty × 5", GameCanvas.stageOrder[0] % 10 + 5, now);
    for (int swaps = 1; swaps <= 2; swaps++) {
      Phone.press(35);
      assertTrue(canvas.transitioning);
      Phone.waitFor("the swap", () -> !canvas.transitioning, 8000);
      // Odd swaps put index 0 in front and the picture's own background behind; even swaps restore
      // them.
      assertEquals(swaps % 2 == 1 ? 0 : now, canvas.nowBackIndex);
      assertEquals(swaps % 2 == 1 ? now : 0, canvas.nextBackIndex);
    }

    Phone.press(-7);
    assertTrue(GameCanvas.paused);
    Phone.press(-7);
    assertFalse(GameCanvas.paused);

    Phone.press(48);
    Phone.sleep(300);
    assertEquals("no hint before it is unlocked", 20, canvas.hintTimer);

    int picture = GameCanvas.stageOrder[0];
    game.display.setCurrent(new Form("call"));
    // Showing another Displayable hides the canvas, which moves the game to the main menu.
    Phone.waitScreen(3);
    game.display.setCurrent(canvas);
    Phone.press(48);
    // On the main menu, 0 unlocks the hint that play then uses.
    assertTrue(canvas.hintUnlocked[5]);
    Phone.press(56);
    assertEquals("the menu takes keys after a call", 1, GameCanvas.menuIndex);
    Phone.choose(1);
    Phone.waitScreen(8);
    assertEquals("the same run goes on", picture, GameCanvas.stageOrder[0]);
    assertEquals(1, GameCanvas.stageNumber);
    Phone.press(48);
    Phone.waitFor("the hint to show and end", () -> canvas.hintTimer == 0, 3000);

    Phone.press(-6);
    Phone.waitScreen(3);
  }
}
