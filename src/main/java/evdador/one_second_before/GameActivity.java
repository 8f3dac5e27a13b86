/*
 * Runs one quiz category of a video game: each clip plays in a chromeless YouTube player until a
 * set second, pauses and offers three answers, then resumes and judges the choice at a later
 * second. onCreate loads saved progress and settings and starts player setup; once the player is
 * ready, a position poll (getTimeVideo) calls gameTime once for each new whole second while DEL is
 * "play", and gameTime drives the countdown, the answer panel and scoring. Moving between clips
 * goes List, then animList, then levelLoad and cueVideo, after which onLoaded calls levelReady. A
 * correct answer adds one to the saved seconds bank SEC, which the seventh game spends to pick
 * which of six segments to watch. Every timed step is a task on the shared Timer that hops onto
 * the UI thread, and progress is rewritten to app-private text files after each change.
 */
package evdador.one_second_before;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;
import com.yandex.mobile.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click handler for every button and its own YouTube initialization
 * listener, so onClick and onInitializationSuccess are the entry points for user and player
 * events.
 */
public class GameActivity extends YouTubeBaseActivity implements View.OnClickListener, YouTubePlayer.OnInitializedListener {

  /**
   * The same request code is passed to the recovery dialog and checked in onActivityResult, which
   * retries initialization only when the two match.
   */
  private static final int RECOVERY_DIALOG_REQUEST = 1;
  private YouTubePlayerView youTubePlayerView;
  private AQuery aq;
  private YouTubePlayer player;
  /**
   * Banner state used by ads(): 0 means the banner may be shown, 1 means it is showing, and a
   * negative value counts calls since the user closed it.
   */
  int ADS = 0;
  int AUTH = 2;
  int REW = 0;
  int ADS_FREE = 0;
  String LANG = "NO";
  int SERT = 0;
  /**
   * One Timer is shared by every delayed step on this screen. Each task calls cancel() only on
   * itself (the spinner task is also cancelled by viewLoad), and all its work goes through
   * runOnUiThread, so the fields below are only touched on the UI thread.
   */
  Timer timer = new Timer();
  int load_timer = 0;
  TimerTask loadTask;
  /**
   * Counts 100 ms ticks after the first back press; while it is above 0, a second press leaves the
   * screen.
   */
  int exit_timer = 0;
  /**
   * Counts presses of the play button that game 7 refused; the rules dialog appears from the
   * second refusal on.
   */
  int rules_k = 0;
  /**
   * The last second the game logic has handled, moved one step per poll toward the player
   * position; levelLoad sets it to timePause, or to -1 in game 7 so that second 0 is handled as a
   * forward step.
   */
  int timeVideo = -1;
  String D = "";
  /**
   * Playback phase: "ready" after a clip loads, then "play", "pause", or "return" after it ends;
   * it is compared with ==, so only string literals may be assigned to it.
   */
  String DEL;
  /**
   * Answer button the player pressed, 1 to 3, or 0 when none; videoEnd resets it to 0.
   */
  int otv_user = 0;
  int otv_game;
  int SEC = 0;
  /**
   * TSG[k] becomes 1 once super game segment k (1 to 6) has been picked; slot 0 is not used, and
   * the array is not saved, so every new screen starts with nothing picked.
   */
  int[] TSG = new int[7];
  /**
   * Category number from the intent, default 1; it picks the start sound, the asset folder and the
   * progress file name.
   */
  int LEVEL = 0;
  /**
   * 0 is the menu slot, 1 to 6 are ordinary clips and 7 is the super game; List wraps 8 back to 0.
   */
  int GAME = 0;
  int INIT = 0;
  int[] WIN = { 0, 0, 0, 0, 0, 0, 0, 0 };
  String NAME;
  String URL;
  String Ans1;
  String Ans2;
  String Ans3;
  /**
   * timePause is the second at which the clip pauses for the question, and timeAns the second at
   * which the chosen answer is judged.
   */
  int timePause;
  int timeAns;
  private MyPlayerStateChangeListener playerStateChangeListener;
  private MyPlaybackEventListener playbackEventListener;
  private final int IDD_DI = 0;
  private AdView mAdView;
  private AdRequest mAdRequest;
  private AdRequest adRequest2;
  /**
   * Running total kept in oh.txt; viewOh adds to it and caps it at 100.
   */
  int oh;
  private InterstitialAd mInterstitialAd;
  /**
   * Set when a load is requested and cleared once shown, so one request leads to at most one
   * interstitial.
   */
  boolean readyInterstitial = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.game);
    aq = new AQuery(this);
    // ----------------------------------------------------------------------------
    mAdView = (AdView) findViewById(R.id.banner_view);
    mAdView.setBlockId("YOUR_BANNER_BLOCK_ID");
    // The layout variant tags the banner view: phone layouts get 320x50 and tablet layouts 728x90;
    // with any other tag no size is set here.
    if (findViewById(R.id.banner_view).getTag().equals("tel_screen")) mAdView.setAdSize(AdSize.BANNER_320x50);
    if (findViewById(R.id.banner_view).getTag().equals("tab_screen")) mAdView.setAdSize(AdSize.BANNER_728x90);
    mAdRequest = AdRequest.builder().build();
    mAdView.loadAd(mAdRequest);
    // The interstitial is only created here; loadInterstitial requests its content later, before
    // each point where it may be shown.
    mInterstitialAd = new InterstitialAd(this);
    mInterstitialAd.setBlockId("YOUR_INTERSTITIAL_BLOCK_ID");
    adRequest2 = new AdRequest.Builder().build();
    // ----------------------------------------------------------------------------
    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
    ((AQuery) aq.id(R.id.text_general)).typeface(font);
    ((AQuery) aq.id(R.id.ngame)).typeface(font);
    ((AQuery) aq.id(R.id.oh)).typeface(font);
    ((AQuery) aq.id(R.id.qw1)).typeface(font);
    ((AQuery) aq.id(R.id.qw2)).typeface(font);
    ((AQuery) aq.id(R.id.qw3)).typeface(font);
    // ----------------------------------------------------------------------------
    youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youTubePlayerView);
    // The result arrives through onInitializationSuccess or onInitializationFailure; player stays
    // null until then, which is why the click paths check it.
    youTubePlayerView.initialize(DeveloperKey.DEVELOPER_KEY, this);
    // ----------------------------------------------------------------------------
    playerStateChangeListener = new MyPlayerStateChangeListener();
    playbackEventListener = new MyPlaybackEventListener();
    // ----------------------------------------------------------------------------
    LinearLayout kn_video = (LinearLayout) findViewById(R.id.kn_video);
    LinearLayout kn_next = (LinearLayout) findViewById(R.id.kn_next);
    LinearLayout kn_prev = (LinearLayout) findViewById(R.id.kn_prev);
    LinearLayout kn_ans1 = (LinearLayout) findViewById(R.id.kn_ans1);
    LinearLayout kn_ans2 = (LinearLayout) findViewById(R.id.kn_ans2);
    LinearLayout kn_ans3 = (LinearLayout) findViewById(R.id.kn_ans3);
    LinearLayout t1 = (LinearLayout) findViewById(R.id.t1);
    LinearLayout t2 = (LinearLayout) findViewById(R.id.t2);
    LinearLayout t3 = (LinearLayout) findViewById(R.id.t3);
    LinearLayout t4 = (LinearLayout) findViewById(R.id.t4);
    LinearLayout t5 = (LinearLayout) findViewById(R.id.t5);
    LinearLayout t6 = (LinearLayout) findViewById(R.id.t6);
    ImageView ads_k = (ImageView) findViewById(R.id.ads_k);
    // ----------------------------------------------------------------------------
    youTubePlayerView.setOnClickListener(this);
    kn_video.setOnClickListener(this);
    kn_next.setOnClickListener(this);
    kn_prev.setOnClickListener(this);
    kn_ans1.setOnClickListener(this);
    kn_ans2.setOnClickListener(this);
    kn_ans3.setOnClickListener(this);
    t1.setOnClickListener(this);
    t2.setOnClickListener(this);
    t3.setOnClickListener(this);
    t4.setOnClickListener(this);
    t5.setOnClickListener(this);
    t6.setOnClickListener(this);
    ads_k.setOnClickListener(this);
    // ----------------------------------------------------------------------------
    LEVEL = getIntent().getIntExtra("LEVEL", 1);
    Read_Level();
    // Read_Info has to run before any text is chosen, since every text branch tests LANG.
    Read_Info();
    // ---------------
    mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    assets = this.getAssets();
    // At most one start sound is loaded; a LEVEL outside 1 to 8 leaves s_start at 0, which
    // playSound skips.
    if (LEVEL == 1) s_start = loadSound("raw" + "/start_animals.mp3");
    if (LEVEL == 2) s_start = loadSound("raw" + "/start_sport.mp3");
    if (LEVEL == 3) s_start = loadSound("raw" + "/start_transport.mp3");
    if (LEVEL == 4) s_start = loadSound("raw" + "/start_people.mp3");
    if (LEVEL == 5) s_start = loadSound("raw" + "/start_nature.mp3");
    if (LEVEL == 6) s_start = loadSound("raw" + "/start_kids.mp3");
    if (LEVEL == 7) s_start = loadSound("raw" + "/start_science.mp3");
    if (LEVEL == 8) s_start = loadSound("raw" + "/start_disasters.mp3");
    s_pause = loadSound("raw" + "/pause.mp3");
    s_timer = loadSound("raw" + "/timer.mp3");
    s_qwest = loadSound("raw" + "/qwest.mp3");
    s_choice = loadSound("raw" + "/choice.mp3");
    s_win = loadSound("raw" + "/win.mp3");
    s_loss = loadSound("raw" + "/loss.mp3");
    s_true = loadSound("raw" + "/true.mp3");
    s_false = loadSound("raw" + "/false.mp3");
    s_sec = loadSound("raw" + "/sec.mp3");
    s_list = loadSound("raw" + "/list.mp3");
    s_error = loadSound("raw" + "/error.mp3");
    s_click = loadSound("raw" + "/click.mp3");
    // ---------------
    viewLoad("visible");
    ((AQuery) aq.id(R.id.ngame)).text("");
    ((AQuery) aq.id(R.id.text_general)).text("");
    ((AQuery) aq.id(R.id.ads)).visibility(View.INVISIBLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    send_analytics_screen();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // With INIT at 0 the polling loop in getTimeVideo() stops, and hiding the spinner cancels its
    // task, so no task is left holding the closed screen.
    INIT = 0;
    viewLoad("invisible");
    if (player != null) player.release();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Walks the view tree from the root layout so drawables drop their links to the views of the
    // closed screen.
    unbindDrawables(findViewById(R.id.fon));
    System.gc();
  }

  private void unbindDrawables(View view) {
    if (view.getBackground() != null) {
      view.getBackground().setCallback(null);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        unbindDrawables(((ViewGroup) view).getChildAt(i));
      }
      ((ViewGroup) view).removeAllViews();
    }
    mSoundPool.release();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Only pauses a clip that is actually playing, so the pause sound and button do not appear on
    // an already paused or ended clip.
    if (DEL == "play" && player != null && player.isPlaying()) videoPause();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.kn_prev:
      gotoMenu();
      ((AQuery) aq.id(R.id.kn_prev)).animate(R.anim.anim_kn_list);
      break;
    case R.id.youTubePlayerView:
      if (DEL == "play" && player != null && player.isPlaying()) videoPause();
      break;
    case R.id.kn_video:
      ((AQuery) aq.id(R.id.kn_video)).animate(R.anim.kn_up);
      // In game 7, play is refused while 2 to 6 seconds remain unspent; for example, with SEC 3
      // the player must first pick segments until SEC is 1 or 0.
      if (GAME == 7 && SEC > 1 && SEC <= 6) {
        playSound(s_error);
        if (GAME == 7) {
          rules_k++;
          if (rules_k > 1) {
            D = "rules_sg";
            showDialog(IDD_DI);
          }
        }
      } else {
        videoPlay();
        playSound(s_click);
      }
      break;
    case R.id.kn_ans1:
      // Each answer button records its number and then runs ans_timer, which resumes the clip so
      // gameTime can judge it at timeAns.
      otv_user = 1;
      ans_timer();
      break;
    case R.id.kn_ans2:
      otv_user = 2;
      ans_timer();
      break;
    case R.id.kn_ans3:
      otv_user = 3;
      ans_timer();
      break;
    case R.id.kn_next:
      List(1);
      ((AQuery) aq.id(R.id.kn_next)).animate(R.anim.anim_kn_list);
      break;
    case R.id.t1:
      clickTSG(1);
      break;
    case R.id.t2:
      clickTSG(2);
      break;
    case R.id.t3:
      clickTSG(3);
      break;
    case R.id.t4:
      clickTSG(4);
      break;
    case R.id.t5:
      clickTSG(5);
      break;
    case R.id.t6:
      clickTSG(6);
      break;
    case R.id.ads_k:
      ads(-1);
      break;
    }
  }

  // ----------------------------------------------------------------------------------------------------------------------
  private void ads(int AD) {
    // AD=1 - показывает баннер
    // AD=0 - скрывает баннер и перезагружает его
    // AD=-1 - баннер закрыт пользователем (ADS становится отрицательным)
    // ADS<0 - уменьшается при каждом AD=1, на -14 показ снова разрешён
    if (ADS == -14) ADS = 0;
    // Worked example after a close: ADS becomes -1, each later ads(1) lowers it by one through the
    // last line, so 13 calls reach -14 and the 14th call resets it to 0 and shows the banner
    // again. ads(0) leaves a negative count as it is.
    if (AD == 1 && ADS_FREE == 0 && ADS == 0) {
      ((AQuery) aq.id(R.id.ads)).visibility(View.VISIBLE);
      ((AQuery) aq.id(R.id.ads_k)).animate(R.anim.anim_rec_on);
      ((AQuery) aq.id(R.id.banner_view)).animate(R.anim.anim_rec_on);
      ADS = 1;
    }
    if (AD == 0) {
      ((AQuery) aq.id(R.id.ads)).visibility(View.INVISIBLE);
      if (ADS == 1) ADS = 0;
      mAdView.loadAd(mAdRequest);
    }
    if (AD == -1) {
      ((AQuery) aq.id(R.id.ads_k)).animate(R.anim.anim_rec_off);
      ((AQuery) aq.id(R.id.banner_view)).animate(R.anim.anim_rec_off);
      // The task ticks at 0 and 1000 ms; on the second tick the banner is hidden, ADS set to -1
      // and a fresh ad requested, giving the close animation one second to play.
      timer.schedule(new TimerTask() {
        int t = 0;

        @Override
        public void run() {
          runOnUiThread(new Runnable() {
            public void run() {
              t++;
              if (t == 2) {
                ((AQuery) aq.id(R.id.ads)).visibility(View.INVISIBLE);
                ADS = -1;
                mAdView.loadAd(mAdRequest);
                cancel();
              }
            }
          });
        }
      }, 0, 1000);
    }
    // Runs after the show check, so the call that turned -14 into 0 shows the banner instead of
    // lowering the count again.
    if (AD == 1 && ADS < 0) ADS--;
  }

  public void loadInterstitial() {
    if (ADS_FREE == 0) {
      mInterstitialAd.loadAd(adRequest2);
      readyInterstitial = true;
    }
  }

  void displayInterstitial() {
    // Waits for the second tick, one second later, then shows only if the ad has loaded, ads are
    // allowed and the last request has not been shown yet.
    timer.schedule(new TimerTask() {
      int t = 0;

      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          public void run() {
            t++;
            if (t == 2) {
              if (mInterstitialAd.isLoaded() && ADS_FREE == 0 && readyInterstitial) {
                mInterstitialAd.show();
                readyInterstitial = false;
              }
              cancel();
            }
          }
        });
      }
    }, 0, 1000);
  }

  @Override
  public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
          boolean wasRestored) {
    this.player = player;
    player.setPlayerStateChangeListener(playerStateChangeListener);
    player.setPlaybackEventListener(playbackEventListener);
    // A restored player skips all setup, so the poll, the game choice and the first clip load
    // happen only on a fresh start.
    if (!wasRestored) {
      player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
      // Starts the self-repeating position poll. It keeps running until INIT goes back to 0.
      getTimeVideo();
      // Set after the first poll has already run with a position of 0; from the next tick on, the
      // poll reads the player.
      INIT = 1;
      // GAME is 1 plus the number of answered clips among 1 to 6; for example WIN
      // {_,2,1,0,0,0,0,0} gives 3. Once game 7 has a result it starts again from 1.
      if (GAME == 0) {
        GAME = 1;
        if (WIN[1] != 0) GAME++;
        if (WIN[2] != 0) GAME++;
        if (WIN[3] != 0) GAME++;
        if (WIN[4] != 0) GAME++;
        if (WIN[5] != 0) GAME++;
        if (WIN[6] != 0) GAME++;
        if (WIN[7] != 0) GAME = 1;
        if (LANG.equals("RU")) ((AQuery) aq.id(R.id.ngame)).text("Видео #" + GAME);
        if (LANG.equals("EN")) ((AQuery) aq.id(R.id.ngame)).text("Video #" + GAME);
        if (LANG.equals("RU") && GAME == 7) ((AQuery) aq.id(R.id.ngame)).text("Супер игра");
        if (LANG.equals("EN") && GAME == 7) ((AQuery) aq.id(R.id.ngame)).text("Super game");
        getTime();
      }
      // ----------------
      getTime();
      // List(0) only runs the title animation, which loads the game file and then calls levelLoad.
      List(0);
    }
  }

  void levelLoad() {
    ((AQuery) aq.id(R.id.view_ngame)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.kn_video)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.view_timer)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.view_ans)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.view_sup)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.text_general)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.view_oh)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.kn_ans1)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.kn_ans2)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.kn_ans3)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.kn_ans1)).background(R.drawable.nad_video_o1);
    ((AQuery) aq.id(R.id.kn_ans2)).background(R.drawable.nad_video_o2);
    ((AQuery) aq.id(R.id.kn_ans3)).background(R.drawable.nad_video_o3);
    ((AQuery) aq.id(R.id.kn_video)).background(R.drawable.kn_play);
    // A clip that already has a result shows the replay icon; getTimeVideo ignores such clips, so
    // replaying it cannot change the score.
    if (WIN[GAME] != 0) ((AQuery) aq.id(R.id.kn_video)).background(R.drawable.kn_return);
    readGame();
    timeVideo = timePause;
    // Game 7 starts at -1 so that the first forward step lands on second 0 and shows segment tile
    // 1.
    if (GAME == 7) timeVideo = -1;
    // Cueing does not start playback; onLoaded fires when the clip is ready and calls levelReady.
    player.cueVideo(URL);
    viewLoad("visible");
    ((AQuery) aq.id(R.id.text_general)).visibility(View.VISIBLE);
    ((AQuery) aq.id(R.id.text_general)).textColor(Color.argb(255, 180, 174, 151));
    ((AQuery) aq.id(R.id.text_general)).text("" + NAME);
  }

  // Файл игры: название, ссылка на видео, три ответа, номер верного ответа, секунда паузы, секунда ответа
  private void readGame() {
    String file = null;
    if (LANG.equals("RU")) file = "games/ru" + "/" + LEVEL + "/" + GAME + ".txt";
    if (LANG.equals("EN")) file = "games/en" + "/" + LEVEL + "/" + GAME + ".txt";
    try {
      AssetManager assetManager = getAssets();
      // Lines are read in order and only the first eight are used; if LANG is neither "RU" nor
      // "EN", file stays null here.
      InputStreamReader istream = new InputStreamReader(assetManager.open(file));
      BufferedReader in = new BufferedReader(istream);
      int i = 0;
      while (true) {
        String line = in.readLine();
        if (line == null) break;
        i++;
        if (i == 1) NAME = line;
        if (i == 2) URL = line;
        if (i == 3) Ans1 = line;
        if (i == 4) Ans2 = line;
        if (i == 5) Ans3 = line;
        // A line that is not a number throws NumberFormatException, which this IOException handler
        // does not catch.
        if (i == 6) otv_game = Integer.valueOf(line);
        if (GAME != 7) if (i == 7) timePause = Integer.valueOf(line);
        if (i == 8) timeAns = Integer.valueOf(line);
      }
      in.close();
    } catch (IOException e) {
    }
  }

  private void levelReady() {
    viewLoad("invisible");
    ((AQuery) aq.id(R.id.text_general)).textColor(Color.argb(255, 180, 174, 151));
    ((AQuery) aq.id(R.id.text_general)).text("" + NAME);
    ((AQuery) aq.id(R.id.kn_video)).visibility(View.VISIBLE);
    ((AQuery) aq.id(R.id.kn_video)).animate(R.anim.kn_up);
    playSound(s_start);
    viewTime("visible");
    // Still "ready", not "play", so the poll does not move the counter until the play button is
    // pressed.
    DEL = "ready";
    if (GAME == 7) {
      ((AQuery) aq.id(R.id.text_general)).visibility(View.INVISIBLE);
      ((AQuery) aq.id(R.id.view_sup)).visibility(View.VISIBLE);
      // With no seconds left, the segment choice is locked at once: clickTSG(0) spends nothing and
      // greys every unpicked tile.
      if (SEC == 0) clickTSG(0);
    }
    loadInterstitial();
  }

  private void videoPlay() {
    if (player != null) player.play();
    // Resuming from a pause leaves the seconds display as it is; any other start hides it.
    if (DEL != "pause") viewTime("invisible");
    ((AQuery) aq.id(R.id.kn_video)).visibility(View.INVISIBLE);
    DEL = "play";
  }

  private void videoPause() {
    player.pause();
    playSound(s_pause);
    DEL = "pause";
    ((AQuery) aq.id(R.id.kn_video)).background(R.drawable.kn_pause);
    ((AQuery) aq.id(R.id.kn_video)).visibility(View.VISIBLE);
    ((AQuery) aq.id(R.id.kn_video)).animate(R.anim.kn_up);
  }

  private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
    @Override
    public void onLoading() {
    }

    @Override
    public void onLoaded(String videoId) {
      // Fires once per cue, so the ready screen and the banner appear each time a clip is loaded.
      levelReady();
      ads(1);
    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoEnded() {
      // videoEnd runs for every end, including replays, because otv_user is reset there.
      videoEnd();
      ads(1);
      Log.d("t24", "onVideoEnded()");
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {
      // After this error the player field is cleared and INIT reset, so the poll stops and later
      // calls skip the missing player.
      if (reason == YouTubePlayer.ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION) {
        player = null;
        INIT = 0;
      }
      ((AQuery) aq.id(R.id.text_general)).text("");
      viewLoad("invisible");
    }
  }

  private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
    @Override
    public void onPlaying() {
      // The banner is hidden and reloaded whenever playback starts; onPaused and the pause moment
      // in gameTime bring it back.
      ads(0);
      // Called when playback starts, either due to user action or call to play().
    }

    @Override
    public void onBuffering(boolean isBuffering) {
      if (isBuffering) {
        // Buffering before playback shows the spinner; buffering in the middle of playback only
        // shows a short toast.
        if (!player.isPlaying()) viewLoad("visible");
        else {
          if (LANG.equals("RU")) sendMess("Буферизация...");
          if (LANG.equals("EN")) sendMess("Buffering...");
        }
      }
      if (!isBuffering) {
        viewLoad("invisible");
      }
      // Called when a buffer starts or ends.
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onPaused() {
      ads(1);
    }

    @Override
    public void onSeekTo(int endPositionMillis) {
      // Called when a jump in playback position occurs, either due to user scrubbing or call to seekRelativeMillis() or seekToMillis()
    }
  }

  // Опрашивает позицию видео и продвигает игровой таймер на каждую новую секунду
  private void getTimeVideo() {
    int timeVideo_temp = 0;
    if (INIT == 1) {
      // Whole seconds by integer division, for example 12999 ms gives 12.
      timeVideo_temp = player.getCurrentTimeMillis() / 1000;
    }
    // Moving one step per poll means every second crossed is handled once even after a jump: with
    // timeVideo 10 and the player at 13, three polls call gameTime for 11, 12 and 13.
    if (timeVideo != timeVideo_temp && DEL == "play" && WIN[GAME] == 0) {
      if (timeVideo < timeVideo_temp) {
        timeVideo++;
        gameTime();
      }
      // A backward step, such as the walk from timePause down to 0 after levelLoad, only refreshes
      // the countdown text and never calls gameTime; with timePause 20 the text ends at 21 when
      // the counter reaches 0.
      if (timeVideo > timeVideo_temp) {
        timeVideo--;
        if (GAME != 7) {
          if (LANG.equals("RU")) ((AQuery) aq.id(R.id.text_general)).text("За " + (timePause - timeVideo + 1) + " секунд до...?");
          if (LANG.equals("EN")) ((AQuery) aq.id(R.id.text_general)).text("" + (timePause - timeVideo + 1) + " second before...?");
        }
      }
    }
    // Each round schedules a new task that ticks at 0 and 50 ms; cancel() inside the Runnable
    // cancels that enclosing task, and its second tick starts the next round, giving a poll of
    // about 50 ms.
    timer.schedule(new TimerTask() {
      int t = 0;

      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          public void run() {
            t++;
            if (t == 2) cancel();
            if (t == 2 && INIT == 1) getTimeVideo();
          }
        });
      }
    }, 0, 50);
  }

  private void gameTime() {
    // Countdown for timePause 20: at second 17 the text shows 4, and seconds 17, 18 and 19 (3, 2
    // and 1 left) each add a pulse and a tick sound.
    if (timeVideo < timePause && GAME != 7) {
      if (LANG.equals("RU")) ((AQuery) aq.id(R.id.text_general)).text("За " + (timePause - timeVideo + 1) + " секунд до...?");
      if (LANG.equals("EN")) ((AQuery) aq.id(R.id.text_general)).text("" + (timePause - timeVideo + 1) + " second before...?");
    }
    if ((timePause - timeVideo) == 3 && GAME != 7) {
      ((AQuery) aq.id(R.id.text_general)).animate(R.anim.anim_on);
      playSound(s_timer);
    }
    if ((timePause - timeVideo) == 2 && GAME != 7) {
      ((AQuery) aq.id(R.id.text_general)).animate(R.anim.anim_on);
      playSound(s_timer);
    }
    if ((timePause - timeVideo) == 1 && GAME != 7) {
      ((AQuery) aq.id(R.id.text_general)).animate(R.anim.anim_on);
      playSound(s_timer);
    }
    // At the pause second the clip is paused and hidden, the answers are filled in, and the task
    // below reveals the three buttons at 1.8, 2.4 and 3.0 seconds.
    if (timeVideo == timePause && GAME != 7) {
      ads(1);
      if (LANG.equals("RU")) ((AQuery) aq.id(R.id.text_general)).text("За секунду до...?");
      if (LANG.equals("EN")) ((AQuery) aq.id(R.id.text_general)).text("One second before...?");
      ((AQuery) aq.id(R.id.text_general)).animate(R.anim.anim_on);
      ((AQuery) aq.id(R.id.qw1)).text(Ans1);
      ((AQuery) aq.id(R.id.qw2)).text(Ans2);
      ((AQuery) aq.id(R.id.qw3)).text(Ans3);
      videoPause();
      ((AQuery) aq.id(R.id.youTubePlayerView)).animate(R.anim.anim_tv_off);
      ((AQuery) aq.id(R.id.youTubePlayerView)).visibility(View.INVISIBLE);
      ((AQuery) aq.id(R.id.kn_video)).background(R.drawable.kn_pause);
      ((AQuery) aq.id(R.id.kn_video)).animate(R.anim.anim_tv_off);
      ((AQuery) aq.id(R.id.kn_video)).visibility(View.INVISIBLE);
      ((AQuery) aq.id(R.id.view_ans)).visibility(View.VISIBLE);
      timer.schedule(new TimerTask() {
        int t = 0;

        @Override
        public void run() {
          runOnUiThread(new Runnable() {
            public void run() {
              t++;
              if (t == 4) {
                playSound(s_qwest);
                ((AQuery) aq.id(R.id.kn_ans1)).visibility(View.VISIBLE);
                ((AQuery) aq.id(R.id.kn_ans1)).animate(R.anim.anim_ans);
              }
              if (t == 5) {
                playSound(s_qwest);
                ((AQuery) aq.id(R.id.kn_ans2)).visibility(View.VISIBLE);
                ((AQuery) aq.id(R.id.kn_ans2)).animate(R.anim.anim_ans);
              }
              if (t == 6) {
                playSound(s_qwest);
                ((AQuery) aq.id(R.id.kn_ans3)).visibility(View.VISIBLE);
                ((AQuery) aq.id(R.id.kn_ans3)).animate(R.anim.anim_ans);
              }
              if (t == 6) cancel();
            }
          });
        }
      }, 0, 600);
    }
    // && binds tighter than ||: ordinary clips are judged at timeAns even if no answer was chosen,
    // while game 7 is judged there only after an answer.
    if (timeVideo == timeAns && GAME != 7 || GAME == 7 && timeVideo == timeAns && otv_user != 0) {
      if (otv_user == otv_game) {
        if (LANG.equals("RU")) ((AQuery) aq.id(R.id.text_general)).text("Правильно!");
        if (LANG.equals("EN")) ((AQuery) aq.id(R.id.text_general)).text("Right!");
        if (LANG.equals("RU") && GAME == 7) ((AQuery) aq.id(R.id.text_general)).text("ПОБЕДА!");
        if (LANG.equals("EN") && GAME == 7) ((AQuery) aq.id(R.id.text_general)).text("WIN");
        ((AQuery) aq.id(R.id.text_general)).textColor(Color.argb(255, 255, 145, 11));
        playSound(s_true);
        // Saving right away keeps the result if the screen closes, and the nonzero WIN stops the
        // poll from calling gameTime again for this clip.
        WIN[GAME] = 2;
        Write_Level();
        // A right answer adds 1 to the running total, or 6 for the super game.
        if (GAME != 7) viewOh(1);
        if (GAME == 7) viewOh(6);
      }
      if (otv_user != otv_game) {
        if (LANG.equals("RU")) ((AQuery) aq.id(R.id.text_general)).text("Неправильно!");
        if (LANG.equals("EN")) ((AQuery) aq.id(R.id.text_general)).text("Wrong!");
        if (LANG.equals("RU") && GAME == 7) ((AQuery) aq.id(R.id.text_general)).text("ПОРАЖЕНИЕ!");
        if (LANG.equals("EN") && GAME == 7) ((AQuery) aq.id(R.id.text_general)).text("LOSS");
        ((AQuery) aq.id(R.id.text_general)).textColor(Color.argb(255, 159, 60, 27));
        playSound(s_false);
        WIN[GAME] = 1;
        Write_Level();
      }
      ((AQuery) aq.id(R.id.text_general)).textSize(35);
      ((AQuery) aq.id(R.id.text_general)).animate(R.anim.anim_on);
      if (GAME == 7) loadInterstitial();
    }
    // Before an answer is chosen, game 7 swaps the segment tile every 6 seconds; a segment that
    // was not picked keeps playing but at alpha 0.01, which hides it.
    if (GAME == 7 && otv_user == 0) {
      // 00 and 06 are octal literals with the same values as decimal 0 and 6.
      if (timeVideo == 00) {
        youTubePlayerView.setAlpha(1);
        ((AQuery) aq.id(R.id.t1)).visibility(View.VISIBLE);
        if (TSG[1] == 1) ((AQuery) aq.id(R.id.t1)).background(R.drawable.t1_p);
        if (TSG[1] == 0) ((AQuery) aq.id(R.id.t1)).background(R.drawable.t0_p);
        if (TSG[1] == 0) youTubePlayerView.setAlpha(0.01f);
      }
      if (timeVideo == 06) {
        youTubePlayerView.setAlpha(1);
        // When a hidden segment gives way to a picked one, the player is animated back in.
        if (TSG[1] == 0 && TSG[2] == 1) ((AQuery) aq.id(R.id.youTubePlayerView)).animate(R.anim.anim_nav_on);
        ((AQuery) aq.id(R.id.t1)).animate(R.anim.anim_t_out);
        ((AQuery) aq.id(R.id.t1)).visibility(View.INVISIBLE);
        ((AQuery) aq.id(R.id.t2)).visibility(View.VISIBLE);
        if (TSG[2] == 1) ((AQuery) aq.id(R.id.t2)).background(R.drawable.t2_p);
        if (TSG[2] == 0) ((AQuery) aq.id(R.id.t2)).background(R.drawable.t0_p);
        if (TSG[2] == 0) youTubePlayerView.setAlpha(0.01f);
      }
      if (timeVideo == 12) {
        youTubePlayerView.setAlpha(1);
        if (TSG[2] == 0 && TSG[3] == 1) ((AQuery) aq.id(R.id.youTubePlayerView)).animate(R.anim.anim_nav_on);
        ((AQuery) aq.id(R.id.t2)).animate(R.anim.anim_t_out);
        ((AQuery) aq.id(R.id.t2)).visibility(View.INVISIBLE);
        ((AQuery) aq.id(R.id.t3)).visibility(View.VISIBLE);
        if (TSG[3] == 1) ((AQuery) aq.id(R.id.t3)).background(R.drawable.t3_p);
        if (TSG[3] == 0) ((AQuery) aq.id(R.id.t3)).background(R.drawable.t0_p);
        if (TSG[3] == 0) youTubePlayerView.setAlpha(0.01f);
      }
      if (timeVideo == 18) {
        youTubePlayerView.setAlpha(1);
        if (TSG[3] == 0 && TSG[4] == 1) ((AQuery) aq.id(R.id.youTubePlayerView)).animate(R.anim.anim_nav_on);
        ((AQuery) aq.id(R.id.t3)).animate(R.anim.anim_t_out);
        ((AQuery) aq.id(R.id.t3)).visibility(View.INVISIBLE);
        ((AQuery) aq.id(R.id.t4)).visibility(View.VISIBLE);
        if (TSG[4] == 1) ((AQuery) aq.id(R.id.t4)).background(R.drawable.t4_p);
        if (TSG[4] == 0) ((AQuery) aq.id(R.id.t4)).background(R.drawable.t0_p);
        if (TSG[4] == 0) youTubePlayerView.setAlpha(0.01f);
      }
      if (timeVideo == 24) {
        youTubePlayerView.setAlpha(1);
        if (TSG[4] == 0 && TSG[5] == 1) ((AQuery) aq.id(R.id.youTubePlayerView)).animate(R.anim.anim_nav_on);
        ((AQuery) aq.id(R.id.t4)).animate(R.anim.anim_t_out);
        ((AQuery) aq.id(R.id.t4)).visibility(View.INVISIBLE);
        ((AQuery) aq.id(R.id.t5)).visibility(View.VISIBLE);
        if (TSG[5] == 1) ((AQuery) aq.id(R.id.t5)).background(R.drawable.t5_p);
        if (TSG[5] == 0) ((AQuery) aq.id(R.id.t5)).background(R.drawable.t0_p);
        if (TSG[5] == 0) youTubePlayerView.setAlpha(0.01f);
      }
      if (timeVideo == 30) {
        youTubePlayerView.setAlpha(1);
        if (TSG[5] == 0 && TSG[6] == 1) ((AQuery) aq.id(R.id.youTubePlayerView)).animate(R.anim.anim_nav_on);
        ((AQuery) aq.id(R.id.t5)).animate(R.anim.anim_t_out);
        ((AQuery) aq.id(R.id.t5)).visibility(View.INVISIBLE);
        ((AQuery) aq.id(R.id.t6)).visibility(View.VISIBLE);
        if (TSG[6] == 1) ((AQuery) aq.id(R.id.t6)).background(R.drawable.t6_p);
        if (TSG[6] == 0) ((AQuery) aq.id(R.id.t6)).background(R.drawable.t0_p);
        if (TSG[6] == 0) youTubePlayerView.setAlpha(0.01f);
      }
      if (timeVideo == 36) {
      }
    }
  }

  private void ans_timer() {
    playSound(s_choice);
    if (otv_user == 1) {
      ((AQuery) aq.id(R.id.kn_ans1)).background(R.drawable.nad_video_o1_on);
      ((AQuery) aq.id(R.id.kn_ans1)).textColor(Color.argb(255, 255, 145, 11));
      ((AQuery) aq.id(R.id.kn_ans1)).animate(R.anim.anim_ans_this);
      ((AQuery) aq.id(R.id.kn_ans2)).animate(R.anim.anim_ans_ather);
      ((AQuery) aq.id(R.id.kn_ans3)).animate(R.anim.anim_ans_ather);
    }
    if (otv_user == 2) {
      ((AQuery) aq.id(R.id.kn_ans2)).background(R.drawable.nad_video_o2_on);
      ((AQuery) aq.id(R.id.kn_ans2)).textColor(Color.argb(255, 255, 145, 11));
      ((AQuery) aq.id(R.id.kn_ans1)).animate(R.anim.anim_ans_ather);
      ((AQuery) aq.id(R.id.kn_ans2)).animate(R.anim.anim_ans_this);
      ((AQuery) aq.id(R.id.kn_ans3)).animate(R.anim.anim_ans_ather);
    }
    if (otv_user == 3) {
      ((AQuery) aq.id(R.id.kn_ans3)).background(R.drawable.nad_video_o3_on);
      ((AQuery) aq.id(R.id.kn_ans3)).textColor(Color.argb(255, 255, 145, 11));
      ((AQuery) aq.id(R.id.kn_ans1)).animate(R.anim.anim_ans_ather);
      ((AQuery) aq.id(R.id.kn_ans2)).animate(R.anim.anim_ans_ather);
      ((AQuery) aq.id(R.id.kn_ans3)).animate(R.anim.anim_ans_this);
    }
    ((AQuery) aq.id(R.id.kn_ans1)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.kn_ans2)).visibility(View.INVISIBLE);
    ((AQuery) aq.id(R.id.kn_ans3)).visibility(View.INVISIBLE);
    // Ticks every 100 ms: at 500 ms (t 6) the chosen answer is echoed and the player shown again,
    // at 700 ms (t 8) playback resumes so the poll can reach timeAns.
    timer.schedule(new TimerTask() {
      int t = 0;

      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          public void run() {
            t++;
            if (t == 6) {
              ((AQuery) aq.id(R.id.text_general)).visibility(View.VISIBLE);
              if (otv_user == 1) ((AQuery) aq.id(R.id.text_general)).text(Ans1 + "?");
              if (otv_user == 2) ((AQuery) aq.id(R.id.text_general)).text(Ans2 + "?");
              if (otv_user == 3) ((AQuery) aq.id(R.id.text_general)).text(Ans3 + "?");
              ((AQuery) aq.id(R.id.text_general)).textSize(25);
              ((AQuery) aq.id(R.id.text_general)).textColor(Color.argb(255, 100, 182, 164));
              ((AQuery) aq.id(R.id.text_general)).animate(R.anim.anim_tras);
              ((AQuery) aq.id(R.id.youTubePlayerView)).visibility(View.VISIBLE);
              ((AQuery) aq.id(R.id.youTubePlayerView)).animate(R.anim.anim_tv_on);
              ((AQuery) aq.id(R.id.kn_video)).visibility(View.INVISIBLE);
            }
            if (t == 8) {
              player.play();
              DEL = "play";
              ((AQuery) aq.id(R.id.view_ans)).visibility(View.INVISIBLE);
              cancel();
            }
          }
        });
      }
    }, 0, 100);
  }

  private void videoEnd() {
    // After clips 3 and 6 an interstitial is shown if one was loaded.
    if (GAME == 3 || GAME == 6) displayInterstitial();
    if (GAME != 7) {
      ((AQuery) aq.id(R.id.kn_video)).background(R.drawable.kn_return);
      ((AQuery) aq.id(R.id.kn_video)).visibility(View.VISIBLE);
      ((AQuery) aq.id(R.id.kn_video)).animate(R.anim.kn_up);
      ((AQuery) aq.id(R.id.kn_next)).animate(R.anim.anim_kn_list);
      DEL = "return";
      // A right answer earns one second in the bank; otv_user is reset afterwards, so a replay of
      // the same clip earns nothing.
      if (otv_user == otv_game) viewTime("plus");
      if (otv_user != otv_game) viewTime("visible");
      otv_user = 0;
    }
    // ---------------------------------------------------------
    if (GAME == 7 && otv_user == 0 && WIN[7] == 0) {
      // The super game ends with no answer yet: the segment view is closed and the answers appear
      // at 500, 1000 and 1500 ms.
      youTubePlayerView.setAlpha(1);
      ((AQuery) aq.id(R.id.t6)).animate(R.anim.anim_t_out);
      ((AQuery) aq.id(R.id.t6)).visibility(View.INVISIBLE);
      ((AQuery) aq.id(R.id.youTubePlayerView)).visibility(View.INVISIBLE);
      ((AQuery) aq.id(R.id.kn_video)).visibility(View.INVISIBLE);
      ((AQuery) aq.id(R.id.qw1)).text(Ans1);
      ((AQuery) aq.id(R.id.qw2)).text(Ans2);
      ((AQuery) aq.id(R.id.qw3)).text(Ans3);
      ((AQuery) aq.id(R.id.youTubePlayerView)).visibility(View.INVISIBLE);
      ((AQuery) aq.id(R.id.kn_video)).visibility(View.INVISIBLE);
      ((AQuery) aq.id(R.id.view_ans)).visibility(View.VISIBLE);
      timer.schedule(new TimerTask() {
        int t = 0;

        @Override
        public void run() {
          runOnUiThread(new Runnable() {
            public void run() {
              t++;
              if (t == 2) {
                playSound(s_qwest);
                ((AQuery) aq.id(R.id.kn_ans1)).visibility(View.VISIBLE);
                ((AQuery) aq.id(R.id.kn_ans1)).animate(R.anim.anim_ans);
              }
              if (t == 3) {
                playSound(s_qwest);
                ((AQuery) aq.id(R.id.kn_ans2)).visibility(View.VISIBLE);
                ((AQuery) aq.id(R.id.kn_ans2)).animate(R.anim.anim_ans);
              }
              if (t == 4) {
                playSound(s_qwest);
                ((AQuery) aq.id(R.id.kn_ans3)).visibility(View.VISIBLE);
                ((AQuery) aq.id(R.id.kn_ans3)).animate(R.anim.anim_ans);
              }
              if (t == 6) cancel();
            }
          });
        }
      }, 0, 500);
    }
    // ---------------------------------------------------------
    if (GAME == 7 && otv_user != 0) {
      ((AQuery) aq.id(R.id.kn_video)).background(R.drawable.kn_return);
      ((AQuery) aq.id(R.id.kn_video)).visibility(View.VISIBLE);
      ((AQuery) aq.id(R.id.kn_video)).animate(R.anim.kn_up);
      ((AQuery) aq.id(R.id.kn_next)).animate(R.anim.anim_kn_list);
      // The second end of game 7, after an answer: SEC is set to 7 for a win or -1 for a loss,
      // which also locks further segment picks.
      if (otv_user == otv_game) {
        viewTime("win");
        playSound(s_win);
      }
      if (otv_user != otv_game) {
        viewTime("loss");
        playSound(s_loss);
      }
      otv_user = 0;
      DEL = "return";
    }
  }

  private void viewTime(String T) {
    if (T == "visible") {
      ((AQuery) aq.id(R.id.view_timer)).visibility(View.VISIBLE);
      ((AQuery) aq.id(R.id.view_timer)).animate(R.anim.anim_leble_on);
    }
    if (T == "invisible") {
      ((AQuery) aq.id(R.id.view_timer)).animate(R.anim.anim_leble_off);
      ((AQuery) aq.id(R.id.view_timer)).visibility(View.INVISIBLE);
    }
    // Spends one second, redraws the bank and saves it right away.
    if (T == "minus") {
      SEC--;
      getTime();
      Write_Level();
    }
    if (T == "plus") {
      ((AQuery) aq.id(R.id.view_timer)).visibility(View.VISIBLE);
      ((AQuery) aq.id(R.id.view_timer)).animate(R.anim.anim_leble_on);
      // Adds the earned second at the fifth 100 ms tick (400 ms), after the seconds display has
      // animated in.
      timer.schedule(new TimerTask() {
        int t = 0;

        @Override
        public void run() {
          runOnUiThread(new Runnable() {
            public void run() {
              t++;
              if (t == 5) {
                SEC++;
                getTime();
                playSound(s_sec);
                Write_Level();
              }
              if (t == 6) cancel();
            }
          });
        }
      }, 0, 100);
    }
    if (T == "win") {
      SEC = 7;
      getTime();
      ((AQuery) aq.id(R.id.view_timer)).visibility(View.VISIBLE);
      ((AQuery) aq.id(R.id.view_timer)).animate(R.anim.anim_leble_on);
      Write_Level();
    }
    if (T == "loss") {
      SEC = -1;
      getTime();
      ((AQuery) aq.id(R.id.view_timer)).visibility(View.VISIBLE);
      ((AQuery) aq.id(R.id.view_timer)).animate(R.anim.anim_leble_on);
      Write_Level();
    }
  }

  /**
   * Draws the bank from SEC; 0 to 6 each have an image, above 6 is the win image and below 0 the
   * loss image.
   */
  private void getTime() {
    if (SEC == 0) ((AQuery) aq.id(R.id.view_timer)).background(R.drawable.sec00);
    if (SEC == 1) ((AQuery) aq.id(R.id.view_timer)).background(R.drawable.sec11);
    if (SEC == 2) ((AQuery) aq.id(R.id.view_timer)).background(R.drawable.sec22);
    if (SEC == 3) ((AQuery) aq.id(R.id.view_timer)).background(R.drawable.sec33);
    if (SEC == 4) ((AQuery) aq.id(R.id.view_timer)).background(R.drawable.sec44);
    if (SEC == 5) ((AQuery) aq.id(R.id.view_timer)).background(R.drawable.sec55);
    if (SEC == 6) ((AQuery) aq.id(R.id.view_timer)).background(R.drawable.sec66);
    if (SEC > 6) ((AQuery) aq.id(R.id.view_timer)).background(R.drawable.sec_win);
    if (SEC < 0) ((AQuery) aq.id(R.id.view_timer)).background(R.drawable.sec_loss);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back goes through the same double-press exit as the previous button.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      gotoMenu();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void clickTSG(int T) {
    if (T != 0) playSound(s_click);
    // A tile can be bought only while SEC is above 0 and that tile is not yet picked; T 0 skips
    // the check. For example, with SEC 2, picking tile 3 leaves 1, picking tile 5 leaves 0 and
    // locks the rest, and pressing tile 3 again only clicks.
    if (SEC > 0 && (T == 1 && TSG[1] == 0 || T == 2 && TSG[2] == 0 || T == 3 && TSG[3] == 0
            || T == 4 && TSG[4] == 0 || T == 5 && TSG[5] == 0 || T == 6 && TSG[6] == 0)
            || T == 0) {
      if (T == 1) ((AQuery) aq.id(R.id.t1)).background(R.drawable.t1_on);
      if (T == 2) ((AQuery) aq.id(R.id.t2)).background(R.drawable.t2_on);
      if (T == 3) ((AQuery) aq.id(R.id.t3)).background(R.drawable.t3_on);
      if (T == 4) ((AQuery) aq.id(R.id.t4)).background(R.drawable.t4_on);
      if (T == 5) ((AQuery) aq.id(R.id.t5)).background(R.drawable.t5_on);
      if (T == 6) ((AQuery) aq.id(R.id.t6)).background(R.drawable.t6_on);
      if (T == 1) TSG[1] = 1;
      if (T == 2) TSG[2] = 1;
      if (T == 3) TSG[3] = 1;
      if (T == 4) TSG[4] = 1;
      if (T == 5) TSG[5] = 1;
      if (T == 6) TSG[6] = 1;
      if (T != 0) viewTime("minus");
      // Once the bank is empty, unpicked tiles fade out and are set to the greyed image 200 ms
      // later.
      if (SEC == 0) {
        playSound(s_list);
        if (TSG[1] == 0) ((AQuery) aq.id(R.id.t1)).animate(R.anim.anim_t_out);
        if (TSG[2] == 0) ((AQuery) aq.id(R.id.t2)).animate(R.anim.anim_t_out);
        if (TSG[3] == 0) ((AQuery) aq.id(R.id.t3)).animate(R.anim.anim_t_out);
        if (TSG[4] == 0) ((AQuery) aq.id(R.id.t4)).animate(R.anim.anim_t_out);
        if (TSG[5] == 0) ((AQuery) aq.id(R.id.t5)).animate(R.anim.anim_t_out);
        if (TSG[6] == 0) ((AQuery) aq.id(R.id.t6)).animate(R.anim.anim_t_out);
        timer.schedule(new TimerTask() {
          int t = 0;

          @Override
          public void run() {
            runOnUiThread(new Runnable() {
              public void run() {
                t++;
                if (t == 2) {
            if (TSG[1] == 0) ((AQuery) aq.id(R.id.t1)).background(R.drawable.t_n);
            if (TSG[2] == 0) ((AQuery) aq.id(R.id.t2)).background(R.drawable.t_n);
            if (TSG[3] == 0) ((AQuery) aq.id(R.id.t3)).background(R.drawable.t_n);
            if (TSG[4] == 0) ((AQuery) aq.id(R.id.t4)).background(R.drawable.t_n);
            if (TSG[5] == 0) ((AQuery) aq.id(R.id.t5)).background(R.drawable.t_n);
            if (TSG[6] == 0) ((AQuery) aq.id(R.id.t6)).background(R.drawable.t_n);
                  cancel();
                }
              }
            });
          }
        }, 0, 200);
      }
    }

  }

  /**
   * load_timer makes sure only one spinner task runs at a time. The frames cycle load1 to load3
   * every 500 ms until "invisible" sets load_timer back to 0 and cancels the task.
   */
  private void viewLoad(String V) {
    if (V == "visible") ((AQuery) aq.id(R.id.view_load)).visibility(View.VISIBLE);
    if (V == "invisible") {
      load_timer = 0;
      if (loadTask != null) loadTask.cancel();
      ((AQuery) aq.id(R.id.view_load)).visibility(View.INVISIBLE);
    }
    // load_timer keeps a second "visible" call from starting another spinner task while one is
    // running.
    if (V == "visible" && load_timer == 0) {
      load_timer = 1;
      timer.schedule(loadTask = new TimerTask() {
        int t = 0;

        @Override
        public void run() {
          runOnUiThread(new Runnable() {
            public void run() {
              if (load_timer == 0) cancel();
              if (load_timer == 1) t++;
              if (t == 1) ((AQuery) aq.id(R.id.view_load)).background(R.drawable.load1);
              if (t == 2) ((AQuery) aq.id(R.id.view_load)).background(R.drawable.load2);
              if (t == 3) {
                ((AQuery) aq.id(R.id.view_load)).background(R.drawable.load3);
                // Resetting to 0 makes the next tick show load1 again, so the three frames cycle.
                t = 0;
              }
            }
          });
        }
      }, 0, 500);
    }
  }

  private void viewOh(int P) {
    ((AQuery) aq.id(R.id.oh)).text("+" + P);
    if (P == 6 && LANG.equals("RU")) ((AQuery) aq.id(R.id.oh)).text("ДА!");
    if (P == 6 && LANG.equals("EN")) ((AQuery) aq.id(R.id.oh)).text("YES!");
    ((AQuery) aq.id(R.id.view_oh)).visibility(View.VISIBLE);
    ((AQuery) aq.id(R.id.view_oh)).animate(R.anim.anim_oh);
    ((AQuery) aq.id(R.id.view_oh)).visibility(View.INVISIBLE);
    // The stored total is read again before adding, so additions saved elsewhere are kept; for
    // example 98 plus 6 is capped at 100.
    Read_Oh();
    oh = oh + P;
    if (oh > 100) oh = 100;
    Write_Oh();
  }

  private void List(int L) {
    playSound(s_click);
    // The else belongs to the inner if, so the error sound plays only for the next button when
    // moving is refused: no player, a clip still playing, or the current clip unanswered.
    if (L == 1) if (player != null && !player.isPlaying() && (WIN[GAME] != 0 || GAME == 0)) {
      GAME++;
      ((AQuery) aq.id(R.id.text_general)).text("");
      // Stepping past game 7 goes to slot 0, which animList treats as leaving for the menu.
      if (GAME == 8) GAME = 0;
      animList();
    } else playSound(s_error);
    if (L == 0) animList();
  }

  private void animList() {
    // Ticks every 100 ms: the title panel shows at once, the new title and game file at 400 ms (t
    // 5), and the clip load or exit at 1.9 s (t 20).
    timer.schedule(new TimerTask() {
      int t = 0;

      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          public void run() {
            t++;
            if (t == 1) {
              ((AQuery) aq.id(R.id.view_ngame)).visibility(View.VISIBLE);
              ((AQuery) aq.id(R.id.view_ngame)).animate(R.anim.anim_nav_on);
            }
            if (t == 5) {
              if (LANG.equals("RU")) {
                ((AQuery) aq.id(R.id.ngame)).text("Видео #" + GAME);
                if (GAME == 0) ((AQuery) aq.id(R.id.ngame)).text("Меню");
                if (GAME == 7) ((AQuery) aq.id(R.id.ngame)).text("Супер игра");
              }
              if (LANG.equals("EN")) {
                ((AQuery) aq.id(R.id.ngame)).text("Video #" + GAME);
                if (GAME == 0) ((AQuery) aq.id(R.id.ngame)).text("Menu");
                if (GAME == 7) ((AQuery) aq.id(R.id.ngame)).text("Super game");
              }
              playSound(s_list);
              ((AQuery) aq.id(R.id.ngame)).animate(R.anim.kn_up);
              readGame();
            }
            if (t == 20) {
              if (GAME > 0) levelLoad();
              if (GAME == 0) {
                // Slot 0 closes the screen, after requesting an interstitial for every category
                // except 1.
                if (LEVEL != 1) displayInterstitial();
                finish();
              }
              ((AQuery) aq.id(R.id.view_ngame)).animate(R.anim.anim_nav_off);
              ((AQuery) aq.id(R.id.view_ngame)).visibility(View.INVISIBLE);
              cancel();
            }
          }
        });
      }
    }, 0, 100);
  }

  private void gotoMenu() {
    playSound(s_click);
    if (DEL == "play" && player != null && player.isPlaying()) videoPause();
    // The first press only starts the countdown; exit_timer is still 0 within this call because
    // the increments are posted to the UI thread, so one press never exits.
    if (exit_timer == 0) {
      if (LANG.equals("RU")) sendMess("Для выхода нажмите еще раз");
      if (LANG.equals("EN")) sendMess("Click again to exit");
      temerExit();
    }
    if (exit_timer > 0) {
      // An interstitial is requested on exit except when leaving game 7 in category 1.
      if (LEVEL != 1 || (LEVEL == 1 && GAME != 7)) displayInterstitial();
      finish();
    }
  }

  private void temerExit() {
    // Ticks every 100 ms and resets after 20 ticks, so the second press must come within about two
    // seconds.
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          public void run() {
            exit_timer++;
            if (exit_timer == 20) {
              exit_timer = 0;
              cancel();
            }
          }
        });
      }
    }, 0, 100);
  }

  /**
   * The start and effect sounds load once in onCreate and are played through playSound.
   */
  SoundPool mSoundPool;
  AssetManager assets;
  int mStreamID;
  int s_start;
  int s_pause;
  int s_timer;
  int s_qwest;
  int s_choice;
  int s_win;
  int s_loss;
  int s_true;
  int s_false;
  int s_sec;
  int s_list;
  int s_error;
  int s_click;

  protected void playSound(int sound) {
    // Plays at full volume on both sides, priority 10, no loop and normal rate; ids of 0 or below
    // come from failed loads and are skipped.
    if (sound > 0) mSoundPool.play(sound, 1, 1, 10, 0, 1);
  }

  private int loadSound(String fileName) {
    AssetFileDescriptor afd;
    try {
      afd = assets.openFd(fileName);
    } catch (IOException e) {
      e.printStackTrace();
      // -1 marks a missing asset, so that sound is silent instead of failing.
      return -1;
    }
    int id = mSoundPool.load(afd, 1);
    try {
      afd.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return id;
  }

  /**
   * Eight lines: WIN[1] to WIN[7], then SEC; a missing file or a bad number ends reading with the
   * values loaded so far and the defaults for the rest.
   */
  void Read_Level() {
    try {
      File game = new File(LEVEL + ".txt");
      if (!game.exists()) {
        FileInputStream fis = openFileInput(LEVEL + ".txt");
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(isr);
        String str;
        int i = 0;
        while ((str = br.readLine()) != null) {
          i++;
          if (i == 1) WIN[1] = Integer.valueOf(str);
          if (i == 2) WIN[2] = Integer.valueOf(str);
          if (i == 3) WIN[3] = Integer.valueOf(str);
          if (i == 4) WIN[4] = Integer.valueOf(str);
          if (i == 5) WIN[5] = Integer.valueOf(str);
          if (i == 6) WIN[6] = Integer.valueOf(str);
          if (i == 7) WIN[7] = Integer.valueOf(str);
          if (i == 8) SEC = Integer.valueOf(str);
        }
        br.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void Write_Level() {
    try {
      FileOutputStream fgame = openFileOutput(LEVEL + ".txt", MODE_PRIVATE);
      OutputStreamWriter wgame = new OutputStreamWriter(fgame);
      // Same line order that Read_Level expects, and the file is replaced whole each time.
      wgame.write("" + WIN[1] + "\n" + WIN[2] + "\n" + WIN[3] + "\n" + WIN[4] + "\n" + WIN[5]
              + "\n" + WIN[6] + "\n" + WIN[7] + "\n" + SEC);
      wgame.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void Read_Oh() {
    try {
      File game = new File("oh.txt");
      if (!game.exists()) {
        FileInputStream fis = openFileInput("oh.txt");
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(isr);
        String str;
        int i = 0;
        while ((str = br.readLine()) != null) {
          i++;
          if (i == 1) oh = Integer.valueOf(str);
        }
        br.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void Write_Oh() {
    try {
      FileOutputStream fgame = openFileOutput("oh.txt", MODE_PRIVATE);
      OutputStreamWriter wgame = new OutputStreamWriter(fgame);
      // The second line is always 1; Read_Oh reads only the first line.
      wgame.write("" + oh + "\n" + 1);
      wgame.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Five lines in this order: AUTH, REW, ADS_FREE, LANG, SERT; Write_Info writes them in the same
   * order.
   */
  void Read_Info() {
    try {
      File game = new File("info.txt");
      if (!game.exists()) {
        FileInputStream fis = openFileInput("info.txt");
        InputStreamReader isr = new InputStreamReader(fis);
        BufferedReader br = new BufferedReader(isr);
        String str;
        int i = 0;
        while ((str = br.readLine()) != null) {
          i++;
          if (i == 1) AUTH = Integer.valueOf(str);
          if (i == 2) REW = Integer.valueOf(str);
          if (i == 3) ADS_FREE = Integer.valueOf(str);
          if (i == 4) LANG = str;
          if (i == 5) SERT = Integer.valueOf(str);
        }
        br.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void Write_Info() {
    try {
      FileOutputStream fgame = openFileOutput("info.txt", MODE_PRIVATE);
      OutputStreamWriter wgame = new OutputStreamWriter(fgame);
      wgame.write("" + AUTH + "\n" + REW + "\n" + ADS_FREE + "\n" + LANG + "\n" + SERT);
      wgame.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void sendMess(String Mess) {
    Toast.makeText(this, "" + Mess, Toast.LENGTH_SHORT).show();
  }

  void send_analytics_screen() {
    Analytics application = (Analytics) getApplication();
    Tracker mTracker = application.getDefaultTracker();
    // One screen view with a fixed name is sent for each onCreate.
    mTracker.setScreenName("One second before...?");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    // Errors the user can fix get the library's own dialog, whose result comes back through
    // onActivityResult; anything else is only shown as a long toast.
    if (errorReason.isUserRecoverableError()) {
      errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
    } else {
      String errorMessage = String.format("ERROR: " + errorReason.toString());
      Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }
    ((AQuery) aq.id(R.id.text_general)).text("");
    viewLoad("invisible");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Initialization is retried on the same view with this activity as listener, so success again
    // lands in onInitializationSuccess.
    if (requestCode == RECOVERY_DIALOG_REQUEST) {
      // Retry initialization if user performed a recovery action
      getYouTubePlayerProvider().initialize(DeveloperKey.DEVELOPER_KEY, this);
    }
  }

  protected YouTubePlayer.Provider getYouTubePlayerProvider() {
    return youTubePlayerView;
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
    case IDD_DI:
      // The rules dialog is built and shown right here and null is returned, so only D set to
      // "rules_sg" before showDialog(IDD_DI) leads to a dialog.
      if (D == "rules_sg") {
        String NAME = null, OK = null;
        if (LANG.equals("RU")) {
          NAME = "Супер игра состоит из 6 видеоотрывков. Ниже 6 чисел, "
                  + "соответствующие каждому из отрывков. "
                  + "Выберете какие отрывки вы будете смотреть.";
          OK = "OK";
        }
        if (LANG.equals("EN")) {
          NAME = "Super game consists of 6 short videos. Each video has a number. Choose the videos that you want to watch. ";
          OK = "OK";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(NAME).setCancelable(false)
                .setNeutralButton(OK, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                  }
                });
        builder.create().show();
      }
      break;
    }
    return null;
  }
}
