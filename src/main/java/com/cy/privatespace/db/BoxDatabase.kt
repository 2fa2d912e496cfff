package com.cy.privatespace.db

import android.annotation.SuppressLint
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.cy.privatespace.PrivateSpaceApplication
import unnamed.BoxDao
import unnamed.BoxEntity

@Database(entities = [BoxEntity::class], version = 1)
abstract class BoxDatabase : RoomDatabase() {

    abstract fun getBoxDao(): BoxDao

    companion object {
        /**
         * Built when the companion first loads, so PrivateSpaceApplication.appContext must already be set;
         * every caller then shares this instance.
         */
        @SuppressLint("StaticFieldLeak")
        private val instance: BoxDatabase = Room.databaseBuilder(
            PrivateSpaceApplication.appContext,
            BoxDatabase::class.java, "boxConfig"
        ).build()

        fun getDatabase(): BoxDatabase = instance
    }
}
