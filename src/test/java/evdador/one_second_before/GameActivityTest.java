package evdador.one_second_before;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
  private GameActivity game;

  @After
  public void stopTimer() {
    if (game != null) game.timer.cancel();
  }

  private static void save(String file, String text) throws Exception {
    try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, 0)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }

  /** Starts the game screen as the menu does, with info.txt saved as the splash saves it. */
  private GameActivity start(int level, String lang) throws Exception {
    save("info.txt", "2\n0\n0\n" + lang + "\n0");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("LEVEL", level);
    game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    return game;
  }

  @Test
  public void openingTheGameScreenSendsAScreenView() throws Exception {
    start(1, "EN");
    assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
        .anyMatch(log -> log.msg.contains("screenview") && log.msg.contains("screen=One second before...?")));
  }
}
