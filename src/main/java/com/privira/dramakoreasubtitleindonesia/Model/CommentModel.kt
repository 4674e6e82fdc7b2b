/*
 * Serializable holder for one comment's fields, read by CommentViewHolder; every value is nullable
 * and starts as null.
 */
package com.privira.dramakoreasubtitleindonesia.Model

import java.io.Serializable

class CommentModel : Serializable {
    var comment_id: Int? = null
    var comment_date: String? = null
    var comment_content: String? = null
    var comment: Int? = null
    var user_image: String? = null
    var user_nicename: String? = null
}
