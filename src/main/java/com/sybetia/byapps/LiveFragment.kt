package com.sybetia.byapps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter4.BaseQuickAdapter
import com.sybetia.byapps.binding.FragmentShoppingLiveBinding
import org.json.JSONObject

/**
 * A paged list of a shopping-live channel, asked of the app's server as
 * SERVER_BASE_URL/API6.1/<api> with channel_id and page, answered as {"result":[rows],"next":"Y|N"}.
 * Pull to refresh reloads page 1; the footer loads the next page. The channel id lives in the
 * arguments, so the fragment survives re-creation.
 */
abstract class ChannelListFragment<T : Any> : Fragment() {
    protected abstract val api: String
    protected abstract val adapter: BaseQuickAdapter<T, *>
    protected abstract fun row(o: JSONObject): T

    private var binding: FragmentShoppingLiveBinding? = null
    /**
     * page is the last page that loaded. It advances only when a reply parses, so a failed
     * load-more asks for the same page again.
     */
    private var page = 0

    /**
     * Without arguments the id is "", and requests go out with an empty channel_id.
     */
    val channelId: String get() = arguments?.getString(ARG_CHANNEL_ID) ?: ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val b = FragmentShoppingLiveBinding.inflate(inflater, container, false)
        binding = b
        b.liveRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        b.liveRecyclerView.adapter = adapter
        b.liveRefreshLayout.setOnRefreshListener { load(1) }
        b.liveRefreshLayout.setOnLoadMoreListener { load(page + 1) }
        // Every new view starts from page 1, replacing whatever the adapter held.
        load(1)
        return b.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun load(p: Int) {
        val params = HashMap<String, String>()
        params["app_id"] = "YOUR_APP_ID"
        params["channel_id"] = channelId
        params["page"] = p.toString()
        // A reply that arrives after onDestroyView finds binding null and is dropped.
        ByappsUtils.postRequest(TAG, requireContext(), AppConfig.SERVER_BASE_URL + "/API6.1/" + api, params) { s: String ->
            val b = binding ?: return@postRequest
            var more = false
            try {
                val reply = JSONObject(s)
                val list = reply.getJSONArray("result")
                val rows = (0 until list.length()).map { row(list.getJSONObject(it)) }
                // Page 1 replaces the list and later pages append to it. An empty page still
                // counts as loaded.
                if (p == 1) adapter.submitList(rows) else adapter.addAll(rows)
                page = p
                more = reply.optString("next") == "Y"
            } catch (e: Exception) {
                // an empty or broken reply leaves the list as it is
            }
            // Both indicators finish on every reply that reaches this callback, parsed or not. A
            // broken reply, or "next" other than "Y", ends with the no-more-data state.
            b.liveRefreshLayout.finishRefresh()
            if (more) b.liveRefreshLayout.finishLoadMore() else b.liveRefreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    companion object {
        const val ARG_CHANNEL_ID = "channelId"
        private const val TAG = "ChannelList"
    }
}

/** The "라이브" tab: the channel's broadcasts. */
class LiveFragment() : ChannelListFragment<ChannelInfoData>() {
    /**
     * The id goes into the arguments so that a fragment rebuilt through the no-argument
     * constructor still knows its channel.
     */
    constructor(channelId: String) : this() {
        arguments = Bundle().apply { putString(ARG_CHANNEL_ID, channelId) }
    }

    override val api = "channel_live.php"
    override val adapter = ChannelInfoAdapter()
    override fun row(o: JSONObject) = ChannelInfoData.from(o)
}
