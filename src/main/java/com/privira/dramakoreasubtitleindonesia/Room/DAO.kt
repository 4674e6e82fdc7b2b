/*
 * Room DAO for table_favorite, with rows keyed by post_id for lookup and deletion.
 */
package com.privira.dramakoreasubtitleindonesia.Room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.privira.dramakoreasubtitleindonesia.Room.table.TableFavorite

@Dao
interface DAO {


    /**
     * Uses Room's default ABORT conflict strategy, so a clashing primary key throws an exception.
     */
    @Insert
    fun insertFavorit(tableFavorite: TableFavorite)

    @Query("DELETE FROM table_favorite WHERE post_id =:post_id")
    fun deleteFavorit(post_id: Int?)

    /**
     * Returns null when no row has this post_id.
     */
    @Query("SELECT * FROM table_favorite WHERE post_id =:post_id")
    fun getFavorite(post_id: Int?): TableFavorite?

    @Query("SELECT * FROM table_favorite ORDER BY id DESC")
    fun getAllFavorite(): List<TableFavorite>
}
