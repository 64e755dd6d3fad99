package vn.briveren.networkmonitor.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import vn.briveren.networkmonitor.R;

/**
 * Explains the MOS score that the web page, YouTube and Facebook screens show, and its bands.
 */
public class DienGiaiMOSActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dien_giai_mos);
    }
}
