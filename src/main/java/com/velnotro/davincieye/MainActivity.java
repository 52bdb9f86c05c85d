package com.velnotro.davincieye;

import android.support.v7.app.AppCompatActivity;

/**
 * The screen that works with the saved layers after a breakdown; its own screen is not part of this code.
 */
public class MainActivity extends AppCompatActivity {
}
