/*
 * Groupie list row for one post: bind writes the title, the favorite and view counts and the post
 * image from postModel into the row. Counts above zero go through formatNumber, and other counts
 * show as blank text.
 */
package com.privira.dramakoreasubtitleindonesia.Holder

import android.app.Activity
import com.privira.dramakoreasubtitleindonesia.Helper.formatNumber
import com.privira.dramakoreasubtitleindonesia.Model.PostModel
import com.privira.dramakoreasubtitleindonesia.R
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_list_post.view.*

class PostViewHolder(val activity: Activity?, var postModel: PostModel?) : Item() {
    override fun getLayout(): Int {
        return R.layout.item_list_post
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.run {
            txtTitle.text = postModel?.title
            // Needs a non-null postModel with non-null favorite and view, or !! throws; PostModel
            // starts both at 0. For example, favorite 0 gives empty text, and 1500 gives
            // formatNumber(1500).
            if (postModel?.favorite!! > 0) {
                txtFavorite.text = formatNumber(postModel?.favorite!!)
            } else txtFavorite.text = ""
            if (postModel?.view!! > 0) {
                txtView.text = formatNumber(postModel?.view!!)
            } else txtView.text = ""
            // The image icon covers both loading and a failed load.
            Picasso.get().load(postModel?.post_image).placeholder(R.drawable.image_icon).error(R.drawable.image_icon).fit().into(imgImage)
        }
    }
}
