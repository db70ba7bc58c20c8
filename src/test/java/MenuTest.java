/*
 * Walks the main menu's settings, help and mode select screens with Phone.press and checks the
 * canvas's static state after each key. Whether music plays is judged by reading the private
 * player from GameCanvas and seeing its position advance.
 */
import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Each test starts and ends on the main menu. */
public class MenuTest {

  private static long musicPosition() throws Exception {
    Field music = GameCanvas.class.getDeclaredField("music");
    music.setAccessible(true);
    return ((MidiPlayer) music.get(Phone.canvas)).getPosition();
  }

  /** Goes to mode select and tells whether the menu music plays there. */
  private static boolean musicPlaysOnModeSelect() throws Exception {
    Phone.choose(0);
    Phone.waitScreen(16);
    // Gives the music time to start before the first position is taken.
    Phone.sleep(200);
    long before = musicPosition();
    Phone.sleep(400);
    boolean plays = musicPosition() > before;
    Phone.press(-7);
    Phone.waitScreen(3);
    return plays;
  }

  @Test
  public void settingsSwitchTheMusic() throws Exception {
    Phone.start();
    assertTrue(GameCanvas.musicOn[0]);
    assertTrue(musicPlaysOnModeSelect());

    Phone.choose(2);
    Phone.waitScreen(4);
    // On the settings screen 5 switches the music off, and -5 below switches it back on.
    Phone.press(53);
    assertFalse(GameCanvas.musicOn[0]);
    Phone.press(-7);
    assertFalse(musicPlaysOnModeSelect());

    Phone.choose(2);
    Phone.waitScreen(4);
    Phone.press(-5);
    assertTrue(GameCanvas.musicOn[0]);
    Phone.press(-7);
    Phone.waitScreen(3);
  }

  @Test
  public void helpPagesThroughThreePages() {
    Phone.start();
    Phone.choose(3);
    Phone.waitScreen(10);
    assertEquals(0, GameCanvas.creditsPage);
    Phone.press(56);
    Phone.press(-2);
    // Both 8 and -2 advance a page, and a further 8 stops at the last page.
    assertEquals(2, GameCanvas.creditsPage);
    Phone.press(56);
    assertEquals(2, GameCanvas.creditsPage);
    Phone.press(50);
    assertEquals(1, GameCanvas.creditsPage);
    Phone.press(-7);
    Phone.waitScreen(3);
  }

  @Test
  public void modeSelectChangesModeAndDifficulty() {
    Phone.start();
    Phone.choose(0);
    Phone.waitScreen(16);
    assertEquals(0, GameCanvas.selectedMode);
    Phone.press(54);
    Phone.press(-4);
    Phone.press(54);
    assertEquals(2, GameCanvas.selectedItem);
    Phone.press(56);
    assertEquals(1, GameCanvas.selectedMode);
    assertEquals("a new mode starts at difficulty 0", 0, GameCanvas.selectedItem);
    Phone.press(-2);
    assertEquals(2, GameCanvas.selectedMode);
    Phone.press(54);
    Phone.press(52);
    Phone.press(-3);
    // 54 then 52 return the difficulty to 0, and -3 at 0 leaves it there.
    assertEquals(0, GameCanvas.selectedItem);
    Phone.press(50);
    Phone.press(-1);
    Phone.press(-1);
    // Three presses upward from mode 2 stop at mode 0 rather than wrapping.
    assertEquals(0, GameCanvas.selectedMode);
    Phone.press(-7);
    Phone.waitScreen(3);
  }
}
