/*
 * Builds a new ShoppingLiveViewerListAdapter around
 * ShoppingLiveViewerRecommendProductLabelItem.create() on each call, so it can be passed as an
 * adapter factory.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ShoppingLiveViewerListAdapter

internal class RecommendProductLabelAdapterProvider : () -> ShoppingLiveViewerListAdapter {

    companion object {
        /**
         * A single shared provider; reusing it still yields a separate adapter per invocation.
         */
        val instance = RecommendProductLabelAdapterProvider()
    }

    override fun invoke(): ShoppingLiveViewerListAdapter {
        return ShoppingLiveViewerListAdapter(ShoppingLiveViewerRecommendProductLabelItem.create())
    }
}
