package com.velnotro.davincieye;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's main menu, opened when the lab is left; its own screen is not part of this code.
 */
public class MainMenu extends AppCompatActivity {
}
