package com.sybetia.byapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The shopping-live screen as MainActivity.openLiveActivity starts it after the start. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingLiveJobsTest {

    private AppServerStandIn server;

    @Rule
    public final AppStart.OpenService service = new AppStart.OpenService();

    /** The start, then openLiveActivity; the screen is shown once the live tab has its first page. */
    private ActivityController<NativeShoppingLiveActivity> openLive() throws Exception {
        MainActivity main = (MainActivity) AppStart.tapIcon();
        server = AppServerStandIn.start();
        server.channelAsks.clear();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.openLiveActivity();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NativeShoppingLiveActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<NativeShoppingLiveActivity> live = Robolectric.buildActivity(NativeShoppingLiveActivity.class, intent).setup();
        await(() -> rows(live.get(), 0) > 0);
        return live;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(done.getAsBoolean());
    }

    /** The list of the pager's page (0 live, 1 product); the pager tags its fragments "f" + position. */
    private static <T extends View> T view(NativeShoppingLiveActivity a, int page, int id) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("f" + page);
        return f == null || f.getView() == null ? null : f.getView().findViewById(id);
    }

    private static RecyclerView list(NativeShoppingLiveActivity a, int page) {
        return view(a, page, R.id.fragment_shopping_liveRecyclerView);
    }

    private static int rows(NativeShoppingLiveActivity a, int page) {
        return list(a, page) == null ? -1 : list(a, page).getAdapter().getItemCount();
    }

    private static SmartRefreshLayout refresh(NativeShoppingLiveActivity a) {
        return view(a, 0, R.id.fragment_shopping_liveRefreshLayout);
    }

    /** The list is neither refreshing nor loading (nor bouncing back). */
    private static boolean settled(NativeShoppingLiveActivity a) {
        return refresh(a).getState() == RefreshState.None;
    }

    /** The texts a row of the list shows, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static List<String> row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return shown(holder.itemView);
    }

    private static List<String> shown(View v) {
        if (v.getVisibility() != View.VISIBLE) return Collections.emptyList();
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    @Test
    public void liveTabListsPullsAgainAndLoadsTheNextPage() throws Exception {
        NativeShoppingLiveActivity a = openLive().get();
        RecyclerView list = list(a, 0);

        assertEquals(Arrays.asList("live ch001 1"), server.channelAsks);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("LIVE", "겨울 니트 특가 라이브", "20:00", "12.12", "울 니트", "12,000원"), row(list, 0));
        // the row shows its picture, as the stand-in serves it
        await(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(0).findViewById(R.id.item_channel_infoImageView)).getDrawable() != null);

        assertTrue(refresh(a).autoRefresh());
        await(() -> server.channelAsks.size() == 2 && settled(a));
        assertEquals("live ch001 1", server.channelAsks.get(1));
        assertEquals(3, list.getAdapter().getItemCount());

        assertTrue(refresh(a).autoLoadMore());
        await(() -> rows(a, 0) == 5 && settled(a));
        assertEquals("live ch001 2", server.channelAsks.get(2));
        assertEquals(Arrays.asList("다시보기: 가을 신상", "가죽 가방", "1,250,000원"), row(list, 4));
    }

    @Test
    public void productTabListsTheChannelsProducts() throws Exception {
        NativeShoppingLiveActivity a = openLive().get();
        ((TabLayout) a.findViewById(R.id.activity_native_shopping_liveTabLayout)).getTabAt(1).select();
        await(() -> rows(a, 1) == 3);
        RecyclerView list = list(a, 1);

        assertTrue(server.channelAsks.contains("product ch001 1"));
        assertEquals(Arrays.asList("울 니트", "20%", "12,000원"), row(list, 0));
        assertEquals(Arrays.asList("롱 코트", "89,000원"), row(list, 1));
    }

    @Test
    public void tabsFollowThePagesSurviveRecreationAndCloseEndsTheScreen() throws Exception {
        ActivityController<NativeShoppingLiveActivity> live = openLive();
        TabLayout tabs = live.get().findViewById(R.id.activity_native_shopping_liveTabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(Arrays.asList("라이브", "상품"), Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));

        server.channelAsks.clear();
        live.recreate();
        NativeShoppingLiveActivity again = live.get();
        await(() -> rows(again, 0) == 3);
        assertEquals("ch001", ((LiveFragment) again.getSupportFragmentManager().findFragmentByTag("f0")).getChannelId());
        assertEquals(Arrays.asList("live ch001 1"), server.channelAsks);

        again.findViewById(R.id.activity_native_shopping_live_list_closeButton).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void mainScreenExitOrDestroyClosesTheLiveScreens() throws Exception {
        MainActivity main = (MainActivity) AppStart.tapIcon();
        ShoppingLive one = Robolectric.buildActivity(ShoppingLive.class).setup().get();
        ShoppingLive2 two = Robolectric.buildActivity(ShoppingLive2.class).setup().get();
        main.onBackPressed();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(main.isFinishing());
        assertTrue(one.isFinishing());
        assertTrue(two.isFinishing());

        main = (MainActivity) AppStart.tapIcon();
        one = Robolectric.buildActivity(ShoppingLive.class).setup().get();
        two = Robolectric.buildActivity(ShoppingLive2.class).setup().get();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertTrue(one.isFinishing());
        assertTrue(two.isFinishing());
    }

    @Test
    public void productBlockNeedsNameImageAndPrice() throws Exception {
        NativeShoppingLiveActivity a = openLive().get();
        assertTrue(refresh(a).autoLoadMore());
        await(() -> rows(a, 0) == 5);
        RecyclerView list = list(a, 0);

        assertEquals(Arrays.asList("신상 코트 미리보기", "19:30", "12.15"), row(list, 1)); // no price
        assertEquals(Arrays.asList("주말 한정 세일"), row(list, 2)); // no image, no time
        assertEquals(Arrays.asList("연말 선물 추천", "18:00", "12.20"), row(list, 3)); // no name
    }

    @Test
    public void footerStopsAtTheEndUntilPulledAgain() throws Exception {
        NativeShoppingLiveActivity a = openLive().get();
        SmartRefreshLayout layout = refresh(a);
        assertTrue(layout.autoLoadMore());
        await(() -> rows(a, 0) == 5 && settled(a));

        assertFalse(layout.autoLoadMore());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("live ch001 1", "live ch001 2"), server.channelAsks);

        assertTrue(layout.autoRefresh());
        await(() -> rows(a, 0) == 3 && settled(a));
        assertTrue(layout.autoLoadMore());
        await(() -> server.channelAsks.size() == 4);
        assertEquals("live ch001 2", server.channelAsks.get(3));
    }
}
