/*
 * Stand-in for the Unity engine's activity: a plain Activity. The engine's own view and player
 * are not rebuilt; the app's MainActivity runs on top of this as it would on Unity's.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
