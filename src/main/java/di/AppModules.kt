package di

import app.format.AngleFormatter
import app.format.Converter
import app.format.DegreeFormatter
import org.koin.core.module.Module
import org.koin.dsl.module

object AppModules {

    /**
     * Brings an angle in degrees into the range -180 to 180, so that after the formatters drop the
     * sign the protractor shows 0 to 180: 270 reads as 90, -200 as 160.
     */
    private class AngleCorrection : Converter<Double, Double> {
        override fun convert(value: Double): Double {
            val turned = ((value % 360.0) + 360.0) % 360.0
            return if (turned > 180.0) turned - 360.0 else turned
        }
    }

    private val formatModule = module {
        single<Converter<Double, Double>> { AngleCorrection() }
        factory { AngleFormatter(get()) }
        factory { DegreeFormatter(get()) }
    }

    fun all(): List<Module> = listOf(formatModule)
}
