/*
 * Each row type creates a plain TextView and fills it with the item's toString text. The eight
 * subclasses differ only in the bold flag they pass: a regular and a label variant for exhibition,
 * recommend-live, recommend-product and recommend-short-clip rows. Each has a companion create
 * that returns a new instance.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview.ShoppingLiveViewerListAdapter

/**
 * The row kinds of the contents lists: each row shows its item's text; label rows show it in bold.
 */
internal open class ShoppingLiveViewerTextItem(private val label: Boolean) : ShoppingLiveViewerListAdapter.ItemType {
    override fun createView(parent: ViewGroup): View = TextView(parent.context).apply {
        // Bold is derived from the view's current typeface, so its family is kept.
        if (label) setTypeface(typeface, Typeface.BOLD)
    }

    /**
     * The view must be the TextView that createView made. Any item, including numbers, is shown
     * through toString.
     */
    override fun bind(view: View, item: Any) {
        (view as TextView).text = item.toString()
    }
}

internal class ShoppingLiveViewerExhibitionItem : ShoppingLiveViewerTextItem(false) {
    /**
     * Each call returns a fresh instance; an instance holds no state besides the bold flag.
     */
    companion object { fun create() = ShoppingLiveViewerExhibitionItem() }
}

internal class ShoppingLiveViewerExhibitionLabelItem : ShoppingLiveViewerTextItem(true) {
    companion object { fun create() = ShoppingLiveViewerExhibitionLabelItem() }
}

internal class ShoppingLiveViewerRecommendLiveItem : ShoppingLiveViewerTextItem(false) {
    companion object { fun create() = ShoppingLiveViewerRecommendLiveItem() }
}

internal class ShoppingLiveViewerRecommendLiveLabelItem : ShoppingLiveViewerTextItem(true) {
    companion object { fun create() = ShoppingLiveViewerRecommendLiveLabelItem() }
}

internal class ShoppingLiveViewerRecommendProductItem : ShoppingLiveViewerTextItem(false) {
    companion object { fun create() = ShoppingLiveViewerRecommendProductItem() }
}

internal class ShoppingLiveViewerRecommendProductLabelItem : ShoppingLiveViewerTextItem(true) {
    companion object { fun create() = ShoppingLiveViewerRecommendProductLabelItem() }
}

internal class ShoppingLiveViewerRecommendShortClipItem : ShoppingLiveViewerTextItem(false) {
    companion object { fun create() = ShoppingLiveViewerRecommendShortClipItem() }
}

internal class ShoppingLiveViewerRecommendShortClipLabelItem : ShoppingLiveViewerTextItem(true) {
    companion object { fun create() = ShoppingLiveViewerRecommendShortClipLabelItem() }
}
