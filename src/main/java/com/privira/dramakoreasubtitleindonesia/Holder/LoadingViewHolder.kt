/*
 * Groupie list row with no data that only inflates the loading layout, so bind has nothing to fill
 * in.
 */
package com.privira.dramakoreasubtitleindonesia.Holder

import com.privira.dramakoreasubtitleindonesia.R
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder

class LoadingViewHolder : Item() {
    override fun getLayout(): Int {
        return R.layout.item_list_loading
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {

    }
}
