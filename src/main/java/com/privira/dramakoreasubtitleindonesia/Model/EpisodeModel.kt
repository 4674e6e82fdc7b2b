/*
 * Serializable episode entry that carries its own download and streaming lists of DownloadModel.
 */
package com.privira.dramakoreasubtitleindonesia.Model

import java.io.Serializable
import java.util.ArrayList

class EpisodeModel : Serializable {
    var episode_id: Int? = null
    var episode: String? = null
    var download: ArrayList<DownloadModel>? = null
    var streaming: ArrayList<DownloadModel>? = null
}
