package com.veldelin.ui.activity;

import android.app.Activity;

/**
 * Full-screen player for a course video; started with the extras "playlist", "selected" and
 * "aynccourceprogress".
 */
public class PlayerActivity extends Activity {
}
