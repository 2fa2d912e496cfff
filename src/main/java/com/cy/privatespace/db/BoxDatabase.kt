package com.cy.privatespace.db

import android.annotation.SuppressLint
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import unnamed.BoxDao
import unnamed.BoxEntity
import unnamed.ContextHolder

@Database(entities = [BoxEntity::class], version = 1)
abstract class BoxDatabase : RoomDatabase() {

    abstract fun getBoxDao(): BoxDao

    companion object {
        /**
         * Built when the companion first loads, so ContextHolder must already hold a context;
         * every caller then shares this instance.
         */
        @SuppressLint("StaticFieldLeak")
        private val instance: BoxDatabase = Room.databaseBuilder(
            ContextHolder.instance.getContext(),
            BoxDatabase::class.java, "boxConfig"
        ).build()

        fun getInstance(): BoxDatabase = instance
    }
}
