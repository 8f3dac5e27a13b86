/*
 * Runs GameActivity under Robolectric with the stub player, ads and tracker. The tests cover the
 * screen-view hit, the choice of clip from the level's saved file, what right and wrong picks
 * save, moving between clips, the back-twice exit, cleanup on destroy, player errors, the super
 * game on clip seven, and ad display. Each test saves info.txt, and sometimes a level file, then
 * starts the screen through start or startWith. It then steps the main looper with waitFor until a
 * state shows, and game.timer is cancelled after every test.
 */
package evdador.one_second_before;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
  /**
   * Kept so that a test can drive the lifecycle past setup, as the destroy test does.
   */
  private ActivityController<GameActivity> controller;
  private GameActivity game;

  @After
  public void stopTimer() {
    // game.timer runs in real time off the main thread, and cancelling it stops it posting into
    // later tests. The null check covers a test that failed before the screen started.
    if (game != null) game.timer.cancel();
  }

  private static void save(String file, String text) throws Exception {
    // Mode 0 is MODE_PRIVATE, which replaces earlier content, so each save writes the whole file.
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
   * clock is the looper's: idle it in small steps, the clip's clock running at most five times as fast
   * as the real one, until the condition holds.
   */
  private void waitFor(BooleanSupplier condition) throws Exception {
    // A 60 s real-time cap, checked before each step, so that a condition that never holds fails
    // with "timed out" instead of hanging.
    long deadline = System.currentTimeMillis() + 60000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < deadline);
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  /** Runs the screen for a while in real time, so that a step that should not come has had its chance. */
  private void runFor(long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    waitFor(() -> System.currentTimeMillis() > end);
  }

  private void click(int id) {
    game.findViewById(id).performClick();
  }

  private void pressBack() {
    // Calls onKeyDown directly with a down event, so only the screen's own key handling runs.
    game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
  }

  /** Starts the game screen as the menu does, with info.txt saved as the splash saves it. */
  private void start(int level, String lang) throws Exception {
    // Five lines in the order MenuActivity's reader names them: AUTH 2, REW 0, ADS_FREE 0, the
    // language, SERT 0. startWith lets a test set the others.
    startWith(level, "2\n0\n0\n" + lang + "\n0");
  }

  private void startWith(int level, String info) throws Exception {
    save("info.txt", info);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class).putExtra("LEVEL", level);
    // setup() runs create, start and resume and makes the window visible, so views can be found
    // and clicked at once.
    controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
    game = controller.get();
  }

  @Test
  public void openingTheGameScreenSendsAScreenView() throws Exception {
    start(1, "EN");
    assertTrue(ShadowLog.getLogsForTag("Tracker").stream()
        .anyMatch(log -> log.msg.contains("screenview") && log.msg.contains("screen=One second before...?")));
  }

  @Test
  public void opensTheFirstUndecidedClipInTheSavedLanguageAndNextKeepsItUntilDecided() throws Exception {
    // In the level file as these tests read it, lines one to seven hold each clip's result (0
    // undecided, 2 right, 1 wrong) and line eight the banked seconds. Clips 1 and 2 are decided
    // here, so the screen should open on clip 3.
    save("2.txt", "2\n1\n0\n0\n0\n0\n0\n1");
    start(2, "RU");
    // DEL holds the screen's phase; these tests see "ready", "play", "pause" and "return".
    waitFor(() -> visible(R.id.kn_video) && "ready".equals(game.DEL));
    assertEquals(3, game.GAME);
    assertEquals("Видео #3", text(R.id.ngame));
    assertEquals("Бросок с середины поля", text(R.id.text_general));

    // Next does not skip a clip that has no result yet.
    click(R.id.kn_next);
    assertEquals(3, game.GAME);
  }

  /** Plays the first undecided clip of level 1 in English to its answers. */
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
    // The countdown label shows while the clip plays. The regex accepts any single digit because
    // the count the test reaches depends on timing.
    waitFor(() -> text(R.id.text_general).matches("\\d second before\\.\\.\\.\\?"));
    // A tap on the player pauses it and brings back kn_video, which resumes.
    click(R.id.youTubePlayerView);
    assertEquals("pause", game.DEL);
    assertTrue(visible(R.id.kn_video));
    click(R.id.kn_video);
    assertEquals("play", game.DEL);

    waitFor(() -> visible(R.id.kn_ans3));
    assertEquals("One second before...?", text(R.id.text_general));
    assertEquals("The cat falls into the water", text(R.id.qw1));
    assertEquals("The tank tips over", text(R.id.qw3));
    click(R.id.kn_ans1);
    waitFor(() -> text(R.id.text_general).equals("Right!"));
    // A right pick writes 2 for clip 1 at once and sets oh.txt's first line to 1, while line eight
    // stays 0.
    assertEquals("2\n0\n0\n0\n0\n0\n0\n0", saved("1.txt"));
    assertEquals("1", saved("oh.txt").split("\n")[0]);

    // The second is banked later: once SEC reaches 1, line eight reads 1 too.
    waitFor(() -> game.SEC == 1);
    assertEquals("2\n0\n0\n0\n0\n0\n0\n1", saved("1.txt"));
  }

  @Test
  public void aWrongPickIsSavedWithNoPointAndNoSecond() throws Exception {
    playToTheAnswers();
    click(R.id.kn_ans2);
    waitFor(() -> text(R.id.text_general).equals("Wrong!"));
    waitFor(() -> "return".equals(game.DEL));
    // After "return", 800 ms more of running gives a late save or banked second its chance to
    // appear.
    runFor(800);
    assertEquals("1\n0\n0\n0\n0\n0\n0\n0", saved("1.txt"));
    assertEquals(0, game.SEC);
    assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("oh.txt").exists());
  }

  @Test
  public void nextMovesOnFromDecidedClipsAndClosesAfterClipSeven() throws Exception {
    // Every clip has a result (clip 5 wrong) and seven seconds are banked, so the screen opens on
    // clip 1 and Next walks through 2 to 7. Only a press past clip 7 finishes it.
    save("1.txt", "2\n2\n2\n2\n1\n2\n2\n7");
    start(1, "EN");
    waitFor(() -> "ready".equals(game.DEL));
    assertEquals(1, game.GAME);
    for (int clip = 2; clip <= 7; clip++) {
      click(R.id.kn_next);
      // Waiting for the title lets each clip load before the next click.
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
    pressBack();
    assertEquals("Click again to exit", ShadowToast.getTextOfLatestToast());
    // exit_timer above zero marks the window opened by the first press; a second press inside it
    // finishes the screen.
    waitFor(() -> game.exit_timer > 0);
    assertFalse(game.isFinishing());
    pressBack();
    assertTrue(game.isFinishing());
  }

  @Test
  public void closingTheScreenStopsThePositionPoll() throws Exception {
    start(1, "EN");
    waitFor(() -> "ready".equals(game.DEL));
    runFor(1500);
    // After destroy, 300 ms more of running plus a 300 ms sleep must leave the main looper idle.
    // This shows the screen stopped its own position poll, since @After cancels the timer only
    // later.
    controller.pause().stop().destroy();
    runFor(300);
    Thread.sleep(300);
    assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
  }

  @Test
  public void afterAPlayerDisconnectTheScreenRunsOnAndBackStillCloses() throws Exception {
    start(1, "EN");
    waitFor(() -> "ready".equals(game.DEL));
    click(R.id.kn_video);
    // The stub player never reports errors, so the test fires one through the screen's listener
    // field, which it reaches by reflection.
    Field listener = GameActivity.class.getDeclaredField("playerStateChangeListener");
    listener.setAccessible(true);
    ((YouTubePlayer.PlayerStateChangeListener) listener.get(game))
        .onError(YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION);
    runFor(300);
    // Once the player is gone, taps on the player and on Next must not throw, and the back-twice
    // exit must still work.
    click(R.id.youTubePlayerView);
    click(R.id.kn_next);
    pressBack();
    waitFor(() -> game.exit_timer > 0);
    pressBack();
    assertTrue(game.isFinishing());
  }

  @Test
  public void aFailedPlayerStartShowsTheRecoveryDialogOrItsMessageAndClearsTheSpinner() throws Exception {
    start(1, "EN");
    View player = game.findViewById(R.id.youTubePlayerView);
    // SERVICE_MISSING is user-recoverable in the stub enum, so a dialog shows. INTERNAL_ERROR is
    // not, so a toast shows "ERROR: " and the enum name instead.
    game.onInitializationFailure((YouTubePlayerView) player, YouTubeInitializationResult.SERVICE_MISSING);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    game.onInitializationFailure((YouTubePlayerView) player, YouTubeInitializationResult.INTERNAL_ERROR);
    assertEquals("ERROR: INTERNAL_ERROR", ShadowToast.getTextOfLatestToast());
    assertFalse(visible(R.id.view_load));
    assertEquals("", text(R.id.text_general));
  }

  @Test
  public void superGameSellsSegmentsHidesTheUnboughtAndEndsInAWin() throws Exception {
    // Clips 1 to 6 have results, clip 7 has none and three seconds are banked, so the screen opens
    // the super game on clip 7.
    save("1.txt", "2\n2\n1\n2\n2\n1\n0\n3");
    start(1, "EN");
    waitFor(() -> "ready".equals(game.DEL) && visible(R.id.view_sup));
    assertEquals(7, game.GAME);
    // With seconds to spend, the first press neither plays nor opens a dialog; the second press
    // opens the segment dialog.
    click(R.id.kn_video);
    assertEquals("ready", game.DEL);
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    click(R.id.kn_video);
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

    // Buying segment 1 spends a second, saved at once as line eight going from 3 to 2. Pressing it
    // again costs nothing, and buying segment 3 brings SEC to 1.
    click(R.id.t1);
    assertEquals("2\n2\n1\n2\n2\n1\n0\n2", saved("1.txt"));
    click(R.id.t1);
    assertEquals(2, game.SEC);
    click(R.id.t3);
    assertEquals(1, game.SEC);
    click(R.id.kn_video);
    assertEquals("play", game.DEL);
    // While timeVideo is between 0 and 6 (bought segment 1), the player is fully opaque. Between 6
    // and 12 (unbought segment 2), its alpha drops to 0.01, hiding it.
    waitFor(() -> game.timeVideo > 0 && game.timeVideo < 6);
    assertEquals(1f, game.findViewById(R.id.youTubePlayerView).getAlpha(), 0.001f);
    waitFor(() -> game.timeVideo > 6 && game.timeVideo < 12);
    assertEquals(0.01f, game.findViewById(R.id.youTubePlayerView).getAlpha(), 0.001f);

    waitFor(() -> visible(R.id.kn_ans3));
    assertEquals("A bird steals the banana", text(R.id.qw3));
    click(R.id.kn_ans3);
    waitFor(() -> text(R.id.text_general).equals("WIN"));
    // A win writes 6 to oh.txt. Afterwards clip 7 is saved as 2 and the banked line as 7, although
    // only one second was left.
    assertEquals("6", saved("oh.txt").split("\n")[0]);
    waitFor(() -> game.SEC == 7);
    assertEquals("2\n2\n1\n2\n2\n1\n2\n7", saved("1.txt"));
    click(R.id.kn_next);
    waitFor(game::isFinishing);
  }

  @Test
  public void superGameWithNoSecondsPlaysAtOnceAndAWrongPickEndsInALoss() throws Exception {
    // Clips 1 to 6 are all wrong and no seconds are banked, so the first press plays at once with
    // no dialog.
    save("2.txt", "1\n1\n1\n1\n1\n1\n0\n0");
    start(2, "EN");
    waitFor(() -> "ready".equals(game.DEL) && visible(R.id.view_sup));
    click(R.id.kn_video);
    assertEquals("play", game.DEL);
    waitFor(() -> visible(R.id.kn_ans3));
    click(R.id.kn_ans1);
    waitFor(() -> text(R.id.text_general).equals("LOSS"));
    // A loss marks clip 7 wrong and writes -1 to the banked line; no point goes to oh.txt.
    waitFor(() -> game.SEC == -1);
    assertEquals("1\n1\n1\n1\n1\n1\n1\n-1", saved("2.txt"));
    assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("oh.txt").exists());
  }

  @Test
  public void bannerShowsOnLoadAndPauseHidesWhilePlayingAndReturnsLongAfterItIsClosed() throws Exception {
    start(1, "EN");
    waitFor(() -> "ready".equals(game.DEL));
    // The banner shows once the clip is ready, hides while it plays and comes back on pause.
    assertTrue(visible(R.id.ads));
    click(R.id.kn_video);
    assertFalse(visible(R.id.ads));
    click(R.id.youTubePlayerView);
    assertTrue(visible(R.id.ads));

    // After ads_k closes the banner, the next 13 pauses keep it hidden and the 14th brings it
    // back.
    click(R.id.ads_k);
    waitFor(() -> !visible(R.id.ads));
    for (int i = 0; i < 13; i++) {
      click(R.id.kn_video);
      click(R.id.youTubePlayerView);
      assertFalse(visible(R.id.ads));
    }
    click(R.id.kn_video);
    click(R.id.youTubePlayerView);
    assertTrue(visible(R.id.ads));
  }

  private long interstitialsShown() {
    // Each show() of the stub ad logs "show" under InterstitialAd, so counting those logs counts
    // shows.
    return ShadowLog.getLogsForTag("InterstitialAd").stream().filter(log -> log.msg.equals("show")).count();
  }

  @Test
  public void anInterstitialIsShownAfterClipThreeOncePerLoad() throws Exception {
    // Clips 1 and 2 are right with two seconds banked, so playToTheAnswers plays clip 3.
    save("1.txt", "2\n2\n0\n0\n0\n0\n0\n2");
    playToTheAnswers();
    click(R.id.kn_ans2);
    waitFor(() -> interstitialsShown() == 1);

    // Playing on to "return" and 1.2 s more must not show a second ad. The stub's show() clears
    // loaded, so only a new loadAd allows another.
    click(R.id.kn_video);
    waitFor(() -> "return".equals(game.DEL));
    runFor(1200);
    assertEquals(1, interstitialsShown());
  }

  @Test
  public void noBannerAndNoInterstitialWhenAdsAreFree() throws Exception {
    // The third info line, ADS_FREE, is 1 here.
    startWith(2, "2\n0\n1\nEN\n0");
    waitFor(() -> "ready".equals(game.DEL));
    assertFalse(visible(R.id.ads));
    // Leaving by back-twice and then running 1.2 s gives any exit-time ad its chance; none shows.
    pressBack();
    waitFor(() -> game.exit_timer > 0);
    pressBack();
    runFor(1200);
    assertEquals(0, interstitialsShown());
  }
}
