// Stand-in for Unity's player class, which the Unity engine provides at run time. It holds only
// the field this plug-in reads; it is not packaged into the jar.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	/** The running Activity, set by the Unity player (here, by the test or example host). */
	public static Activity currentActivity;
}
