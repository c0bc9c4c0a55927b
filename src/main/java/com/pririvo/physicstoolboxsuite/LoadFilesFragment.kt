/*
 * Lists the .csv files in the app's private files directory in a divided vertical list backed by
 * FileListAdapter, and shows an informational dialog each time the view is created. The file list
 * is read once per onCreateView, so files added later appear only after the view is rebuilt.
 * viewCache is emptied in onDestroyView.
 */
package com.pririvo.physicstoolboxsuite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class LoadFilesFragment : Fragment() {
    val viewCache = mutableMapOf<Int, View?>()
    /**
     * The suffix match is case-sensitive, so ".CSV" names are skipped. A detached fragment or an
     * unreadable directory gives an empty list.
     */
    private fun listCsvFiles(): List<String> {
        val csvFiles = mutableListOf<String>()
        val files = context?.filesDir?.list()
        files?.forEach { name ->
            if (name.endsWith(".csv")) {
                csvFiles.add(name)
            }
        }
        return csvFiles
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val originalView = inflater.inflate(R.layout.fragment_load_files, container, false)
        val recyclerView = originalView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = FileListAdapter(listCsvFiles())
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))

        // requireActivity throws if the fragment is detached. The OK button has no listener, so it
        // only dismisses the dialog.
        val alertDialogBuilder =
            AlertDialog.Builder(
                requireActivity(),
                R.style.AppCompatAlertDialogStyle
            )
        alertDialogBuilder.setTitle(getString(R.string.title_storage_location_changed))
        alertDialogBuilder.setMessage(getString(R.string.files_moved))
        alertDialogBuilder.setPositiveButton("OK", null)
        alertDialogBuilder.show()
        return originalView
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
