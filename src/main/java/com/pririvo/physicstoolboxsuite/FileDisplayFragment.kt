package com.pririvo.physicstoolboxsuite

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Shows the rows of the CSV file named by the "file" argument, one table row per line. A bare
 * name (from LoadFilesFragment's list) is looked up in filesDir; an absolute path is read as is.
 */
class FileDisplayFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_file_display, container, false)
        val name = arguments?.getString("file") ?: ""
        val nameView = rootView.findViewById<TextView>(R.id.file_name)
        val table = rootView.findViewById<TableLayout>(R.id.csv_table)
        nameView.text = name

        var file = File(name)
        if (!file.isAbsolute) file = File(requireContext().filesDir, name)
        if (!file.isFile) {
            nameView.text = getString(R.string.file_not_found, name)
            return rootView
        }
        val lines = file.readLines().filter { it.isNotEmpty() }
        // The recorders write ";" between fields where the locale's decimal mark is ",", and ","
        // otherwise; the header row tells which.
        val separator = if (lines.isNotEmpty() && lines[0].contains(';')) ";" else ","
        for (line in lines) {
            val row = TableRow(context)
            for (field in line.split(separator)) {
                val cell = TextView(context)
                cell.text = field
                cell.setTextColor(Color.WHITE)
                cell.setPadding(8, 4, 8, 4)
                row.addView(cell)
            }
            table.addView(row)
        }
        return rootView
    }
}
