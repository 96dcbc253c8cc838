/*
 * Tells DiffUtil how two contact lists differ: a pair of entries is the same item when contactId
 * matches, and contents are compared by name alone.
 */
package com.raldevex.cybraum.royality.life.callback

import android.support.v7.util.DiffUtil

import com.raldevex.cybraum.royality.life.model.ContactDataItem

class PostsDiffUtilCallback(private val oldList: List<ContactDataItem>,
                            private val newList: List<ContactDataItem>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size

    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Example: contactId 7 at old position 0 and at new position 3 is reported as a move
        // rather than a removal and insertion.
        return oldList[oldItemPosition].contactId == newList[newItemPosition].contactId
    }

    /**
     * Items matched by id are reported as changed when their names differ.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].name == newList[newItemPosition].name
    }
}
