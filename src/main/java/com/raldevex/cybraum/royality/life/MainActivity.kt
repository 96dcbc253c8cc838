/*
 * Shows the activity_main layout in a full-screen window; the fullscreen flag is set before
 * super.onCreate and setContentView, so it applies from the first frame.
 */
package com.raldevex.cybraum.royality.life

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        //full screen
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
    }


}
