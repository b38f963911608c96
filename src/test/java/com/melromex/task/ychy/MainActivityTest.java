/*
 * Checks the main screen's two tabs. The home tab lists the articles newest first and opens an
 * article on a tap. The "isLogin" extra starts the screen on the settings tab, which shows the
 * logged-out role until the home tab is chosen again.
 */
package com.melromex.task.ychy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    /**
     * Has the adapter build the row with no view to reuse and reads its title, so rows can be
     * checked without laying out or scrolling the list; NewsTest uses it too.
     */
    static String title(ListView lv, int position) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void startShowsArticlesNewestFirstAndATapOpensTheArticle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.rb_home.isChecked());
        ListView lv = main.findViewById(R.id.lv);
        // The adapter is set only once the news answer has arrived.
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(6, lv.getAdapter().getCount());
        assertEquals("人工智能助力农业生产", title(lv, 0));
        assertEquals("城市公园春季花展开幕", title(lv, 5));

        // Position 5 is the last and oldest row; the test expects it to open the article with id
        // 1.
        lv.performItemClick(null, 5, 0);
        NewsDetailsActivity details = next(main);
        assertEquals(1, details.id);
        waitFor(() -> !text(details, R.id.tv_content).isEmpty());
        assertEquals("城市公园春季花展开幕", text(details, R.id.tv_title));
        assertTrue(text(details, R.id.tv_content).startsWith("本市各大公园春季花展今日开幕"));
    }

    @Test
    public void isLoginOpensTheSettingsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isLogin", true)).setup().get();
        assertTrue(main.rb_settings.isChecked());
        // While the settings tab shows, the home list is not in the view tree.
        assertNull(main.findViewById(R.id.lv));
        // No login ran in this test, so the role reads "未登录".
        waitFor(() -> "未登录".equals(text(main, R.id.tv_role)));

        main.rb_home.setChecked(true);
        waitFor(() -> main.findViewById(R.id.lv) != null);
    }
}
