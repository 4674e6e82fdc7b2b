/*
 * Builds one Room database holding the favorites table, cached in a companion field and shared
 * through getDai. Callers get DAO access from the instance that getDb returns.
 */
package com.privira.dramakoreasubtitleindonesia.Room

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.privira.dramakoreasubtitleindonesia.Room.table.TableFavorite

/**
 * If the schema version changes without a migration, fallbackToDestructiveMigration drops and
 * recreates the tables, and stored favorites are lost.
 */
@Database(entities = [TableFavorite::class], version = 5)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getDao(): DAO

    companion object {
        private var INSTANCE: AppDatabase? = null
        fun getDb(context: Context): AppDatabase {
            if (INSTANCE == null) {
                INSTANCE = Room.databaseBuilder(
                    context,
                    AppDatabase::class.java,
                    "dramakoreasubtitleindonesia"
                )
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return INSTANCE as AppDatabase
        }

        /**
         * Closes the database and drops the cached reference. The next getDb builds a new
         * instance.
         */
        fun destroyInstance() {
            INSTANCE?.close()
            INSTANCE = null

        }
    }
}
