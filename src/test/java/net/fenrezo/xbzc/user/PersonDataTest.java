/*
 * Opens the person-data screen and checks that its submit view, R.id.a0u, starts disabled and
 * becomes enabled once the grade 三年级 is clicked through MineJobsTest.click.
 */
package net.fenrezo.xbzc.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.fenrezo.xbzc.AppLauncher;
import net.fenrezo.xbzc.MineJobsTest;
import net.fenrezo.xbzc.R;

/** The person-data screen that a new student fills in before the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PersonDataTest {

    @Test
    public void submitIsRefusedUntilAGradeIsPicked() throws Exception {
        Activity screen = AppLauncher.follow(new Intent(RuntimeEnvironment.getApplication(), AddPersonDataActivity.class));
        View submit = screen.findViewById(R.id.a0u);
        // Nothing has been picked yet, so submit must start disabled.
        assertFalse(submit.isEnabled());
        MineJobsTest.click(screen, "三年级");
        assertTrue(submit.isEnabled());
    }
}
