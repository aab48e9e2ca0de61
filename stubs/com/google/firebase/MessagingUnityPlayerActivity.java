// Stand-in for Firebase's Unity messaging activity (not served here): the plain Unity activity.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
