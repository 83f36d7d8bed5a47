package brinoria.samayalkurippu

/**
 * Turns Tamil written in the Bamini font encoding (the db's text, shown with baamini.ttf) into
 * Unicode Tamil, for titles and shared text. Mode 0 is Bamini, the only one the app uses.
 */
class CodetoTamilUtil {
    companion object {
        private val consonants = mapOf(
            'f' to "க", 'q' to "ங", 'r' to "ச", 'Q' to "ஞ", 'l' to "ட", 'z' to "ண",
            'j' to "த", 'e' to "ந", 'd' to "ன", 'g' to "ப", 'k' to "ம", 'a' to "ய",
            'u' to "ர", 'y' to "ல", 't' to "வ", 'o' to "ழ", 's' to "ள", 'w' to "ற",
            '[' to "ஜ", '\\' to "ஷ", ']' to "ஸ", '`' to "ஹ"
        )
        private val others = mapOf(
            'm' to "அ", 'M' to "ஆ", ',' to "இ", '<' to "ஈ", 'c' to "உ", 'C' to "ஊ",
            'v' to "எ", 'V' to "ஏ", 'I' to "ஐ", 'x' to "ஒ", 'X' to "ஓ", '"' to "ஃ",
            'h' to "ா", 'p' to "ி", 'P' to "ீ", ';' to "்", 'n' to "ெ", 'N' to "ே", 'i' to "ை",
            'F' to "கு", '$' to "கூ", 'R' to "சு", 'b' to "டி", 'B' to "டீ", 'L' to "டு",
            '^' to "டூ", 'J' to "து", 'E' to "நு", 'D' to "னு", 'G' to "பு", 'K' to "மு",
            '%' to "மூ", 'A' to "யு", 'U' to "ரு", 'Y' to "லு", 'S' to "ளு", 'T' to "வு",
            'O' to "ழு", 'W' to "று", 'Z' to "ணு", '&' to "ரூ", '*' to "ழூ", 'H' to "ர்",
            '>' to ",", '=' to "ஸ்ரீ", '#' to "சூ", '{' to "ு", '_' to "ூ"
        )

        @JvmStatic
        fun convertToTamil(type: Int, text: String?): String {
            if (text == null) return ""
            if (type != 0) return text
            val out = StringBuilder()
            var i = 0
            while (i < text.length) {
                val ch = text[i]
                val next = text.getOrNull(i + 1)
                val consonant = next?.let { consonants[it] }
                if (ch == 'x' && next == 's') {
                    out.append("ஔ"); i += 2
                } else if (ch == '{' && next == 'h') {
                    out.append("ூ"); i += 2
                } else if (ch == '}' || ch == '+') {
                    // Lengthens the u sign before it ("D}" is னூ), or adds the uu sign ("g+" is பூ).
                    if (out.endsWith("ு")) out.setLength(out.length - 1)
                    out.append("ூ"); i++
                } else if ((ch == 'n' || ch == 'N' || ch == 'i') && consonant != null) {
                    // Bamini types the vowel sign before its consonant; Unicode puts it after.
                    out.append(consonant)
                    val after = text.getOrNull(i + 2)
                    when {
                        ch == 'n' && after == 'h' -> { out.append("ொ"); i += 3 }
                        ch == 'N' && after == 'h' -> { out.append("ோ"); i += 3 }
                        ch == 'n' && after == 's' -> { out.append("ௌ"); i += 3 }
                        else -> { out.append(others[ch]); i += 2 }
                    }
                } else {
                    out.append(consonants[ch] ?: others[ch] ?: ch.toString()); i++
                }
            }
            return out.toString()
        }
    }
}
