package com.belvotia.app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTest {

    @Test
    public void launcherRunsTheUpdateCheckAndOpensMainActivityWithItsMessageCode() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(StartUpActivity.class.getName(), launcher.getComponent().getClassName());

        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, launcher).setup().get();

        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("UPDATE_REQUIRED", next.getStringExtra("MESSAGE_CODE"));
        assertTrue(startUp.isFinishing());
    }
}
