/*
 * Supplies a new, empty ConcatAdapter on each call, usable wherever a () -> ConcatAdapter factory
 * is expected.
 */
package com.navercorp.android.selective.livecommerceviewer.ui.common.contents

import androidx.recyclerview.widget.ConcatAdapter

internal class ContentsAdapterProvider : () -> ConcatAdapter {

    companion object {
        val instance = ContentsAdapterProvider()
    }

    override fun invoke(): ConcatAdapter = ConcatAdapter()
}
