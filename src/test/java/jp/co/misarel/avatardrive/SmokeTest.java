package jp.co.misarel.avatardrive;

import static org.junit.Assert.*;

import android.content.Intent;
import jp.co.misarel.avatardrive.activity.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((p, sh) -> sh.setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(s.findViewById(R.id.login_load_progress));
        Robolectric.buildActivity(MovieViewActivity.class, new Intent().putExtra("x", 1)).setup();
        Robolectric.buildActivity(QuestBattleActivity.class, new Intent().putExtra("In_JSON", "{}")).setup();
        Robolectric.buildActivity(MainWebViewActivity.class).setup();
    }
}
