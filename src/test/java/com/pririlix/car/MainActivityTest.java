/*
 * Checks which account-status notices the map screen shows, both for a signed-in account and for
 * each status set directly on the layout's binding. The visible notices are reduced to a string of
 * digits by reading the resource names of the views. The first test also taps the notices to see
 * where each one leads. The second test binds a fresh User per case and reads the string back.
 */
package com.pririlix.car;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import com.pririlix.car.auth.CarAuthActivity;
import com.pririlix.car.bean.User;
import com.pririlix.car.databinding.ActivityMainBinding;
import com.pririlix.car.usercenter.DepositActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J13 the account status notices on the map screen, and which status shows which notice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    /**
     * Notices 5 to 7 are absent, so no digit other than 1, 2, 3, 4 and 8 can appear, always in
     * this array's order.
     */
    private static final int[] NOTICES = {R.id.notice1, R.id.notice2, R.id.notice3, R.id.notice4, R.id.notice8};

    /** The numbers of the notices in sight. */
    private static String notices(View root) {
        String shown = "";
        for (int id : NOTICES) {
            if (root.findViewById(id).getVisibility() == View.VISIBLE) {
                // Cuts "notice" off the entry name, so R.id.notice8 adds "8" and a screen showing
                // notices 4 and 8 yields "48"; no visible notice yields "".
                shown += RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id).substring(6);
            }
        }
        return shown;
    }

    @Test
    public void aNewAccountIsAskedToVerifyAndPayTheDeposit() {
        // This account is expected to be unverified with no deposit, which shows notices 4 and 8.
        signIn("13904000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("48", notices(main.getWindow().getDecorView()));
        // Notice 8 opens the deposit payment and notice 4 opens the qualification screen; notice 3
        // only shows a toast.
        click(main, R.id.notice8);
        started(main, DepositActivity.class);
        click(main, R.id.notice4);
        started(main, CarAuthActivity.class);
        click(main, R.id.notice3);
        assertEquals("正在审核中，请耐心等待", lastToast());
    }

    @Test
    public void eachStatusShowsItsNotice() {
        ActivityMainBinding binding = ActivityMainBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        // Arguments are id, licence, deposit and balance. id 0 alone adds notice 3, licence -1
        // adds 2, id -2 with licence 0 adds 3 and 4, and deposit 0 with a negative balance adds 1
        // and 8.
        assertEquals("", notices(binding, 1, 1, 1, 0));
        assertEquals("3", notices(binding, 0, 1, 1, 0));
        assertEquals("2", notices(binding, 1, -1, 1, 0));
        assertEquals("34", notices(binding, -2, 0, 1, 0));
        assertEquals("18", notices(binding, 1, 1, 0, -0.5));
    }

    private static String notices(ActivityMainBinding binding, int id, int licence, int deposit, double balance) {
        User user = new User();
        user.setIdStatus(id);
        user.setLicenseStatus(licence);
        user.setCarDepositStatus(deposit);
        user.setBalance(balance);
        binding.setUser(user);
        // Without this the binding applies the new user on a later frame, and the visibilities
        // read next would still be the old ones.
        binding.executePendingBindings();
        return notices(binding.getRoot());
    }
}
