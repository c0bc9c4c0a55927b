/*
 * Registers classes on a module's value and maps each class's generated name back to that value in
 * the paired descriptor.
 */
package app.module

import app.definition.ClassNames
import app.descriptor.ModuleDescriptor
import app.instance.ModuleValue
import kotlin.reflect.KClass

fun Pair<ModuleDescriptor, ModuleValue<*>>.registerClasses(classes: Array<KClass<*>>): Pair<ModuleDescriptor, ModuleValue<*>> {
    second.describer.classes += classes
    classes.forEach { klass ->
        val name = ClassNames.nameOf(
            klass,
            second.describer.moduleName,
            second.describer.moduleVersion
        )
        first.saveMapping(
            name,
            second,
            true
        )
    }
    // Returns the same pair, so calls can be chained.
    return this
}
