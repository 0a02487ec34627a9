/*
 * Exercises AccountManager's sign-in, persistence, token refresh and sign-out against
 * StandinCloud, whose tokens a test can expire or revoke. Each test runs between
 * HostEnvironment.start and stop, and signInSurvivesRestart calls stop and start in the middle. Rx
 * calls are waited on through UserTestSupport.await. The callback-style fetchAccount is waited on
 * through the local helper, which folds its two callbacks into one result.
 */
package com.meizu.router.user;

import com.meizu.router.host.HostEnvironment;
import com.meizu.router.lib.account.AccountManager;
import com.meizu.router.lib.account.db.AccountDatabase;
import com.meizu.router.lib.account.error.AuthException;
import com.meizu.router.lib.account.model.UserAccount;
import com.meizu.router.lib.net.Preferences;
import com.meizu.router.standin.StandinCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import rx.observers.TestSubscriber;

import static com.meizu.router.host.HostEnvironment.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account rules the user tab rests on, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Taken in setUp after HostEnvironment.start, so each test works on the cloud as that start
     * leaves it.
     */
    private StandinCloud cloud;

    @Before
    public void setUp() {
        HostEnvironment.start();
        cloud = StandinCloud.get();
    }

    @After
    public void tearDown() {
        HostEnvironment.stop();
    }

    @Test
    public void wrongPasswordIsAuthErrorAndSignsNobodyIn() {
        TestSubscriber<Boolean> login = UserTestSupport.await(AccountManager.getInstance().loginWithMeizu(StandinCloud.USER, "wrong"));
        // If the login emitted no error, get(0) throws and the test fails there instead of at the
        // instanceof check.
        assertTrue(login.getOnErrorEvents().get(0) instanceof AuthException);
        assertNull(AccountManager.getInstance().getCurrentAccount());
    }

    @Test
    public void signInSurvivesRestart() {
        UserTestSupport.await(AccountManager.getInstance().loginWithMeizu(StandinCloud.USER, StandinCloud.PASSWORD)).assertValue(true);
        // Read before the restart so it can be compared with what is restored afterwards.
        String token = AccountManager.getInstance().getCurrentAccount().getAccessToken();

        HostEnvironment.stop(); // the app's process ends, and a new one starts
        HostEnvironment.start();
        UserAccount restored = AccountManager.getInstance().getCurrentAccount();
        assertEquals(StandinCloud.NICKNAME, restored.getNickname());
        assertEquals("com.meizu.account", restored.getAccountType());
        assertEquals(token, restored.getAccessToken());
    }

    @Test
    public void expiredTokenIsRefreshedAndStored() {
        UserTestSupport.await(AccountManager.getInstance().loginWithMeizu(StandinCloud.USER, StandinCloud.PASSWORD)).assertValue(true);
        String old = AccountManager.getInstance().getCurrentAccount().getAccessToken();
        // Expiring the access token first makes the following fetchAccount go through a refresh.
        cloud.expireAccessTokens();

        UserAccount refreshed = fetchAccount();
        assertNotEquals(old, refreshed.getAccessToken());
        // The cloud must map the new token back to the same user.
        assertEquals(StandinCloud.USER, cloud.userOf(refreshed.getAccessToken()));
        // The account row stored under Preferences' user id must hold the new token, so the
        // refresh has to be saved, not only kept in memory.
        assertEquals(refreshed.getAccessToken(), AccountDatabase.getInstance(RuntimeEnvironment.getApplication()).queryById(Preferences.getInstance().getUserId()).getAccessToken());
    }

    @Test
    public void revokedRefreshTokenSignsOut() {
        UserTestSupport.await(AccountManager.getInstance().loginWithMeizu(StandinCloud.USER, StandinCloud.PASSWORD)).assertValue(true);
        // Revokes the refresh token as well, so the fetch below cannot refresh and must end in
        // onFailure.
        cloud.revokeTokens();

        assertNull(fetchAccount());
        assertNull(AccountManager.getInstance().getCurrentAccount());
    }

    /** AccountManager.fetchAccount, as RouterWanProxy calls it after a 401; null on failure. */
    private static UserAccount fetchAccount() {
        // Typed Object so that success stores a UserAccount and failure stores Boolean.FALSE,
        // while null means no callback yet. For example, onFailure stores FALSE, which is not a
        // UserAccount, so the method returns null. An onSuccess with a null user leaves the
        // reference null, so waitFor's condition stays false.
        final AtomicReference<Object> result = new AtomicReference<>();
        AccountManager.getInstance().fetchAccount(new AccountManager.AccountCallback() {
            @Override
            public void onSuccess(UserAccount user) {
                result.set(user);
            }

            @Override
            public void onFailure() {
                result.set(Boolean.FALSE);
            }
        });
        // The AtomicReference makes the callback's write visible to this waiting thread, whichever
        // thread the callback runs on.
        waitFor(() -> result.get() != null);
        return result.get() instanceof UserAccount ? (UserAccount) result.get() : null;
    }
}
