package com.privira.dramakoreasubtitleindonesia.Model

import java.util.ArrayList

/**
 * status stays false unless set. data may be null.
 */
class PostResponse {
    var status: Boolean = false
    var message: String? = null
    var data: ArrayList<PostModel>? = null
}
