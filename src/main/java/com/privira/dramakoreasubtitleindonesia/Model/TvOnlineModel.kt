/*
 * Title, image and url of one entry; Serializable, so it fits Intent extras.
 */
package com.privira.dramakoreasubtitleindonesia.Model

import java.io.Serializable

class TvOnlineModel : Serializable {
    var title: String? = null
    var image: String? = null
    var url: String? = null
}
