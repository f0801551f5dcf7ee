package com.lanraren.workout.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanraren.workout.fragment.PhotosFragment;

/**
 * The launcher: shows the suggestion sets of PhotosFragment. context is read by the fragment and
 * the adapters for dialogs, the external cache and starting the PDF viewer.
 */
public class MainActivity extends AppCompatActivity {
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, PhotosFragment.newInstance(null, null))
                    .commit();
        }
    }
}
