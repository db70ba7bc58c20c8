/*
 * Plays a mode 0 run at difficulty 0 from its first picture to the results, checking the clock
 * digits, every cursor key and the screen edge, a miss, a hit on the difference's second copy and
 * the end of the clock. Digits are checked by painting the screen with a recoloured digit sheet.
 */
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Mode 0 (闪电爽解) end to end. */
public class PlayTest {

  private static void move(int key, int dx, int dy) {
    int x = GameCanvas.playerX;
    int y = GameCanvas.playerY;
    Phone.canvas.keyPressed(key);
    // The key is held until the game loop moves the cursor, then only the direction of the move is
    // checked.
    Phone.waitFor("the cursor", () -> GameCanvas.playerX != x || GameCanvas.playerY != y, 2000);
    Phone.canvas.keyReleased(key);
    Phone.sleep(60);
    assertEquals("x after key " + key, Integer.signum(dx), Integer.signum(GameCanvas.playerX - x));
    assertEquals("y after key " + key, Integer.signum(dy), Integer.signum(GameCanvas.playerY - y));
  }

  /** Paints the screen with frame n of the digit art in colour n. */
  private static Image paintNumberedDigits() {
    SpriteSheet digits = GameCanvas.numberSprite;
    Image art = digits.image;
    int[] rgb = new int[art.getWidth() * art.getHeight()];
    for (int i = 0; i < rgb.length; i++) {
      // Each pixel's colour is its column divided by the frame width, e.g. with frames 10 wide
      // column 47 gets colour 4, so a painted pixel names its frame.
      rgb[i] = 0xff000000 | i % art.getWidth() / digits.frameWidth;
    }
    digits.image = Image.createRGBImage(rgb, art.getWidth(), art.getHeight(), false);
    Image screen = Image.createImage(240, 320);
    Phone.canvas.paint(screen.getGraphics());
    // The real art is put back so later painting is unaffected.
    digits.image = art;
    return screen;
  }

  private static int colourAt(Image screen, int x, int y) {
    int[] pixel = new int[1];
    screen.getRGB(pixel, 0, 1, x, y, 1, 1);
    // Dropping the alpha byte leaves the frame number.
    return pixel[0] & 0xffffff;
  }

  @Test
  public void modeZeroRunFromCountdownToResults() {
    Phone.start();
    Phone.startRun(0, 0);
    assertEquals(599, Phone.canvas.timeLeft, 1);
    Phone.canvas.timeLeft = 45;
    Image clock = paintNumberedDigits();
    Phone.canvas.timeLeft = 599;
    assertEquals("0:45 draws 4 first", 4, colourAt(clock, 65, 3));
    assertEquals(5, colourAt(clock, 86, 3));

    GameCanvas.playerX = 120;
    GameCanvas.playerY = 160;
    move(50, 0, -1);
    move(56, 0, 1);
    move(52, -1, 0);
    move(54, 1, 0);
    move(49, -1, -1);
    move(51, 1, -1);
    move(55, -1, 1);
    move(57, 1, 1);
    move(-1, 0, -1);
    move(-3, -1, 0);
    Phone.canvas.keyPressed(52);
    Phone.canvas.keyPressed(-2);
    // Holding 4 and -2 together drives the cursor to the bottom left corner, where it stops at y
    // 300.
    Phone.waitFor("the corner", () -> GameCanvas.playerX == 0 && GameCanvas.playerY == 300, 5000);
    Phone.sleep(200);
    assertEquals("the cursor stays on the screen", 0, GameCanvas.playerX);
    assertEquals(300, GameCanvas.playerY);
    Phone.canvas.keyReleased(52);
    Phone.canvas.keyReleased(-2);

    Phone.pressAt(0, 0);
    assertTrue("a miss shows its mark", GameCanvas.feedbackTimer > 0);
    Phone.waitFor("the miss to end", () -> GameCanvas.feedbackTimer == 0, 3000);
    assertEquals(1, GameCanvas.stageNumber);
    assertFalse(GameCanvas.stageEnded);

    int[] r = Phone.differences()[0];
    // r[2], r[3] is the second copy of the difference, which also counts as a hit.
    Phone.pressAt(r[2], r[3]);
    assertTrue("a hit shows its mark", GameCanvas.hitFlags[0]);
    assertEquals(1, GameCanvas.stageNumber);
    Phone.waitScreen(7);
    assertEquals(2, GameCanvas.stageNumber);
    // Moving to the next picture clears the first difference's mark.
    assertFalse(GameCanvas.hitFlags[0]);
    Phone.waitScreen(8);

    int time = Phone.canvas.timeLeft;
    Phone.waitFor("the clock", () -> Phone.canvas.timeLeft < time, 3000);
    // Forcing the clock to zero ends the run while still on screen 8.
    Phone.canvas.timeLeft = 0;
    Phone.waitFor("the end of the run", () -> GameCanvas.stageEnded, 3000);
    assertEquals(8, GameCanvas.screenId);
    Phone.waitScreen(12);
    assertNotNull(GameCanvas.gameOverImage);
    // One picture was cleared, so the best score is 1.
    assertEquals(1, GameCanvas.bestScores[0][0][0]);
    Phone.press(-7);
    Phone.waitScreen(3);
  }
}
