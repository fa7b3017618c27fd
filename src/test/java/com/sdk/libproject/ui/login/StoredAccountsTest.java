/*
 * Covers the accounts the SDK stores between starts: a later launch logs in by stored token, an
 * ended session sends the user to the account list or the password screen, and the list can be
 * chosen from, emptied elsewhere or deleted row by row. Each test first logs accounts in through
 * GameTest and Screens, then calls launch() to start the game again over the same stored accounts.
 * The fields first and second are set by twoAccountsListed and read by the tests that call it.
 */
package com.sdk.libproject.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldetix.thisiswar.ThisIsWar;
import com.jaldetix.thisiswar.UserInfo;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.db.LibDBHelper;
import com.sdk.libproject.db.LibDBInstance;
import com.sdk.libproject.ui.nativeuser.LibLoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import support.GameTest;
import support.Screens;

/** The accounts that the SDK keeps: auto-login by token, the list, deleting, a bad token. */
@RunWith(RobolectricTestRunner.class)
public class StoredAccountsTest extends GameTest {
    private int first;
    private int second;

    @Test
    public void theNextStartLogsInByTokenWithoutTyping() {
        int player = platform.addUser("player@example.com", "secret12", "老玩家");
        logIn("player@example.com", "secret12");

        launch();
        Screens.nextStarted(ThisIsWar.class);
        assertEquals(String.valueOf(player), UserInfo.uid);
    }

