/*
 * Turns text into lowercase pinyin through the Pinyin library, one character at a time, and can
 * also collect each character's first pinyin letter. getSystemContacts stores the pinyin for
 * search.
 */
package com.velsanor.contacts

import android.text.TextUtils
import com.github.promeg.pinyinhelper.Pinyin

object PinYinUtils {

    /**
     * 转拼音.
     */
    fun toPinyin(contact: String?): String {
        if (contact == null || contact.isEmpty()) {
            return ""
        }

        val sb = StringBuilder()
        for (i in 0 until contact.length) {
            val c = contact[i]
            val pyc = Pinyin.toPinyin(c)
            sb.append(pyc)
        }
        val result = sb.toString()

        // Lowercased to match searchContacts, which lowercases its input before comparing it to
        // pinyin.
        return result.lowercase()
    }


    /**
     * Get pinyin initials
     */
    fun getPinyinInitials(name: String): String {
        val initials = StringBuilder()
        for (i in 0 until name.length) {
            val aChinese = name[i]
            val pinyin = Pinyin.toPinyin(aChinese)
            // Characters whose conversion is empty add nothing.
            if (!TextUtils.isEmpty(pinyin)) {
                initials.append(pinyin[0])
            }
        }
        return initials.toString()
    }

}
