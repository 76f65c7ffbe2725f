/*
 * Plugs the channel_product.php endpoint, ChannelProductAdapter and ChannelProductData.from into
 * ChannelListFragment, which does the paging, refreshing and reply parsing.
 */
package com.sybetia.byapps

import android.os.Bundle
import org.json.JSONObject

/** The "상품" tab: the channel's products in item_channel_product rows. */
class ProductFragment() : ChannelListFragment<ChannelProductData>() {
    constructor(channelId: String) : this() {
        arguments = Bundle().apply { putString(ARG_CHANNEL_ID, channelId) }
    }

    override val api = "channel_product.php"
    override val adapter = ChannelProductAdapter()
    override fun row(o: JSONObject) = ChannelProductData.from(o)
}
