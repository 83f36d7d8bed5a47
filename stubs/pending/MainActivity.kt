package brinoria.samayalkurippu

import androidx.appcompat.app.AppCompatActivity

/**
 * Build-only stand-in, so that NotificationRead, Shown_msg and Main_Indexing (which start
 * MainActivity) compile before src/main/java/brinoria/samayalkurippu/MainActivity.kt joins the
 * build. Delete this file and its pom.xml line when that file is listed.
 */
class MainActivity : AppCompatActivity()
