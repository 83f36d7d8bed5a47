/*
 * Finds the longest common subsequence of two strings and colors the characters of the first
 * string that form it. highlightLCS lowercases both texts with the default locale, gets the shared
 * subsequence from lcs, then walks the lowercased first text and marks each match on a copy of the
 * original text.
 */
package brinoria.samayalkurippu.shop.searchdialog

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import java.util.Locale

import kotlin.math.max

object StringsHelper {
    fun highlightLCS(text1: String, text2: String, highlightColor: Int): SpannableStringBuilder {
        var str2 = StringsHelper.lcs(text1.lowercase(Locale.getDefault()), text2.lowercase(Locale.getDefault()))
        val str1 = text1.lowercase(Locale.getDefault())

        val result = SpannableStringBuilder()
        result.append(text1)

        var i = 0
        while (i < str1.length && str2.isNotEmpty()) {
            // Greedy left-to-right match: str2 is a subsequence of str1, so every one of its
            // characters is found; "Banana" against "bn" colors indexes 0 and 2.
            if (str1[i] == str2[0]) {
                result.setSpan(ForegroundColorSpan(highlightColor), i, i + 1, 0)
                str2 = str2.substring(1)
            }
            i++
        }
        return result
    }

    fun lcs(text1: String, text2: String): String {
        // num[i][j] holds the LCS length of the first i chars of text1 and the first j of text2;
        // row and column 0 stay zero.
        val num = Array(text1.length + 1) { IntArray(text2.length + 1) }
        for (i in 0 until text1.length) {
            for (j in 0 until text2.length) {
                if (text1[i] == text2[j]) num[i + 1][j + 1] = num[i][j] + 1 else num[i + 1][j + 1] = max(
                    num[i + 1][j], num[i][j + 1]
                )
            }
        }

        var x = text1.length
        var y = text2.length

        val rev = StringBuffer()// reverse string builder to get the original
        // order
        while (x != 0 && y != 0) { // follow algorithm to retrieve the show the
            // substring
            if (num[x][y] == num[x - 1][y]) {
                x--
            } else if (num[x][y] == num[x][y - 1]) {
                y--
            } else {
                assert(text1[x - 1] == text2[y - 1])
                rev.append(text1[x - 1])
                x--
                y--
            }
        }
        // reverse the string to get the original string
        return rev.reverse().toString()
    }
}
