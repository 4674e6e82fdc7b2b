/*
 * Keeps a favorited post as a Room row in table_favorite: setFavorite copies six fields in from a
 * PostModel and getFavorite copies them back into a new PostModel, while Room assigns the row id.
 */
package com.privira.dramakoreasubtitleindonesia.Room.table

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.privira.dramakoreasubtitleindonesia.Model.PostModel
import java.io.Serializable

@Entity(tableName = "table_favorite")
class TableFavorite : Serializable {
        /**
         * Null until insert, when Room generates it; it never passes to or from PostModel, so it
         * differs from post_id.
         */
        @PrimaryKey(autoGenerate = true)
        var id: Int? = null

        var post_id: Int? = null
        var post_title: String? = null
        var title: String? = null
        var post_image: String? = null
        var post_years: String? = null
        var post_content: String? = null

        fun setFavorite(postModel: PostModel){
                post_id = postModel.post_id
                post_title = postModel.post_title
                title = postModel.title
                post_image = postModel.post_image
                post_years = postModel.post_years
                post_content = postModel.post_content
        }

        /**
         * Returns a fresh PostModel on each call, and the row id is not carried over.
         */
        fun getFavorite(): PostModel {
                var postModel = PostModel()
                postModel.post_id = post_id
                postModel.post_title = post_title
                postModel.title = title
                postModel.post_image = post_image
                postModel.post_years = post_years
                postModel.post_content = post_content
                return postModel
        }
}
