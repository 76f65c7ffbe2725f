/*
 * Runs each of eight adapter providers and expects every call to give a new adapter. Each adapter
 * shows the submitted strings one per TextView row. Only rows from the label providers use bold
 * text.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdapterProvidersTest {

    @Test
    fun eachProviderMakesANewAdapterWhoseRowsShowItsOwnItems() {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // Each content provider is followed by its label provider, so the label providers sit at
        // the odd indices.
        val providers = listOf(
            ExhibitionAdapterProvider.instance, ExhibitionLabelAdapterProvider.instance,
            RecommendLiveAdapterProvider.instance, RecommendLiveLabelAdapterProvider.instance,
            RecommendProductAdapterProvider.instance, RecommendProductLabelAdapterProvider.instance,
            RecommendShortClipAdapterProvider.instance, RecommendShortClipLabelAdapterProvider.instance
        )
        providers.forEachIndexed { index, provider ->
            val adapter = provider()
            // Calling the same provider twice must give two distinct adapters.
            assertNotSame(adapter, provider())
            adapter.submitList(listOf("first", "second"))
            // The view type of position 1 picks the holder, which then binds the second item.
            val holder = adapter.createViewHolder(parent, adapter.getItemViewType(1))
            adapter.bindViewHolder(holder, 1)
            // Rows are TextViews. A row without a typeface counts as not bold in the check below.
            val row = holder.itemView as TextView
            assertEquals(2, adapter.itemCount)
            assertEquals("second", row.text.toString())
            // Label providers are the odd ones in the list.
            assertEquals(index % 2 == 1, row.typeface?.style == Typeface.BOLD)
        }
    }
}
