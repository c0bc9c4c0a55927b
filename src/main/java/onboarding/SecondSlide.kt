package onboarding

import com.pririvo.physicstoolboxsuite.ar.R

/**
 * The second slide of the visualizer's introduction (OnBoardClass).
 */
class SecondSlide : TextSlide(R.string.onboarding_title_2, R.string.onboarding_text_2)
