package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

import com.pririvo.physicstoolboxsuite.ar.R

/**
 * The last slide of the visualizer's introduction. Its button calls getStarted on the activity
 * (OnBoardClass) through android:onClick in the layout.
 */
class FourthSlide : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.onboarding_slide_last, container, false)
    }
}
