/*
 * Opens the account centre from a running game and checks what it shows and what leaving it does.
 * play() gives a game with an account logged in, and openCentre asks LibPlatform for the account
 * home and opens the LibAccountActivity it started. Each test reads the centre's views by their
 * resource names. Native graphics mode is on so that the game icon's bitmap can be read pixel by
 * pixel. The tests cover the name, credit and game grid, the answer when there are no orders, a
 * refresh filling an emptied grid, the isChangeUid flag across two visits, log out, and a switch
 * to a newly added account.
 */
package com.sdk.libproject.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldetix.thisiswar.JavaToC;
import com.jaldetix.thisiswar.ThisIsWar;
import com.jaldetix.thisiswar.UserInfo;
import com.sdk.libproject.LibAccountActivity;
import com.sdk.libproject.LibAccountManager;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.bean.LibAccount;
import com.sdk.libproject.ui.login.LibSelectAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import support.GameTest;
import support.Screens;

/** The account centre that the game opens, its orders, log out and account switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountCentreTest extends GameTest {

    private LibAccountActivity openCentre(ThisIsWar game) {
        // startAccountHome only starts the activity; Screens.open then brings that started
        // LibAccountActivity up.
        LibPlatform.getInstance().startAccountHome(game);
        return Screens.open(LibAccountActivity.class);
    }

    @Test
    public void theCentreShowsTheAccountAndSaysWhenThereAreNoOrders() {
        LibAccountActivity centre = openCentre(play());
        // The account name loads asynchronously, so the wait polls the username view instead of
        // reading it once.
        Screens.waitUntil("the account", () -> "老玩家".equals(((TextView) Screens.view(centre, "lib_account_username")).getText().toString()));
        assertEquals("0", ((TextView) Screens.view(centre, "lib_account_credit")).getText().toString());
        GridView games = Screens.view(centre, "lib_account_mygame");
        assertEquals(View.VISIBLE, games.getVisibility());
        assertEquals(1, games.getAdapter().getCount());

        Screens.click(centre, "lib_myorders");
        // With no orders, the centre answers with a toast and does not open a history screen.
        Screens.waitUntil("the answer", () -> "您目前没有订单记录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void gamesThatTheRefreshBringsFillAnEmptyGrid() {
        ThisIsWar game = play();
        LibAccount noGames = LibPlatform.getInstance().getCurrentAccount();
        // Storing an empty JSON array of games makes the grid start empty. The one game can then
        // only come from the centre's own refresh.
        noGames.setGames("[]");
        LibAccountManager.updateAccount(game, noGames);
        GridView games = Screens.view(openCentre(game), "lib_account_mygame");
        Screens.waitUntil("the refreshed game", () -> games.getAdapter() != null && games.getAdapter().getCount() == 1);
    }

    @Test
    public void leavingTheCentreHidesItForTheGameAndItsGameIconShowsAgain() {
        ThisIsWar game = play();
        // Two rounds show that the flag is set on entering and cleared on leaving every time, not
        // only on the first visit.
        for (int time = 1; time <= 2; time++) {
            JavaToC.enterUserSetting();
            // enterUserSetting's work runs on the main looper, so the looper is idled before
            // isChangeUid is read.
            ShadowLooper.idleMainLooper();
            assertTrue(UserInfo.isChangeUid);
            LibAccountActivity centre = Screens.open(LibAccountActivity.class);
            GridView games = Screens.view(centre, "lib_account_mygame");
            // The icon loads asynchronously, so the wait polls until there is one child whose
            // bitmap's top-left pixel has the expected colour.
            Screens.waitUntil("the game icon", () -> games.getChildCount() == 1
                    && ((BitmapDrawable) ((ImageView) games.getChildAt(0)).getDrawable()).getBitmap().getPixel(0, 0) == 0xFFC0392B);
            // Backing out clears the flag, and the game activity keeps running underneath.
            centre.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertFalse(UserInfo.isChangeUid);
            assertFalse(game.isFinishing());
        }
    }

    @Test
    public void logOutEndsTheSessionAndShowsTheAccounts() {
        LibAccountActivity centre = openCentre(play());
        Screens.click(centre, "lib_acount_exit");
        Screens.nextStarted(LibSelectAccountActivity.class);
        // The login status is 0 right after log out. The exit log reaches the platform later, so
        // it is waited for.
        assertEquals(0, LibPlatform.getInstance().getLibLoginStatus());
        Screens.waitUntil("the exit log", () -> platform.logs().stream().anyMatch(log -> "exit".equals(log.get("action"))));
    }

    @Test
    public void switchingAccountInTheGameHandsTheNewUidToNative() {
        ThisIsWar game = play();
        int other = platform.addUser("other@example.com", "secret12", "新帐号");
        JavaToC.enterUserSetting();
        ShadowLooper.idleMainLooper();
        LibAccountActivity centre = Screens.open(LibAccountActivity.class);
        Screens.click(centre, "lib_acount_exit");
        LibSelectAccountActivity list = Screens.open(LibSelectAccountActivity.class);
        logInFrom(list, "other@example.com", "secret12");

        // The new account's uid reaches native in setLoginResult, followed by changeUid, and
        // UserInfo keeps the uid as a string.
        assertTrue(nativeGot("setLoginResult(" + other + ")"));
        assertTrue(nativeGot("changeUid()"));
        assertEquals(String.valueOf(other), UserInfo.uid);
        assertFalse(game.isFinishing());
    }
}
