/*
 * Displays a list of strings in a RecyclerView, one row per string, and opens a
 * FileDisplayFragment when a row is tapped. onCreateViewHolder inflates each row from
 * list_item_view, and onBindViewHolder writes the string into the row's TextView. The holder's
 * click handler reads that same text back and passes it on as the "file" argument.
 */
package com.pririvo.physicstoolboxsuite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

class FileListAdapter(private val items: List<String>) : RecyclerView.Adapter<FileListAdapter.FileItemHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: FileItemHolder, position: Int) {
        holder.textView.text = items[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileItemHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_view, parent, false)
        return FileItemHolder(inflatedView)
    }

    //ViewHolder class
    class FileItemHolder(item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {

        val textView: TextView = itemView.findViewById(R.id.textview)

        init {
            item.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val context = v.context
            Toast.makeText(context, textView.text, Toast.LENGTH_SHORT).show()
            // The cast throws ClassCastException unless the row view's context is an
            // AppCompatActivity.
            val activity = context as AppCompatActivity
            val bundle = Bundle().apply {
                putString("file", textView.text.toString())
            }
            val fragmentToCall = FileDisplayFragment().apply {
                arguments = bundle
            }
            // Replacing fragment_frame and adding the transaction to the back stack lets Back
            // return to this list.
            activity.supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_frame, fragmentToCall)
                    .addToBackStack(null)
                    .commit()
        }
    }
}
