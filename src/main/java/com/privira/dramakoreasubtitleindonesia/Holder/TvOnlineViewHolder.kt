/*
 * Groupie list row for one online TV entry: bind puts tvOnlineModel's title into txtTitle and
 * loads its image with Picasso. The image icon serves as both the placeholder and the error
 * picture, and the result is fitted to imgImage.
 */
package com.privira.dramakoreasubtitleindonesia.Holder

import androidx.fragment.app.FragmentActivity
import com.privira.dramakoreasubtitleindonesia.Model.TvOnlineModel
import com.privira.dramakoreasubtitleindonesia.R
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_list_tvonline.view.*

class TvOnlineViewHolder(val activity: FragmentActivity?, var tvOnlineModel: TvOnlineModel?) : Item() {
    override fun getLayout(): Int {
        return R.layout.item_list_tvonline
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.run {
            // A null model or title leaves the title empty.
            txtTitle.text = tvOnlineModel?.title
            Picasso.get().load(tvOnlineModel?.image).placeholder(R.drawable.image_icon).error(R.drawable.image_icon).fit().into(imgImage)
        }
    }
}
