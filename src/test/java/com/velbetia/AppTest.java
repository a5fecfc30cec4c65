package com.velbetia;

import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void opensLoginScreen() {
        FirstActivity a = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertEquals("Login", ((Button) a.findViewById(R.id.logBtn)).getText().toString());
        File js = new File(Environment.getExternalStorageDirectory(), "VelbeTia/js");
        assertTrue(new File(js, "highcharts.js").exists());
    }
}
