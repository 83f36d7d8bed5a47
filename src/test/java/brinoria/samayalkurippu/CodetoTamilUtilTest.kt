package brinoria.samayalkurippu

import org.junit.Assert.assertEquals
import org.junit.Test

class CodetoTamilUtilTest {
    @Test
    fun convertsTheSampleDbsBaminiToUnicode() {
        assertEquals("சைவம்", CodetoTamilUtil.convertToTamil(0, "irtk;"))
        assertEquals("கத்தரிக்காய் சாம்பார்", CodetoTamilUtil.convertToTamil(0, "fj;jupf;fha; rhk;ghH"))
        assertEquals("கோழி (சிக்கன்)", CodetoTamilUtil.convertToTamil(0, "Nfhop (rpf;fd;)"))
        assertEquals("பொங்கல்", CodetoTamilUtil.convertToTamil(0, "nghq;fy;"))
        assertEquals("துரித உணவுகள்", CodetoTamilUtil.convertToTamil(0, "Jupj czTfs;"))
    }

    @Test
    fun convertsTheSearchKeyboardsUAndUuCodesBackToTheLetterOnTheKey() {
        // What the u and uu keys type after ஸ, ங, ஞ, ள, ஜ, ன, ப, ச; the search builds a Regex of it.
        val typed = listOf("]{", "q{", "Q{h", "s{h", "[_", "D}", "g+", "#")
        assertEquals("ஸு ஙு ஞூ ளூ ஜூ னூ பூ சூ", typed.joinToString(" ") { CodetoTamilUtil.convertToTamil(0, it) })
        assertEquals("நூடுல்ஸ்", CodetoTamilUtil.convertToTamil(0, "E}Ly;];"))
    }
}
