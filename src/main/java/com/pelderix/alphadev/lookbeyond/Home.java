package com.pelderix.alphadev.lookbeyond;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class Home extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        //Each registration type opens the registration form with that type
        findViewById(R.id.btnRotarian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register("Rotarian");
            }
        });
        findViewById(R.id.btnRotaractor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register("Rotaractor");
            }
        });

        findViewById(R.id.btnProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Profile.class));
            }
        });
    }

    private void register(String type) {
        Intent intent = new Intent(this, Registration_form.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
