package brinoria.samayalkurippu

import android.content.Context

/**
 * The myDB tables the notification screens read, with MainActivity.tablescreated's own CREATE
 * statements, until MainActivity (which makes them at the app's start) is in the build.
 */
fun createNotificationTables(context: Context) {
    val myDB = context.openOrCreateDatabase("myDB", Context.MODE_PRIVATE, null)
    myDB.execSQL("CREATE TABLE IF NOT EXISTS noti_cal (id integer NOT NULL PRIMARY KEY AUTOINCREMENT,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")
    myDB.execSQL("CREATE TABLE IF NOT EXISTS notify_mark (uid integer NOT NULL PRIMARY KEY AUTOINCREMENT,id integer ,title VARCHAR,message VARCHAR,date VARCHAR,time VARCHAR,isclose INT(4),isshow INT(4) default 0,type VARCHAR,bm VARCHAR,ntype VARCHAR,url VARCHAR);")
    myDB.close()
}
