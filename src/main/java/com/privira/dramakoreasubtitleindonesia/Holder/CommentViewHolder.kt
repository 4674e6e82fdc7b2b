/*
 * Groupie list row that renders one comment: bind copies the nickname, date and content of
 * commentModel into the row's text views and loads the user's picture with Picasso.
 */
package com.privira.dramakoreasubtitleindonesia.Holder

import androidx.fragment.app.FragmentActivity
import com.privira.dramakoreasubtitleindonesia.Model.CommentModel
import com.privira.dramakoreasubtitleindonesia.R
import com.squareup.picasso.Picasso
import com.xwray.groupie.kotlinandroidextensions.Item
import com.xwray.groupie.kotlinandroidextensions.ViewHolder
import kotlinx.android.synthetic.main.item_list_comment.view.*

class CommentViewHolder(val activity: FragmentActivity?, var commentModel: CommentModel?) : Item() {
    override fun getLayout(): Int {
        return R.layout.item_list_comment
    }

    override fun bind(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.run {
            // A null commentModel leaves every text view empty through the safe calls.
            txtUserNicename.text = commentModel?.user_nicename
            txtCommentDate.text = commentModel?.comment_date
            txtCommentContent.text = commentModel?.comment_content
            // Picasso shows the default user image while loading and if the load fails; fit()
            // scales the picture to imgUserImage's measured size.
            Picasso.get().load(commentModel?.user_image).placeholder(R.drawable.user_image).error(R.drawable.user_image).fit().into(imgUserImage)
        }
    }
}
