/*
 * Hosts two tabs over a ViewPager2, a live page and a product page, both built for the channel id
 * read from the launching intent. onCreate must call initView before setting the adapter, since
 * the lateinit view fields are assigned there. TabLayoutMediator then labels each tab from
 * tabTextList by position, and the close button finishes the activity.
 */
package com.sybetia.byapps

import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class NativeShoppingLiveActivity: AppCompatActivity() {
    private lateinit var closeButton: ImageButton
    private lateinit var tabLayout: TabLayout
    private lateinit var viewpager: ViewPager2

    /**
     * Stays empty when the intent has no "channelId" extra; the empty string is still passed to
     * both fragments.
     */
    private var channelId = ""

    /**
     * Indexed by tab position, so its order must match createFragment: index 0 live, index 1
     * product.
     */
    private val tabTextList = listOf("라이브", "상품")

    class ViewPagerAdapter(activity: FragmentActivity, private val channelId: String) : FragmentStateAdapter(activity) {
        // Must equal tabTextList's size, or the mediator's label lookup goes out of range.
        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): androidx.fragment.app.Fragment {
            return when (position) {
                0 -> {
                    LiveFragment(channelId)
                }
                1 -> ProductFragment(channelId)
                else -> {
                    LiveFragment(channelId)
                }
            }
        }
    }

    companion object {
        private const val TAG = "NativeShoppingLive"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_shopping_live)
        channelId = intent.getStringExtra("channelId") ?: ""
        initView()
        // Runs after initView because viewpager is lateinit and would throw if read before
        // assignment.
        viewpager.adapter = ViewPagerAdapter(this, channelId)

        TabLayoutMediator(tabLayout, viewpager) { tab, position ->
            tab.text = tabTextList[position]
        }.attach()
    }

    private fun initView() {
        closeButton = findViewById<ImageButton>(R.id.activity_native_shopping_live_list_closeButton)!!
        tabLayout = findViewById<TabLayout>(R.id.activity_native_shopping_liveTabLayout)!!
        viewpager = findViewById<ViewPager2>(R.id.activity_native_shopping_liveViewPager2)!!

        closeButton.setOnClickListener {
            finish()
        }
    }
}
