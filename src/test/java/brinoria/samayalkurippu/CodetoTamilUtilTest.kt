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
}
