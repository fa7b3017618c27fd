/*
 * Works the account centre's forum tab against the platform server's forum. Tests seed threads and
 * replies, then read the thread list with its pages, sticky filter and sub-forums. They also open
 * a thread's paged WebView, reply with pictures, use favourites, publish, search and view the
 * player's profile. openForum opens the centre from a game, switches to the community tab and
 * waits for the first rows. It also sets centre, so openThread, publishScreen and myProfile must
 * run after it. seed creates the moderator account on first use and adds threads under it.
 * ShadowRecordingWebView records every URL the thread page loads, and the paging test reads that
 * record.
 */
package com.sdk.libproject.ui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldetix.thisiswar.ThisIsWar;
import com.sdk.libproject.LibAccountActivity;
import com.sdk.libproject.LibPlatform;
import com.sdk.libproject.ui.view.LibRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import platform.Forum;
import platform.PlatformServer;
import support.GameTest;
import support.PhoneGallery;
import support.Screens;
import support.ShadowRecordingWebView;

/** The game's forum in the account centre's second tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingWebView.class)
public class ForumTest extends GameTest {
    /**
     * 0 until seed first creates the moderator's account.
     */
    private int moderator;
    /**
     * Set by openForum and used as the screen from which the forum's screens are opened.
     */
    private LibAccountActivity centre;

    /** The forum tab of the account centre that the game opens. */
    private View openForum() {
        ThisIsWar game = play();
        LibPlatform.getInstance().startAccountHome(game);
        centre = Screens.open(LibAccountActivity.class);
        Screens.click(centre, "lib_community");
        View forum = forumView();
        // The wait needs at least one row, so a test must seed a thread before it opens the forum.
        Screens.waitUntil("the thread list", () -> !titles(Screens.view(forum, "lib_theme_listview")).isEmpty());
        return forum;
    }

    private View forumView() {
        // The tab's content is the fragment found under its tag. Its view is null until the
        // fragment has created it.
        Fragment fragment = centre.getSupportFragmentManager().findFragmentByTag(LibAccountActivity.TAG_COMMUNITY_FRAGMENT);
        return fragment.getView();
    }

    private int seed(int fid, String subject, boolean sticky) {
        if (moderator == 0) {
            moderator = platform.addUser("mod@example.com", "secret12", "版主大人");
        }
        // The body is the subject wrapped in fixed text, and the returned value is the new
        // thread's id.
        return platform.forum().addThread(moderator, fid, subject, "这是" + subject + "的正文", sticky);
    }

    /** The rows' lib_theme_title texts, without the list's header and footer. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with a header or footer wraps its adapter, and the wrapper's positions count
        // those extra rows. The wrapped adapter holds only the threads.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // A list with no adapter yet gives an empty result, so waits can poll before loading ends.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh by getView with no recycled view, then its title is read.
            titles.add(((TextView) Screens.view(adapter.getView(i, null, list), "lib_theme_title")).getText().toString());
        }
        return titles;
    }

    /** Picks an item of the popup that the view opens (the title bar's menu or the sub-forums). */
    private static void popup(View opener, int item) {
        opener.performClick();
        // Idling after the click lets the popup show. Idling after the pick runs whatever the
        // chosen item started.
        ShadowLooper.idleMainLooper();
        // The latest popup window's content is cast to a ListView of the menu items.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    private static LibRefreshListView.LibRefreshListener pull(LibRefreshListView list) throws Exception {
        // The listener is a private field read by reflection, so these tests depend on the name
        // mRefreshListener.
        Field listener = LibRefreshListView.class.getDeclaredField("mRefreshListener");
        listener.setAccessible(true);
        return (LibRefreshListView.LibRefreshListener) listener.get(list);
    }

    @Test
    public void theThreadListWithSubForumsStickyRefreshAndMore() throws Exception {
        // Twelve plain threads and a sticky one exceed a page of 10. The thread in forum 13
        // appears only in that sub-forum. The first page starts with the newest plain thread,
        // 帖子12.
        for (int i = 1; i <= 12; i++) {
            seed(PlatformServer.MAIN_FORUM, "帖子" + i, false);
        }
        seed(PlatformServer.MAIN_FORUM, "置顶公告", true);
        seed(13, "攻略帖", false);
        View forum = openForum();
        LibRefreshListView list = Screens.view(forum, "lib_theme_listview");
        assertEquals("官方论坛", ((TextView) Screens.view(forum, "lib_title")).getText().toString());
        assertEquals(10, titles(list).size());
        assertEquals("帖子12", titles(list).get(0));

        seed(PlatformServer.MAIN_FORUM, "新帖", false);
        // After the refresh the newly seeded thread leads the list. more then appends the next
        // page, giving 13 rows in all.
        pull(list).onRefresh();
        Screens.waitUntil("the refreshed list", () -> "新帖".equals(titles(list).get(0)));
        pull(list).more();
        Screens.waitUntil("the next page", () -> titles(list).size() == 13);

        // Item 2 of the menu switches the list to sticky threads only; the same pick switches it
        // back to all threads.
        popup(Screens.view(forum, "lib_more"), 2);
        Screens.waitUntil("the sticky threads", () -> titles(list).equals(List.of("置顶公告")));
        popup(Screens.view(forum, "lib_more"), 2);
        Screens.waitUntil("all threads again", () -> titles(list).size() == 10);

        // Item 1 of the title's popup opens the sub-forum holding 攻略帖, and the title bar takes
        // that sub-forum's name.
        popup(Screens.view(forum, "lib_title"), 1);
        Screens.waitUntil("the sub-forum", () -> titles(list).equals(List.of("攻略帖")));
        assertEquals("攻略", ((TextView) Screens.view(forum, "lib_title")).getText().toString());
    }

    private LibThemeDetailActivity openThread(View forum, int row) {
        LibRefreshListView list = Screens.view(forum, "lib_theme_listview");
        // List positions count a header row first, so thread row 0 is position 1.
        list.performItemClick(null, row + 1, row + 1);
        return Screens.open(centre, LibThemeDetailActivity.class);
    }

    private static List<String> loaded(LibThemeDetailActivity detail) {
        return ((ShadowRecordingWebView) Shadow.extract(Screens.view(detail, "lib_comment_webview"))).loaded;
    }

    private static String firstPage(LibThemeDetailActivity detail) {
        WebView page = Screens.view(detail, "lib_comment_webview");
        // The first page arrives through loadDataWithBaseURL, so the wait polls for its data.
        Screens.waitUntil("the thread's page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    private static void tapLink(LibThemeDetailActivity detail, String url) {
        WebView page = Screens.view(detail, "lib_comment_webview");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(LibRefreshListView list, int action, int y) {
        // Only the action and the y position vary; the times, x and meta state are all 0.
        list.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    @Test
    public void aPullIsMeasuredFromItsOwnTouchDown() {
        LibRefreshListView list = new LibRefreshListView(RuntimeEnvironment.getApplication());
        List<String> heard = new ArrayList<>();
        list.setOnRefreshListener(new LibRefreshListView.LibRefreshListener() {
            @Override
            public void onRefresh() {
                heard.add("refresh");
            }

            @Override
            public void more() {
            }
        });
        // First touch: it goes down while the list is at the top, then a scroll moves the list off
        // the top before the up.
        list.onScroll(list, 0, 1, 1);
        touch(list, MotionEvent.ACTION_DOWN, 0);
        list.onScroll(list, 1, 1, 2);
        touch(list, MotionEvent.ACTION_UP, 0);

        // Second touch: measured from its own down at 300, the moves to 280 go upward. Measured
        // from the earlier down at 0 they would look like a downward pull, so no refresh must
        // follow.
        list.onScroll(list, 0, 1, 1);
        touch(list, MotionEvent.ACTION_DOWN, 300);
        touch(list, MotionEvent.ACTION_MOVE, 290);
        touch(list, MotionEvent.ACTION_MOVE, 280);
        touch(list, MotionEvent.ACTION_UP, 280);
        assertTrue("an upward stroke refreshed", heard.isEmpty());
    }

    @Test
    public void aThreadOpensPagesOnAndTurnsItsOrder() {
        int tid = seed(PlatformServer.MAIN_FORUM, "长帖", false);
        // Eleven replies plus the opening post make twelve floors. The first page ends at floor
        // 10, and floors 11 and 12 come on the next page.
        for (int floor = 2; floor <= 12; floor++) {
            platform.forum().reply(moderator, tid, "第" + floor + "楼的回复");
        }
        LibThemeDetailActivity detail = openThread(openForum(), 0);
        String page1 = firstPage(detail);
        assertTrue(page1.contains("第10楼的回复") && !page1.contains("第11楼的回复"));
        assertTrue(page1.contains("type=nextpage"));
        assertEquals("官方论坛", ((TextView) Screens.view(detail, "lib_title")).getText().toString());

        // The next-page link is handled inside the screen. The second page is pushed in through
        // javascript: URLs: a data= assignment holding the floors, and a setdata(true) call.
        tapLink(detail, "http://nextpage/?type=nextpage");
        Screens.waitUntil("the second page", () -> loaded(detail).contains("javascript:setdata(true)"));
        String page2 = loaded(detail).stream().filter(u -> u.startsWith("javascript:data=")).findFirst().get();
        // Floor 12's reply link carries index 11, counting from 0 for the opening post.
        assertTrue(page2.contains("第12楼的回复") && page2.contains("http://replyindex=11"));
        tapLink(detail, "http://replyindex=11");
        // Tapping a reply link sets the reply box's hint to the floor that is being answered.
        assertEquals("回复12楼", ((EditText) Screens.view(detail, "lib_reply_edit")).getHint().toString());

        // Item 3 of the thread menu reloads the page with floor 12 ahead of floor 11.
        popup(Screens.view(detail, "lib_more"), 3);
        WebView page = Screens.view(detail, "lib_comment_webview");
        Screens.waitUntil("the newest first", () -> {
            String data = shadowOf(page).getLastLoadDataWithBaseURL().data;
            return data.indexOf("第12楼的回复") >= 0 && data.indexOf("第12楼的回复") < data.indexOf("第11楼的回复");
        });
    }

    /** Picks a picture from the phone's album through the screen's picture button. */
    private static void pickPicture(Activity screen, String pictureButton) throws Exception {
        Uri picture = PhoneGallery.addPicture();
        Screens.click(screen, pictureButton);
        ListView sources = Screens.view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "lib_select_list");
        // Item 1 of the source dialog is the album. Its ACTION_PICK request is answered with the
        // gallery picture's uri, as if the user had chosen it.
        sources.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(screen).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    @Test
    public void aPictureThatItsAppGivesNoFileForIsLeftOut() {
        int tid = seed(PlatformServer.MAIN_FORUM, "讨论帖", false);
        LibThemeDetailActivity detail = openThread(openForum(), 0);
        firstPage(detail);
        Screens.click(detail, "lib_image_camera");
        ListView sources = Screens.view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "lib_select_list");
        sources.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult album = shadowOf(detail).getNextStartedActivityForResult();
        // The content uri names an app that gives no file for it, so the picture is left out and
        // the preview stays gone.
        shadowOf(detail).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.photos/picture/7")));
        assertEquals(View.GONE, Screens.view(detail, "lib_image_gallery").getVisibility());
    }

    @Test
    public void replyToTheThreadWithAPictureAndToAFloorThenFavouriteIt() throws Exception {
        int tid = seed(PlatformServer.MAIN_FORUM, "讨论帖", false);
        platform.forum().reply(moderator, tid, "沙发");
        LibThemeDetailActivity detail = openThread(openForum(), 0);
        firstPage(detail);

        pickPicture(detail, "lib_image_camera");
        ((EditText) Screens.view(detail, "lib_reply_edit")).setText("我来回复一下");
        Screens.click(detail, "lib_reply_button");
        Screens.waitForToast("回复成功");
        // Post 0 is the opening post and post 1 the first reply, so post 2 is the player's reply
        // with its one attachment.
        Forum.Post reply = platform.forum().topic(tid).posts.get(2);
        assertEquals(player, reply.uid);
        assertEquals(1, reply.aids.size());

        // replyindex=1 targets the first reply, so the next post quotes that reply's author and
        // text in a blockquote.
        tapLink(detail, "http://replyindex=1");
        ((EditText) Screens.view(detail, "lib_reply_edit")).setText("同意楼上的看法");
        Screens.click(detail, "lib_reply_button");
        Screens.waitUntil("the reply to the floor", () -> platform.forum().topic(tid).posts.size() == 4);
        assertTrue(platform.forum().topic(tid).posts.get(3).message.contains("<blockquote>版主大人: 沙发</blockquote>"));

        // Item 2 of the thread menu adds the thread to the player's favourites.
        popup(Screens.view(detail, "lib_more"), 2);
        Screens.waitForToast("成功收藏本帖");
        assertEquals(1, platform.forum().favourites(player));
    }

    /** The new-thread screen that the forum's menu opens, once it has the forum's thread types. */
    private LibPublishNewThemeActivity publishScreen(View forum) {
        // Item 0 of the forum menu opens the new-thread screen. The type row is visible only once
        // the forum's thread types have loaded.
        popup(Screens.view(forum, "lib_more"), 0);
        LibPublishNewThemeActivity publish = Screens.open(centre, LibPublishNewThemeActivity.class);
        Screens.waitUntil("the thread types", () -> Screens.view(publish, "lib_category_layout").getVisibility() == View.VISIBLE);
        return publish;
    }

    @Test
    public void aNewThreadWithATypeAndAPicture() throws Exception {
        seed(PlatformServer.MAIN_FORUM, "旧帖", false);
        View forum = openForum();
        LibPublishNewThemeActivity publish = publishScreen(forum);
        Screens.click(publish, "lib_category_text");
        ListView types = Screens.view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "lib_select_list");
        // Item 1 of the type dialog gives the thread typeid 2.
        types.performItemClick(null, 1, 1);
        ((EditText) Screens.view(publish, "lib_theme_title_edit")).setText("新手求助");
        ((EditText) Screens.view(publish, "lib_content_edit")).setText("请问怎么升级最快？");
        pickPicture(publish, "lib_camera_view");
        Screens.click(publish, "lib_theme_publish");
        Screens.waitForToast("发帖成功");

        // The new thread is second in topics(), after the seeded one.
        Forum.Topic topic = platform.forum().topic(platform.forum().topics().get(1).tid);
        assertEquals("新手求助", topic.subject);
        assertEquals(2, topic.typeid);
        assertEquals(1, topic.posts.get(0).aids.size());
        // Returning the publish screen's result to the centre makes the forum list reload, with
        // the new thread first.
        Screens.giveResult(centre, publish);
        LibRefreshListView list = Screens.view(forum, "lib_theme_listview");
        Screens.waitUntil("the new thread listed", () -> "新手求助".equals(titles(list).get(0)));
    }

    @Test
    public void searchByTitle() {
        seed(PlatformServer.MAIN_FORUM, "攻城心得", false);
        seed(PlatformServer.MAIN_FORUM, "守城心得", false);
        seed(PlatformServer.MAIN_FORUM, "闲聊", false);
        View forum = openForum();
        // Item 1 of the forum menu opens the search screen.
        popup(Screens.view(forum, "lib_more"), 1);
        LibSearchThemeActivity search = Screens.open(centre, LibSearchThemeActivity.class);
        ((EditText) Screens.view(search, "lib_search_key")).setText("心得");
        Screens.click(search, "lib_search_button");
        ListView results = Screens.view(search, "lib_search_result_list");
        // Both titles containing the key match and the third does not. A second search with no
        // match empties the same list.
        Screens.waitUntil("the results", () -> titles(results).size() == 2);
        assertTrue(titles(results).containsAll(List.of("攻城心得", "守城心得")));

        ((EditText) Screens.view(search, "lib_search_key")).setText("没有这样的帖");
        Screens.click(search, "lib_search_button");
        Screens.waitUntil("no results", () -> titles(results).isEmpty());
    }

    private LibPersonCommunityInformationActivity myProfile(View forum) {
        // Item 3 of the forum menu opens the player's profile, which is ready once it shows the
        // player's name.
        popup(Screens.view(forum, "lib_more"), 3);
        LibPersonCommunityInformationActivity profile = Screens.open(centre, LibPersonCommunityInformationActivity.class);
        Screens.waitUntil("the profile", () -> "老玩家".equals(((TextView) Screens.view(profile, "lib_forum_name")).getText().toString()));
        return profile;
    }

    @Test
    public void myProfileWithCreditsAndEveryPageOfMyThreads() throws Exception {
        seed(PlatformServer.MAIN_FORUM, "别人的帖", false);
        View forum = openForum();
        // The player's twelve threads are added after the forum has opened, so only the profile's
        // own fetches see them.
        for (int i = 1; i <= 12; i++) {
            platform.forum().addThread(player, PlatformServer.MAIN_FORUM, "我的帖" + i, "内容" + i, false);
        }
        LibPersonCommunityInformationActivity profile = myProfile(forum);
        assertEquals(View.VISIBLE, Screens.view(profile, "lib_personal_layout").getVisibility());
        ListView credits = Screens.view(profile, "lib_credit_list");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < credits.getAdapter().getCount(); i++) {
            View row = credits.getAdapter().getView(i, null, credits);
            names.add(((TextView) Screens.view(row, "lib_credit_name")).getText() + "="
                    + ((TextView) Screens.view(row, "lib_forum_credit")).getText());
        }
        // Credits are collected as name=value pairs, and the whole list becomes the failure
        // message if 威望=12 is missing.
        assertTrue(names.toString(), names.contains("威望=12"));

        Screens.click(profile, "lib_my_theme");
        LibPersonSubjectActivity mine = Screens.open(profile, LibPersonSubjectActivity.class);
        LibRefreshListView list = Screens.view(mine, "lib_persion_theme_listview");
        // The player's threads page in tens: 10 rows first, then 2 more after more is called.
        Screens.waitUntil("the first page", () -> titles(list).size() == 10);
        pull(list).more();
        Screens.waitUntil("the second page", () -> titles(list).size() == 12);
        assertTrue(titles(list).contains("我的帖1") && !titles(list).contains("别人的帖"));
    }

    @Test
    public void myFavouritesOpenOneAndRemoveOne() throws Exception {
        int first = seed(PlatformServer.MAIN_FORUM, "收藏甲", false);
        int second = seed(PlatformServer.MAIN_FORUM, "收藏乙", false);
        View forum = openForum();
        platform.forum().addFavourite(player, first);
        platform.forum().addFavourite(player, second);
        LibPersonCommunityInformationActivity profile = myProfile(forum);
        Screens.click(profile, "lib_my_collection");
        LibPersonCollectionActivity favourites = Screens.open(profile, LibPersonCollectionActivity.class);
        LibRefreshListView list = Screens.view(favourites, "lib_persion_theme_listview");
        // The favourites list shows the later favourite first.
        Screens.waitUntil("my favourites", () -> titles(list).equals(List.of("收藏乙", "收藏甲")));

        // Position 2 is the second row after the header, which is the favourite 收藏甲.
        list.performItemClick(null, 2, 2);
        Intent opened = Screens.nextStarted(LibThemeDetailActivity.class).intent;
        assertEquals("收藏甲", ((com.sdk.libproject.bean.LibTheme) opened.getSerializableExtra("theme")).getTitle());

        // A long press on position 1, confirmed with the dialog's positive button, removes 收藏乙
        // from the favourites.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Screens.view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "positiveButton").performClick();
        Screens.waitForToast("取消收藏成功");
        assertEquals(1, platform.forum().favourites(player));
        Screens.waitUntil("the list without it", () -> titles(list).equals(List.of("收藏甲")));
    }

    @Test
    public void aPictureTheForumRefusesIsReportedAndTheThreadStillGoes() throws Exception {
        seed(PlatformServer.MAIN_FORUM, "旧帖", false);
        View forum = openForum();
        LibPublishNewThemeActivity publish = publishScreen(forum);
        ((EditText) Screens.view(publish, "lib_theme_title_edit")).setText("没有图的帖");
        ((EditText) Screens.view(publish, "lib_content_edit")).setText("图片不是图片格式");
        pickPicture(publish, "lib_camera_view");
        // The picture is spoiled after it has been picked, so the refusal comes at upload. The
        // first picture's failure is toasted, and the thread is posted anyway.
        PhoneGallery.spoilPicture();
        Screens.click(publish, "lib_theme_publish");
        Screens.waitForToast("第1张图片上传失败，文件类型不支持！");
        Screens.waitForToast("发帖成功");
        assertEquals("没有图的帖", platform.forum().topics().get(1).subject);
    }
}
