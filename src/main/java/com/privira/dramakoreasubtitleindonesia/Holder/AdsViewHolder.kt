/*
 * Groupie list row that shows a native ad: it inflates the ad row layout and hands the row's ad
 * frame and the list ad unit id to the activity's native-ad helper.
 */
package com.privira.dramakoreasubtitleindonesia.Holder

import android.app.Activity
import com.privira.dramakoreasubtitleindonesia.Helper.initAdmobNative
import com.privira.dramakoreasubtitleindonesia.R
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_list_ads.view.*

class AdsViewHolder(var activity: Activity?) : Item() {
    override fun getLayout(): Int {
        return R.layout.item_list_ads
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        // activity must be non-null whenever the row is bound, or the !! throws.
        activity!!.initAdmobNative(viewHolder.itemView.ad_frame, R.string.native_list_ad_unit_id)
    }

}
