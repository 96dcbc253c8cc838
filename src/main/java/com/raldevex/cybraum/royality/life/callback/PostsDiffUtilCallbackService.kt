/*
 * Lets DiffUtil compare two DataItemsub lists using category as the identity of each entry.
 */
package com.raldevex.cybraum.royality.life.callback

import android.support.v7.util.DiffUtil

import com.raldevex.cybraum.royality.life.model.DataItemsub

class PostsDiffUtilCallbackService(private val oldList: List<DataItemsub>,
                                   private val newList: List<DataItemsub>) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size

    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].category == newList[newItemPosition].category
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Because contents always compare equal, DiffUtil reports only insertions, removals and
        // moves, never a change within an entry.
        return true
    }
}
