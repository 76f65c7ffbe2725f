package com.navercorp.android.selective.livecommerceviewer.ui.common.recyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of rows of one item type. The adapter keeps its own item list (submitList/currentList);
 * the item type makes and binds each row.
 */
class ShoppingLiveViewerListAdapter(
    private val itemType: ItemType
) : ListAdapter<Any, ShoppingLiveViewerListAdapter.Holder>(SameItem) {

    /**
     * viewType is ignored: one item type makes every row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(itemType.createView(parent))

    override fun onBindViewHolder(holder: Holder, position: Int) = itemType.bind(holder.itemView, getItem(position))

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    interface ItemType {
        fun createView(parent: ViewGroup): View
        fun bind(view: View, item: Any)
    }

    private object SameItem : DiffUtil.ItemCallback<Any>() {
        /**
         * Rows match by equals alone, so a changed item shows as one row removed and another
         * added.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem

        /**
         * Contents match exactly when the items are equal, so an unchanged item is never bound
         * again.
         */
        @android.annotation.SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
    }
}
