package onboarding

import com.pririvo.physicstoolboxsuite.ar.R

/**
 * The first slide of the visualizer's introduction (OnBoardClass).
 */
class FirstSlide : TextSlide(R.string.onboarding_title_1, R.string.onboarding_text_1)
