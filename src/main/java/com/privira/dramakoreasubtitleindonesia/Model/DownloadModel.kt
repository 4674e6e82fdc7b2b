package com.privira.dramakoreasubtitleindonesia.Model

import java.io.Serializable

/**
 * source names the kind of link, e.g. "subtitle", "hls", "youtube", "embed".
 */
class DownloadModel : Serializable {
    var title: String? = null
    var source: String? = null
    var url: String? = null
}
