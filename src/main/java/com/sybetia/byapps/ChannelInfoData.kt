package com.sybetia.byapps

import org.json.JSONObject

/**
 * One broadcast of a shopping-live channel, as a row of ChannelInfoAdapter shows it.
 */
data class ChannelInfoData(
    val imageUrl: String,
    val isLive: Boolean,
    val name: String?,
    val hasTime: Boolean,
    val time: String?,
    val date: String?,
    val productName: String?,
    val productImageUrl: String?,
    val productPrice: String?
) {
    companion object {
        /** A row of the channel_live.php reply. */
        fun from(o: JSONObject): ChannelInfoData {
            // optString gives "" for a missing key, so a row without "time" gets hasTime false and
            // an empty time, not null.
            val time = o.optString("time")
            return ChannelInfoData(
                o.optString("image"), o.optString("live") == "Y", o.optString("title"),
                time.isNotEmpty(), time, o.optString("date"),
                o.optString("product_name"), o.optString("product_image"), o.optString("product_price")
            )
        }
    }
}
