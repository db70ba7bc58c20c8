/*
 * Checks the park's lock panel on mode select and that a run cleared at difficulty 2 unlocks the
 * first park game, both in memory and in the record store.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mini-game park (mode 3) and its locks; each test starts and ends on the main menu. */
public class ParkTest {

  @Test
  public void lockedGameShowsThePanelThatFiveTakesDown() {
    Phone.start();
    Phone.toPark(2);
    assertEquals(3, GameCanvas.selectedMode);
    Phone.press(56);
    // Mode 3 is the last, so 8 leaves it there.
    assertEquals(3, GameCanvas.selectedMode);
    Phone.press(53);
    assertTrue(Phone.canvas.lockPanelShown);
    Phone.press(50);
    Phone.press(-7);
    assertEquals("only 5 gets through", 3, GameCanvas.selectedMode);
    assertTrue(Phone.canvas.lockPanelFrame > 0);
    Phone.press(53);
    assertFalse(Phone.canvas.lockPanelShown);
    // Closing the panel resets its frame count and stays on mode select.
    assertEquals(0, Phone.canvas.lockPanelFrame);
    assertEquals(16, GameCanvas.screenId);
    Phone.press(-7);
    Phone.waitScreen(3);
  }

  @Test
  public void clearingThreeStarsUnlocksThatModesGame() throws Exception {
    Phone.start();
    Phone.clearLastPicture(2);
    assertEquals(1, Phone.canvas.unlockedGames[0]);
    assertEquals(0, Phone.canvas.unlockedGames[2]);
    RecordStore store = RecordStore.openRecordStore("Result88", false);
    // The unlock is saved as the first byte of record 1.
    assertEquals(1, store.getRecord(1)[0]);
    store.closeRecordStore();
    Phone.press(-7);
    Phone.waitScreen(3);
  }
}
