package evdador.one_second_before;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
  private GameActivity game;
  /** Every text that text_general showed while the test waited. */
  private final Set<String> shown = new HashSet<>();

  @After
  public void stopTimer() {
    if (game != null) game.timer.cancel();
  }

  private static void save(String file, String text) throws Exception {
    try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(file, 0)) {
      out.write(text.getBytes(StandardCharsets.UTF_8));
    }
  }

  private static String saved(String file) throws Exception {
    return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(file).toPath()),
        StandardCharsets.UTF_8);
  }

  private String text(int id) {
    return ((TextView) game.findViewById(id)).getText().toString();
  }

  private boolean visible(int id) {
    return game.findViewById(id).getVisibility() == View.VISIBLE;
  }

  /**
   * The screen's steps run on a real-time Timer that posts to the main looper, and the stand-in player's
   * clock is the looper's: idle it in small steps, the clip's clock running ten times as fast as the
   * real one, until the condition holds.
   */
  private void waitFor(BooleanSupplier condition) throws Exception {
    long deadline = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      shown.add(text(R.id.text_general));
    }
  }

  private void click(int id) {
    game.findViewById(id).performClick();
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

  @Test
  public void opensTheFirstUndecidedClipInTheSavedLanguageAndNextKeepsItUntilDecided() throws Exception {
    save("2.txt", "2\n1\n0\n0\n0\n0\n0\n1");
    start(2, "RU");
    waitFor(() -> visible(R.id.kn_video) && "ready".equals(game.DEL));
    assertEquals(3, game.GAME);
    assertEquals("Видео #3", text(R.id.ngame));
    assertEquals("Бросок с середины поля", text(R.id.text_general));

    click(R.id.kn_next);
    assertEquals(3, game.GAME);
  }

  /** Plays clip 1 of level 1 (right answer 1, pause second 7) to its answers. */
  private void playToTheAnswers() throws Exception {
    start(1, "EN");
    waitFor(() -> "ready".equals(game.DEL));
    click(R.id.kn_video);
    waitFor(() -> visible(R.id.kn_ans3));
  }

  @Test
  public void aRightPickIsSavedScoredAndBanksASecondAtTheEnd() throws Exception {
    start(1, "EN");
    waitFor(() -> "ready".equals(game.DEL));
    click(R.id.kn_video);
    waitFor(() -> text(R.id.text_general).endsWith(" second before...?"));
    click(R.id.youTubePlayerView);
    assertEquals("pause", game.DEL);
    assertTrue(visible(R.id.kn_video));
    click(R.id.kn_video);
    assertEquals("play", game.DEL);

    waitFor(() -> visible(R.id.kn_ans3));
    assertEquals("One second before...?", text(R.id.text_general));
    assertEquals("The cat falls into the water", text(R.id.qw1));
    assertEquals("The tank tips over", text(R.id.qw3));
    assertTrue(shown.contains("3 second before...?"));
    click(R.id.kn_ans1);
    waitFor(() -> text(R.id.text_general).equals("Right!"));
    assertEquals("2\n0\n0\n0\n0\n0\n0\n0", saved("1.txt"));
    assertEquals("1", saved("oh.txt").split("\n")[0]);

    waitFor(() -> game.SEC == 1);
    assertEquals("2\n0\n0\n0\n0\n0\n0\n1", saved("1.txt"));
  }

  @Test
  public void aWrongPickIsSavedWithNoPointAndNoSecond() throws Exception {
    playToTheAnswers();
    click(R.id.kn_ans2);
    waitFor(() -> text(R.id.text_general).equals("Wrong!"));
    waitFor(() -> "return".equals(game.DEL));
    Thread.sleep(800);
    waitFor(() -> true);
    assertEquals("1\n0\n0\n0\n0\n0\n0\n0", saved("1.txt"));
    assertEquals(0, game.SEC);
    assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("oh.txt").exists());
  }

  @Test
  public void nextMovesOnFromDecidedClipsAndClosesAfterClipSeven() throws Exception {
    save("1.txt", "2\n2\n2\n2\n1\n2\n2\n7");
    start(1, "EN");
    waitFor(() -> "ready".equals(game.DEL));
    assertEquals(1, game.GAME);
    for (int clip = 2; clip <= 7; clip++) {
      click(R.id.kn_next);
      waitFor(() -> !text(R.id.text_general).isEmpty());
      if (clip == 2) assertEquals("Dog and the ball", text(R.id.text_general));
    }
    assertEquals(7, game.GAME);
    assertFalse(game.isFinishing());
    click(R.id.kn_next);
    waitFor(game::isFinishing);
  }

  @Test
  public void backTwiceWithinTheWindowClosesTheScreen() throws Exception {
    start(1, "EN");
    game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals("Click again to exit", ShadowToast.getTextOfLatestToast());
    waitFor(() -> game.exit_timer > 0);
    assertFalse(game.isFinishing());
    game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(game.isFinishing());
  }

  @Test
  public void aFailedPlayerStartShowsTheRecoveryDialogOrItsMessageAndClearsTheSpinner() throws Exception {
    start(1, "EN");
    View player = game.findViewById(R.id.youTubePlayerView);
    game.onInitializationFailure((YouTubePlayerView) player, YouTubeInitializationResult.SERVICE_MISSING);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    game.onInitializationFailure((YouTubePlayerView) player, YouTubeInitializationResult.INTERNAL_ERROR);
    assertEquals("ERROR: INTERNAL_ERROR", ShadowToast.getTextOfLatestToast());
    assertFalse(visible(R.id.view_load));
    assertEquals("", text(R.id.text_general));
  }
}
