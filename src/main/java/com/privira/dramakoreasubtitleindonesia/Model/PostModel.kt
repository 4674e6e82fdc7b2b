/*
 * Serializable post fields; view, favorite and comment start at 0 rather than null, which
 * PostViewHolder's !! count checks rely on.
 */
package com.privira.dramakoreasubtitleindonesia.Model

import java.io.Serializable

class PostModel : Serializable {
    var post_id: Int? = null
    var post_title: String? = null
    var title: String? = null
    var post_image: String? = null
    var post_years: String? = null
    var view: Int? = 0
    var favorite: Int? = 0
    var comment: Int? = 0
    var category: String? = null
    var post_content: String? = null
    var episode_id: Int? = null
}
