// Stand-in for Unity's player activity: the engine is not rebuilt; this is a plain Activity so
// that the bridge activity runs.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
