package ch.abacus.android.abaclik2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import ch.abacus.android.abaclik2.activity.account.AddAccountActivity;
import ch.abacus.android.abaclik2.activity.inbox.InboxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void freshInstallStartsAtTheLauncherAndAsksForAnAccount() throws Exception {
        Activity home = AppLauncher.launch();
        assertEquals(InboxActivity.class, home.getClass());
        Activity next = AppLauncher.next(home);
        assertNotNull(next);
        assertEquals(AddAccountActivity.class, next.getClass());
    }
}
