// Stand-in for the YouTube Android Player API (a host service and renderer that can't be had here):
// the base activity of a screen that holds a YouTubePlayerView. It adds nothing to Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
