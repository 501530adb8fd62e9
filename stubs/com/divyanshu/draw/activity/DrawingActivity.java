// Replacement for AndroidDraw's drawing screen (placeholder until its issue writes it).
package com.divyanshu.draw.activity;

import androidx.appcompat.app.AppCompatActivity;

public class DrawingActivity extends AppCompatActivity {
}
