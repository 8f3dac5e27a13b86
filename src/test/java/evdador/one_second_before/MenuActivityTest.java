/*
 * Saves an info.txt whose fourth line is RU and starts the menu under Robolectric. It checks the
 * first and last button labels, then clicks the third button and checks that the recorded next
 * intent targets GameActivity with LEVEL 3.
 */
package evdador.one_second_before;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

  @Test
  public void levelButtonsAreLabelledInTheSavedLanguageAndOpenTheirLevel() throws Exception {
    try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("info.txt", 0)) {
      // This is the same five-line layout the splash writes; only line four, the language, matters
      // to the menu.
      out.write("2\n0\n0\nRU\n0".getBytes(StandardCharsets.UTF_8));
    }
    MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);

    assertEquals("1. Животные", ((Button) menu.findViewById(R.id.level1)).getText().toString());
    assertEquals("8. Катастрофы", ((Button) menu.findViewById(R.id.level8)).getText().toString());
    menu.findViewById(R.id.level3).performClick();
    Intent next = shadowOf(menu).getNextStartedActivity();
    assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(3, next.getIntExtra("LEVEL", 0));
  }
}
