/*
 * Checks the best scores kept for mode 2 at difficulty 1 across several runs, and that clearing
 * mode 0's 30th picture ends the run with a score of 30.
 */
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The results table in the record store. */
public class ResultsTest {

  /** Plays a mode 2 run that has cleared a number of pictures, then misses. */
  private static void runClearing(int cleared) {
    Phone.startRun(2, 1);
    // Skipping to picture cleared + 1 makes the score equal cleared, e.g. 2 for picture 3.
    GameCanvas.stageNumber = cleared + 1;
    Phone.pressAt(0, 0);
    Phone.waitScreen(12);
    Phone.press(-7);
    Phone.waitScreen(3);
  }

  @Test
  public void bestFiveAreKeptInDescendingOrder() throws Exception {
    Phone.start();
    runClearing(2);
    runClearing(1);
    runClearing(3);
    runClearing(0);
    // Scores 2, 1, 3, 0 come out sorted, with unused places left at 0.
    assertArrayEquals(new byte[] {3, 2, 1, 0, 0}, Arrays.copyOf(GameCanvas.bestScores[2][1], 5));
    RecordStore store = RecordStore.openRecordStore("Result21", false);
    // The store keeps the best score first.
    assertEquals(3, store.getRecord(1)[0]);
    store.closeRecordStore();
  }

  @Test
  public void clearingTheThirtiethPictureEndsTheRun() {
    Phone.start();
    Phone.clearLastPicture(0);
    assertTrue(GameCanvas.stageEnded);
    assertEquals(30, GameCanvas.bestScores[0][0][0]);
    assertEquals("only three stars unlock the park", 0, Phone.canvas.unlockedGames[0]);
    Phone.press(-7);
    Phone.waitScreen(3);
  }
}
