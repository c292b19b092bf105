/*
 * Stand-in for the Unity export's entry activity. Unity is a whole engine that is not rebuilt
 * here: this plain screen only shows the player preferences that the app handed over.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

public class PermissionGateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(getPackageName() + ".v2.playerprefs", MODE_PRIVATE);
        TextView text = new TextView(this);
        text.setText("Unity scene " + prefs.getInt("scene_id", 0));
        setContentView(text);
    }
}
