/*
 * Covers the news screens against Backend. It checks liking an article while logged in, as seen in
 * both the detail screen's icon and the like list, and liking without a session. It checks
 * searching from the home tab and again inside the search screen, and the "onFailure" toast each
 * screen shows when every call gets HTTP 500. It also checks the privacy dialog on first start.
 * Each test that needs an account creates a new one, because Backend keeps accounts, likes and
 * sessions for the whole JVM.
 */
package com.melromex.task.ychy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTestBase {

    /**
     * Robolectric's shadow records the resource a drawable was made from, so the like icon is
     * compared with R.drawable ids.
     */
    static int icon(NewsDetailsActivity details) {
        return shadowOf(details.iv_shoucang.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void likeListsTheArticleAndUnlikeRemovesIt() throws Exception {
        String[] user = newUser();
        // login stores the cookie before the detail screen is built, so the screen's calls carry
        // the session.
        assertNull(login(user[0], user[2]));
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent().putExtra("Id", 3)).setup().get();
        // Waiting for the title means the details answer, with its like flag, has arrived before
        // the icon is checked.
        waitFor(() -> !text(details, R.id.tv_title).isEmpty());
        assertEquals(R.drawable.ico_shoucang_nm, icon(details));
        clickToast(details, R.id.iv_shoucang, "点赞成功");
        // The icon changes after the toast, so it is awaited separately.
        waitFor(() -> icon(details) == R.drawable.ico_shoucang_on);

        // The "isLogin" extra opens the settings tab, where the like list entry is.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup().get();
        waitFor(() -> "已登录".equals(text(main, R.id.tv_role)));
        main.findViewById(R.id.ll_collection_list).performClick();
        ZanListActivity zan = next(main);
        waitFor(() -> zan.lv_recipes_list.getAdapter() != null);
        // The new account has liked only article 3.
        assertEquals(1, zan.lv_recipes_list.getAdapter().getCount());
        assertEquals("科技馆推出人工智能互动展", MainActivityTest.title(zan.lv_recipes_list, 0));
        zan.lv_recipes_list.performItemClick(null, 0, 0);
        // A tap on the row starts the detail screen with the same "Id" extra the test used above.
        assertEquals(3, shadowOf(zan).getNextStartedActivity().getIntExtra("Id", 0));

        // The first detail screen is still alive, so a second tap on its icon toggles the like
        // off.
        clickToast(details, R.id.iv_shoucang, "已取消点赞");
        waitFor(() -> icon(details) == R.drawable.ico_shoucang_nm);
        main.findViewById(R.id.ll_collection_list).performClick();
        // The list screen is built only to see its answer. With no likes left, the test expects
        // the toast "您还未点赞过文章" instead of rows.
        nextController(main);
        waitFor(() -> "您还未点赞过文章".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void likeWithoutLoginShowsTheBackendsMsg() {
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent().putExtra("Id", 2)).setup().get();
        // Article 2 has this title, so seeing it means the details answer has arrived.
        waitFor(() -> "地铁新线路年底通车".equals(text(details, R.id.tv_title)));
        // No login ran in this test, so the like is refused and the app shows Backend's msg; the
        // icon stays unliked.
        clickToast(details, R.id.iv_shoucang, "请先登录");
        assertEquals(R.drawable.ico_shoucang_nm, icon(details));
    }

    @Test
    public void searchFromHomeThenAgainInSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.et_search, "人工智能");
        main.findViewById(R.id.ib_search).performClick();
        SearchActivity search = next(main);
        ListView lv = search.lv;
        waitFor(() -> lv.getAdapter() != null);
        // Two titles contain "人工智能", and row 1 is article 3.
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("人工智能助力农业生产", MainActivityTest.title(lv, 0));
        assertEquals("科技馆推出人工智能互动展", MainActivityTest.title(lv, 1));
        lv.performItemClick(null, 1, 0);
        assertEquals(3, shadowOf(search).getNextStartedActivity().getIntExtra("Id", 0));

        type(search, R.id.et_search, "马拉松");
        search.findViewById(R.id.ib_search).performClick();
        // The adapter already exists from the first search, so the wait is on the row count
        // instead.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("春季马拉松报名启动", MainActivityTest.title(lv, 0));

        type(search, R.id.et_search, "火星");
        // No title contains this word, so the app toasts "没有搜索到相关数据" and the list is empty.
        clickToast(search, R.id.ib_search, "没有搜索到相关数据");
        assertEquals(0, lv.getCount());
    }

    @Test
    public void newsScreensShowOnFailureOnAnHttpError() throws Exception {
        // Every screen built after this line reaches the failing server until the test ends.
        backendAnswersHttpErrors();
        // The main screen makes two calls on start, hence two toasts.
        startFailing(MainActivity.class, new Intent(), 2);
        startFailing(SearchActivity.class, new Intent().putExtra("title", "人工智能"), 1);
        startFailing(ZanListActivity.class, new Intent(), 1);
        NewsDetailsActivity details = startFailing(NewsDetailsActivity.class, new Intent().putExtra("Id", 3), 1);
        // Liking fails the same way as loading.
        clickToast(details, R.id.iv_shoucang, "onFailure");
    }

    @Test
    public void privacyDialogShowsOnFirstStartUntilAgreed() {
        // The first start of the app shows the privacy dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().startsWith("隐私政策："));
        // Tapping tv_sure agrees to the policy and closes the dialog.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());

        // After this reset, getLatestDialog stays null unless a new dialog shows.
        ShadowDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.lv);
        waitFor(() -> lv.getAdapter() != null);
        int[] idles = {0};
        // Runs exactly 16 rounds of waitFor, about 320 ms of looper time, to give a late dialog
        // time to show; the second start must show none.
        waitFor(() -> ++idles[0] > 15);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
