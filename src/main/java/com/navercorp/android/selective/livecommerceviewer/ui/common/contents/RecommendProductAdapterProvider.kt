/*
 * Builds a new ShoppingLiveViewerListAdapter around
 * ShoppingLiveViewerRecommendProductItem.create() on each call, so it can be passed as an adapter
 * factory.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ShoppingLiveViewerListAdapter

internal class RecommendProductAdapterProvider : () -> ShoppingLiveViewerListAdapter {

    companion object {
        /**
         * A single shared provider; reusing it still yields a separate adapter per invocation.
         */
        val instance = RecommendProductAdapterProvider()
    }

    override fun invoke(): ShoppingLiveViewerListAdapter {
        return ShoppingLiveViewerListAdapter(ShoppingLiveViewerRecommendProductItem.create())
    }
}
