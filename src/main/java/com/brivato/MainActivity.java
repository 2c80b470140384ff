package com.brivato;

import android.app.Activity;

/** The activity the React Native host shows the app's views in. */
public class MainActivity extends Activity {
}
