/*
 * Binds ChannelInfoData items into RecyclerView rows, each showing a rounded channel image, a live
 * label, the name, an optional time and date block and an optional product block.
 * onCreateViewHolder inflates a fresh binding per holder, and onBindViewHolder fills it, loading
 * both images through Glide with a center crop and equal rounded corners whose radius is converted
 * from dp. Holders are recycled, so each optional section is set to VISIBLE or GONE on every bind
 * to keep a previous item's state from showing.
 */
package com.sybetia.byapps

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter4.BaseQuickAdapter
import com.sybetia.byapps.binding.ChannelInfoBinding
import java.text.NumberFormat

class ChannelInfoAdapter : BaseQuickAdapter<ChannelInfoData, ChannelInfoAdapter.ViewHolder>() {
    /**
     * Formats with the grouping separators of the device's configured locale; for example 12000
     * becomes "12,000" under an English locale.
     */
    private fun formatNumber(input: Long): String? {
        return NumberFormat.getNumberInstance(context.resources.configuration.locale).format(input)
    }

    /**
     * Center-crops before rounding so the corners are cut from the already cropped image; all four
     * corners get the same pixel radius.
     */
    private fun loadRoundImage(context: Context, url: String, radius: Float, imageView: ImageView) {
        Glide.with(context)
            .load(url)
            .apply(RequestOptions().centerCrop())
            .transform(CenterCrop(), GranularRoundedCorners(radius, radius, radius, radius))
            .into(imageView)
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: ChannelInfoData?) {
        // A null item leaves the holder showing whatever it was last bound to.
        if (item == null)
            return

        val liveImageUrl = item.imageUrl
        val liveImageRadius = ByappsUtils.dpToPx(context, 16f)
        loadRoundImage(context, liveImageUrl, liveImageRadius, holder.binding.channelImage)

        if (item.isLive) {
            holder.binding.liveLabel.visibility = View.VISIBLE
        } else {
            holder.binding.liveLabel.visibility = View.GONE
        }

        holder.binding.liveName.text = item.name

        // When hasTime is false the whole block is hidden and the time and date text are not
        // rewritten.
        if (!item.hasTime)
            holder.binding.timesLayout.visibility = View.GONE
        else {
            holder.binding.timesLayout.visibility = View.VISIBLE
            holder.binding.time.text = item.time
            holder.binding.date.text = item.date
        }

        val productName = item.productName
        val productImageUrl = item.productImageUrl
        val productPrice = item.productPrice
        // The product block shows only when name, image URL and price are all non-empty;
        // TextUtils.isEmpty treats null as empty, which is what the two !! assertions below rely
        // on.
        if (!TextUtils.isEmpty(productName) && !TextUtils.isEmpty(productImageUrl) && !TextUtils.isEmpty(productPrice)) {
            holder.binding.productName.text = productName
            val productImageRadius = ByappsUtils.dpToPx(context, 8f)
            loadRoundImage(context, productImageUrl!!, productImageRadius, holder.binding.productImage)
            // The price string is parsed to a Long, formatted for the locale and given a fixed
            // suffix.
            holder.binding.productState.text = "${formatNumber(productPrice!!.toLong())}원"
            holder.binding.productLayout.visibility = View.VISIBLE
        } else {
            holder.binding.productLayout.visibility = View.GONE
        }
    }

    /**
     * Inflates with a null parent and no attachment, so the root view gets no layout params from
     * the RecyclerView at inflate time.
     */
    class ViewHolder(
        parent: ViewGroup,
        val binding: ChannelInfoBinding = ChannelInfoBinding.inflate(
            LayoutInflater.from(parent.context), null, false
        )
    ) : RecyclerView.ViewHolder(binding.root)
}
