package com.selrara.reporter;

import android.support.v7.app.AppCompatActivity;

// SKELETON: to be written
public class loginActivity extends AppCompatActivity {
}
