package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos2d-x engine's activity. The engine, its GL view and its renderer are not
 * rebuilt here: the game's activity runs on a plain Activity.
 */
public class Cocos2dxActivity extends Activity {
}
