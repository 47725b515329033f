/*
 * Feeds a RecyclerView from one flat, append-only list that mixes Android and Ios entries. An
 * Android entry whose isHeader is true renders as a header row showing headerTitle. Every other
 * entry renders as an item row reading "brand - model". getItemViewType picks the row kind, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then casts the holder by that
 * same kind, so these three methods must stay in agreement.
 */
package com.lorriria.gss.sicpaconnectproduct.ui.supportPhone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorriria.gss.sicpaconnectproduct.R
import com.lorriria.gss.sicpaconnectproduct.model.Android
import com.lorriria.gss.sicpaconnectproduct.model.Ios

class PhoneListAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Entries are never removed. Both update methods append here, and list indexes equal adapter
     * positions.
     */
    private val masterList: MutableList<T> = ArrayList()


    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val header: View = LayoutInflater.from(parent.context).inflate(R.layout.view_phone_header, parent, false)
                HeaderViewHolder(header)
            } else -> {
                val item = LayoutInflater.from(parent.context).inflate(R.layout.view_phone_item, parent, false)
                ItemViewHolder(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return masterList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        // Any holder that is not a header is cast to ItemViewHolder. A header holder only gets its
        // text when the entry at that position is an Android.
        if (holder !is HeaderViewHolder) {
            (holder as ItemViewHolder).onBind(masterList[pos])
        } else {
            if (masterList[pos] is Android) {
                (holder as HeaderViewHolder).onBind((masterList[pos] as Android).headerTitle)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, Android(true, "iOS") yields TYPE_HEADER even though it titles iOS rows,
        // while Ios entries always yield TYPE_ITEM.
        return if (masterList[position] is Android && (masterList[position] as Android).isHeader) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    fun updateList(list: List<T>) {
        masterList.addAll(list)
        // Refreshes every row rather than only the inserted range.
        notifyDataSetChanged()
    }

    fun updateItem(item: T) {
        masterList.add(item)
        notifyDataSetChanged()
    }


    class HeaderViewHolder(view2: View) : RecyclerView.ViewHolder(view2) {
        private var title: TextView? = view2.findViewById(R.id.title)
        fun onBind(item: String) {
            title?.text = item
        }
    }

    class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private var itemTitle: TextView? = view.findViewById(R.id.item_title)
        fun onBind(item: Any?) {
            if(item is Android){
                itemTitle?.text = "${item.brand?.toString()} - ${item.model?.toString()}"
            }
            else{
                // Any entry that is not an Android is cast to Ios, so any other element type
                // throws ClassCastException here.
                itemTitle?.text = "${(item as Ios).brand?.toString()} - ${(item).model?.toString()}"
            }
        }
    }
}
