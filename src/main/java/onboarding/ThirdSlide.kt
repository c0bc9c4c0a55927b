package onboarding

import com.pririvo.physicstoolboxsuite.ar.R

/**
 * The third slide of the visualizer's introduction (OnBoardClass).
 */
class ThirdSlide : TextSlide(R.string.onboarding_title_3, R.string.onboarding_text_3)
