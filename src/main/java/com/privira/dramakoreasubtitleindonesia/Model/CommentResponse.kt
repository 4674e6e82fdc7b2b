package com.privira.dramakoreasubtitleindonesia.Model

import java.util.ArrayList

/**
 * status stays false unless set. comment may be null.
 */
class CommentResponse {
    var status: Boolean = false
    var message: String? = null
    var comment: ArrayList<CommentModel>? = null
}
