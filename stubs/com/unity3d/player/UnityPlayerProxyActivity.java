package com.unity3d.player;

import android.app.Activity;

/** Stand-in for Unity's UnityPlayerProxyActivity. */
public class UnityPlayerProxyActivity extends Activity {
}
