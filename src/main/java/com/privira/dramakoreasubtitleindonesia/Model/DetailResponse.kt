/*
 * Response wrapper for a post's detail: a status flag, a message, the post, and download,
 * streaming and episode lists.
 */
package com.privira.dramakoreasubtitleindonesia.Model

import java.util.ArrayList

class DetailResponse {
    var status: Boolean = false
    var message: String? = null
    var detail: PostModel? = null
    var download: ArrayList<DownloadModel>? = null
    var streaming: ArrayList<DownloadModel>? = null
    var episode: ArrayList<EpisodeModel>? = null
}
