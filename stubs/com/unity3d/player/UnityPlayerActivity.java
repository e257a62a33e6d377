// Stand-in for the Unity host's UnityPlayerActivity: only what this project uses (the base class of the plug-in).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
