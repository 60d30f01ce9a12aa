/*
 * Shows the about screen; on creation the activity only inflates its layout and adds no other
 * behaviour.
 */
package com.example.newuser.shanidevapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Aboutus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
    }
}
