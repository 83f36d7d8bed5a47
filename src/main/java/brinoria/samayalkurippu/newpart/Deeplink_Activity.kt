/*
 * Routes an incoming VIEW link to one of the app's home screens and then closes itself. The link
 * text is matched by substring in a fixed order, and the first keyword found picks the screen.
 * Each target opens only when a network is available; otherwise the message toast is shown.
 */
package brinoria.samayalkurippu.newpart

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import brinoria.samayalkurippu.Utils

class Deeplink_Activity : AppCompatActivity() {

    /**
     * Stays empty unless the intent is ACTION_VIEW with data, and an empty string matches no
     * keyword, so no screen opens.
     */
    var url = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        val action = intent.action
        val data = intent.dataString
        if (Intent.ACTION_VIEW == action && data != null) {
            url = data
        }

        println("url : $url")

        // Order decides ties. A link containing both "user_post" and "contractor" goes to
        // UserSamayalHome, and one containing "market" and "store" goes to ViyaparigalHome.
        if (url.contains("user_post")) {

            if (Utils.isNetworkAvailable(this@Deeplink_Activity)) {
                this@Deeplink_Activity.startActivity(Intent(this@Deeplink_Activity, UserSamayalHome::class.java))
            } else {
                Utils.toast_center(this@Deeplink_Activity, "இணைய சேவையை சரிபார்க்கவும்")
            }

        } else if (url.contains("food_need")) {

            if (Utils.isNetworkAvailable(this@Deeplink_Activity)) {
                this@Deeplink_Activity.startActivity(Intent(this@Deeplink_Activity, FoodNeedHome::class.java))
            } else {
                Utils.toast_center(this@Deeplink_Activity, "இணைய சேவையை சரிபார்க்கவும்")
            }

        } else if (url.contains("contractor")) {

            if (Utils.isNetworkAvailable(this@Deeplink_Activity)) {
                this@Deeplink_Activity.startActivity(Intent(this@Deeplink_Activity, ContractorHome::class.java))
            } else {
                Utils.toast_center(this@Deeplink_Activity, "இணைய சேவையை சரிபார்க்கவும்")
            }

        } else if (url.contains("market")) {

            if (Utils.isNetworkAvailable(this@Deeplink_Activity)) {
                this@Deeplink_Activity.startActivity(Intent(this@Deeplink_Activity, ViyaparigalHome::class.java))
            } else {
                Utils.toast_center(this@Deeplink_Activity, "இணைய சேவையை சரிபார்க்கவும்")
            }

        } else if (url.contains("store")) {

            if (Utils.isNetworkAvailable(this@Deeplink_Activity)) {
                this@Deeplink_Activity.startActivity(Intent(this@Deeplink_Activity, KalyanStoreHome::class.java))
            } else {
                Utils.toast_center(this@Deeplink_Activity, "இணைய சேவையை சரிபார்க்கவும்")
            }

        } else if (url.contains("question")) {

            if (Utils.isNetworkAvailable(this@Deeplink_Activity)) {
                this@Deeplink_Activity.startActivity(Intent(this@Deeplink_Activity, QuestionAnswerHome::class.java))
            } else {
                Utils.toast_center(this@Deeplink_Activity, "இணைய சேவையை சரிபார்க்கவும்")
            }
        }

        // Runs on every path, so this activity never stays on the back stack; Back from the opened
        // screen skips it.
        finish()
    }
}
