/*
 * Builds a new ShoppingLiveViewerListAdapter around
 * ShoppingLiveViewerRecommendShortClipLabelItem.create() on each call, so it can be passed as an
 * adapter factory.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ShoppingLiveViewerListAdapter

internal class RecommendShortClipLabelAdapterProvider : () -> ShoppingLiveViewerListAdapter {

    companion object {
        /**
         * A single shared provider; calling it repeatedly still yields a separate adapter per
         * invocation.
         */
        val instance = RecommendShortClipLabelAdapterProvider()
    }

    override fun invoke(): ShoppingLiveViewerListAdapter {
        return ShoppingLiveViewerListAdapter(ShoppingLiveViewerRecommendShortClipLabelItem.create())
    }
}
