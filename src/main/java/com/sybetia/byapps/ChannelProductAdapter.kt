/*
 * Turns rows of the channel_product.php reply into ChannelProductData values and binds them into
 * item_channel_product rows of a RecyclerView through BaseQuickAdapter. The from factory reads
 * each field with optString, so a missing key gives an empty string instead of an exception.
 * onBindViewHolder then loads the image with Glide and formats a numeric price with the digit
 * grouping of the device locale.
 */
package com.sybetia.byapps

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter4.BaseQuickAdapter
import com.sybetia.byapps.binding.ChannelProductBinding
import org.json.JSONObject
import java.text.NumberFormat

/** One product of a shopping-live channel. */
data class ChannelProductData(val imageUrl: String, val name: String, val price: String, val sale: String) {
    companion object {
        /** A row of the channel_product.php reply. */
        fun from(o: JSONObject) = ChannelProductData(
            o.optString("image"), o.optString("name"), o.optString("price"), o.optString("sale")
        )
    }
}

/** The product tab's rows (item_channel_product): image, name, price and sale. */
class ChannelProductAdapter : BaseQuickAdapter<ChannelProductData, ChannelProductAdapter.ViewHolder>() {
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ChannelProductBinding.inflate(LayoutInflater.from(context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: ChannelProductData?) {
        if (item == null)
            return
        Glide.with(context).load(item.imageUrl).centerCrop().into(holder.binding.productImage)
        holder.binding.productName.text = item.name
        // A price that is not a whole number, such as an empty string or "12,000", fails
        // toLongOrNull and is shown as received. "12000" becomes "12,000원" under a Korean or
        // English locale.
        val price = item.price.toLongOrNull()
        holder.binding.productPrice.text =
            if (price == null) item.price
            else "${NumberFormat.getNumberInstance(context.resources.configuration.locale).format(price)}원"
        holder.binding.productSale.text = item.sale
    }

    class ViewHolder(val binding: ChannelProductBinding) : RecyclerView.ViewHolder(binding.root)
}
