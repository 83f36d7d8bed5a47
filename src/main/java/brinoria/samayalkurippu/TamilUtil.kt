package brinoria.samayalkurippu

/**
 * Bamini codes for the search screen's keyboard (the search field is drawn in the Bamini font).
 * Mode 0: a key's Unicode Tamil label to its Bamini code ("ம" gives "k"); a label it does not know
 * is kept. Mode 5: a consonant's code with vowel-sign codes after it, put into the order Bamini
 * types them, the e/ee/ai sign first ("kn" gives "nk", "knh" gives "nkh").
 */
object TamilUtil {
    private val codes = mapOf(
        "அ" to "m", "ஆ" to "M", "இ" to ",", "ஈ" to "<", "உ" to "c", "ஊ" to "C", "எ" to "v",
        "ஏ" to "V", "ஐ" to "I", "ஒ" to "x", "ஓ" to "X", "ஔ" to "xs", "ஃ" to "\"",
        "க" to "f", "ங" to "q", "ச" to "r", "ஞ" to "Q", "ட" to "l", "ண" to "z", "த" to "j",
        "ந" to "e", "ப" to "g", "ம" to "k", "ய" to "a", "ர" to "u", "ல" to "y", "வ" to "t",
        "ழ" to "o", "ள" to "s", "ற" to "w", "ன" to "d", "ஜ" to "[", "ஷ" to "\\", "ஸ" to "]",
        "ஹ" to "`"
    )
    private val signs = listOf("nh", "Nh", "ns", "n", "N", "i")

    fun convertToTamil(mode: Int, text: String): String {
        if (mode == 5) {
            val sign = signs.firstOrNull { text.length > it.length && text.endsWith(it) } ?: return text
            val consonant = text.substring(0, text.length - sign.length)
            return sign.substring(0, 1) + consonant + sign.substring(1)
        }
        return codes[text] ?: text
    }
}
