/*
 * Shows a ruler view whose units are switched between inches and centimetres by a switch, and
 * stores the chosen unit in RulerPreferences. The switch's checked state maps to the units:
 * checked means inches, unchecked means centimetres. The saved choice is read back into the switch
 * each time the view is created.
 */
package com.pririvo.physicstoolboxsuite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.Fragment
import java.util.LinkedHashMap

class RulerFragment : Fragment() {

    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    lateinit var unitSwitch: Switch
    lateinit var ruler: RulerViewNew

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_new_ruler,
            container,
            false
        )

        unitSwitch = view.findViewById(R.id.switch_unit)
        ruler = view.findViewById(R.id.ruler)


        // Each toggle updates the ruler, saves the new state and redraws the ruler.
        unitSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ruler.setRulerType(RulerViewNew.RulerType.INCH)
            } else {
                ruler.setRulerType(RulerViewNew.RulerType.CM)
            }
            RulerPreferences.setRulerType(requireContext(), isChecked)
            ruler.invalidate()
        }

        // This runs after the listener is attached, so restoring the saved value goes through the
        // same path. The listener only fires if the saved value differs from the switch's current
        // state.
        unitSwitch.isChecked = RulerPreferences.getRulerType(requireContext())




        return view
    }
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The view cache is emptied whenever the fragment's view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
