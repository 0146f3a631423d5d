package com.pelderix.alphadev.lookbeyond;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

//Shown when neither mobile data nor wifi is connected
public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
    }
}