    @Test
    public void anArabicLocaleKeepsTheAccountForTheNextStart() {
        // The token test runs again under an Arabic default locale; the finally restores the old
        // default so later tests in the same process keep theirs.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            theNextStartLogsInByTokenWithoutTyping();
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aStoredAccountWhoseSessionEndedIsNotValid() {
        int player = platform.addUser("player@example.com", "secret12", "老玩家");
        logIn("player@example.com", "secret12");
        platform.endSessions(player);
        List<Object> answers = new ArrayList<>();
        // getValidAccount answers through its callback after background work, so the answer is
        // collected and waited for; null means the stored account whose sessions were ended is not
        // valid.
        LibPlatform.getInstance().getValidAccount(RuntimeEnvironment.getApplication(), answers::add);
        Screens.waitUntil("the stored account's check", () -> !answers.isEmpty());
        assertNull(answers.get(0));
    }

    @Test
    public void aDatabaseThatCannotOpenReadsAsNoAccounts() {
        // A path under a folder that does not exist keeps the database from opening, and
        // getAccountList must return null rather than throw; the finally puts the path setting
        // back for later tests.
        LibDBHelper.setDatabasePath("/no/such/folder/");
        try {
            assertNull(LibDBInstance.getInstance(RuntimeEnvironment.getApplication()).getAccountList());
        } finally {
            LibDBHelper.setDatabasePath("");
        }
    }

    /** Two stored accounts whose last one's token is no longer good: the next start lists them. */
    private LibSelectAccountActivity twoAccountsListed() {
        // first logs in directly, then switchAccount opens the list where second logs in, so both
        // are stored with second last. Ending second's sessions keeps the next launch from logging
        // in by token, so the list shows instead, with 2 rows once background loading makes it
        // visible.
        first = platform.addUser("first@example.com", "secret12", "一号");
        second = platform.addUser("second@example.com", "secret12", "二号");
        logIn("first@example.com", "secret12");
        LibPlatform.getInstance().switchAccount(RuntimeEnvironment.getApplication());
        LibSelectAccountActivity list = Screens.open(LibSelectAccountActivity.class);
        logInFrom(list, "second@example.com", "secret12");
        platform.endSessions(second);

        launch();
        list = Screens.open(LibSelectAccountActivity.class);
        ListView accounts = Screens.view(list, "lib_myaccounts");
        Screens.waitUntil("the stored accounts", () -> accounts.getVisibility() == View.VISIBLE);
        assertEquals(2, accounts.getAdapter().getCount());
        return list;
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void theOtherLoginMethodsStayWholeUnderFourStoredAccounts() {
        platform.addUser("player1@example.com", "secret12", "玩家1");
        logIn("player1@example.com", "secret12");
        // Accounts 2 to 4 are each added, logged in from the list that switchAccount opens, and
        // Screens.forget is called before the next round.
        for (int n = 2; n <= 4; n++) {
            platform.addUser("player" + n + "@example.com", "secret12", "玩家" + n);
            LibPlatform.getInstance().switchAccount(RuntimeEnvironment.getApplication());
            logInFrom(Screens.open(LibSelectAccountActivity.class), "player" + n + "@example.com", "secret12");
            Screens.forget();
        }
        LibPlatform.getInstance().switchAccount(RuntimeEnvironment.getApplication());
        LibSelectAccountActivity list = Screens.open(LibSelectAccountActivity.class);
        ListView accounts = Screens.view(list, "lib_myaccounts");
        Screens.waitUntil("the stored accounts", () -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 4);
        // Runs the tasks queued on the main thread after the adapter fills, before any position is
        // read.
        ShadowLooper.idleMainLooper();

        View content = Screens.view(list, "content_layout");
        int[] contentAt = new int[2];
        content.getLocationInWindow(contentAt);
        for (String method : new String[] { "lib_local_login", "lib_pwrd_login", "lib_sina_login", "lib_qq_login" }) {
            TextView link = Screens.view(list, method);
            int[] at = new int[2];
            link.getLocationInWindow(at);
            // Index 1 of getCompoundDrawables is the top drawable, so each link must be taller
            // than its icon and end within content_layout's bottom edge.
            assertTrue(method, link.getHeight() > link.getCompoundDrawables()[1].getIntrinsicHeight());
            assertTrue(method, at[1] + link.getHeight() <= contentAt[1] + content.getHeight());
        }
    }

    /**
     * Passes the row's child view, its position and an id equal to the row, then idles the main
     * looper so the click's queued work runs before the caller checks anything.
     */
    private static void choose(LibSelectAccountActivity list, int row) {
        ListView accounts = Screens.view(list, "lib_myaccounts");
        accounts.performItemClick(accounts.getChildAt(row), row, row);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aStoredAccountIsChosenFromTheList() {
        LibSelectAccountActivity list = twoAccountsListed();
        // second, logged in last, sits at row 0, so row 1 is first, whose token is still good and
        // starts the game.
        choose(list, 1);
        Screens.nextStarted(ThisIsWar.class);
        assertEquals(String.valueOf(first), UserInfo.uid);
    }

    @Test
    public void anAccountWithABadTokenIsAskedForItsPassword() {
        LibSelectAccountActivity list = twoAccountsListed();
        // Choosing second, whose sessions were ended, opens the password screen with its account
        // already filled in instead of starting the game.
        choose(list, 0);
        LibLoginActivity login = Screens.open(list, LibLoginActivity.class);
        assertEquals("second@example.com", ((EditText) Screens.view(login, "lib_account")).getText().toString());
    }

    @Test
    public void accountsDeletedElsewhereLeaveTheListOnComingBack() {
        LibSelectAccountActivity list = twoAccountsListed();
        // Both rows are deleted straight from the database; leaving and coming back must reload
        // the list with no rows.
        LibDBInstance.getInstance(list).deleteAccount(first);
        LibDBInstance.getInstance(list).deleteAccount(second);
        Screens.leaveAndComeBack(list);
        Screens.afterBackgroundWork();
        ListView accounts = Screens.view(list, "lib_myaccounts");
        Screens.waitUntil("the emptied list", () -> accounts.getChildCount() == 0);
    }

    @Test
    public void everyStoredAccountCanBeDeleted() throws Exception {
        LibSelectAccountActivity list = twoAccountsListed();
        List<Throwable> crashes = new ArrayList<>();
        // Exceptions thrown on background threads would not fail the test by themselves, so the
        // default handler collects them and the later sleep gives late work 200 ms to throw before
        // the count is checked.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ListView accounts = Screens.view(list, "lib_myaccounts");
        Screens.click(list, "lib_edit");
        // In edit mode a click on row 0 asks for confirmation, and accepting deletes that row, so
        // two rounds empty the list and hide it.
        for (int left = 2; left > 0; left--) {
            choose(list, 0);
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, accounts.getVisibility());

        Screens.leaveAndComeBack(list);
        Screens.afterBackgroundWork();
        Thread.sleep(200);
        assertEquals("crashes", 0, crashes.size());
        // With no accounts left, the lib_edit click finishes the list and opens the login home.
        Screens.click(list, "lib_edit");
        Screens.nextStarted(LibLoginHomeActivity.class);
        assertTrue(list.isFinishing());
    }
}
