package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

import com.pririvo.physicstoolboxsuite.ar.R

/**
 * A slide of the visualizer's introduction (OnBoardClass) showing a title and a text.
 */
abstract class TextSlide(private val title: Int, private val text: Int) : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached here, because the slide host adds the returned view itself.
        val view = inflater.inflate(R.layout.onboarding_slide, container, false)
        view.findViewById<TextView>(R.id.slide_title)!!.setText(title)
        view.findViewById<TextView>(R.id.slide_text)!!.setText(text)
        return view
    }
}
