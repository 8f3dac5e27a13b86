/*
 * Drives SplashActivity under Robolectric through three paths. On a first start with no info.txt,
 * it shows the language picker, and after RU is picked it writes info.txt and opens MenuActivity.
 * On a later start with info.txt present, it never shows the picker and still opens the menu. If
 * the user backs out and the screen is destroyed during the splash, nothing opens.
 */
package evdador.one_second_before;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

  /** Idles the main looper until the splash opens the next screen, failing after a real-time deadline. */
  private Intent waitForMenu(SplashActivity splash, Runnable eachIdle) throws Exception {
    // After every idle it checks for a started activity, so the first intent is returned as soon
    // as it is recorded. eachIdle lets a test assert on every pass.
    long deadline = System.currentTimeMillis() + 15000;
    while (System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
      shadowOf(splash.getMainLooper()).idle();
      eachIdle.run();
      Intent next = shadowOf(splash).getNextStartedActivity();
      if (next != null) return next;
    }
    throw new AssertionError("the menu did not open");
  }

  @Test
  public void firstStartAsksForTheLanguageSavesItAndOpensTheMenu() throws Exception {
    SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
    View lang = splash.findViewById(R.id.lang);
    long deadline = System.currentTimeMillis() + 10000;
    // The loop stops when the picker shows or after 10 s, and the assert below turns a timeout
    // into a clear failure.
    while (lang.getVisibility() != View.VISIBLE && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
      shadowOf(splash.getMainLooper()).idle();
    }
    assertEquals(View.VISIBLE, lang.getVisibility());

    splash.findViewById(R.id.lang_ru).performClick();
    Intent next = waitForMenu(splash, () -> { });

    assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
    // Five lines with RU fourth, the layout that the menu and game tests also save.
    assertEquals("2\n0\n0\nRU\n0", new String(Files.readAllBytes(splash.getFileStreamPath("info.txt").toPath()), StandardCharsets.UTF_8));
  }

  private static void saveEnglish() throws Exception {
    // buildActivity without setup gives a Context without running onCreate, so the file is in
    // place before the splash under test starts.
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
    try (FileOutputStream out = splash.getApplicationContext().openFileOutput("info.txt", 0)) {
      out.write("2\n0\n0\nEN\n0".getBytes(StandardCharsets.UTF_8));
    }
  }

  @Test
  public void laterStartReadsTheLanguageAndSkipsThePicker() throws Exception {
    saveEnglish();
    SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
    View lang = splash.findViewById(R.id.lang);
    // The check runs on every pass, so the picker showing even once fails the test.
    Intent next = waitForMenu(splash, () -> assertNotEquals(View.VISIBLE, lang.getVisibility()));

    assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("EN", splash.LANG);
  }

  @Test
  public void leavingDuringTheSplashOpensNoMenu() throws Exception {
    saveEnglish();
    ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
    SplashActivity splash = controller.get();
    splash.onBackPressed();
    controller.pause().stop().destroy();
    // It keeps idling for 9 s of real time so that any pending step has had its chance before the
    // check for a started activity.
    long end = System.currentTimeMillis() + 9000;
    while (System.currentTimeMillis() < end) {
      Thread.sleep(10);
      shadowOf(splash.getMainLooper()).idle();
    }
    assertNull(shadowOf(splash).getNextStartedActivity());
  }
}
