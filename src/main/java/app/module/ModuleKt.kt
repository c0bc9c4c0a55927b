/*
 * Builds a module descriptor by running the declaration block on a fresh instance.
 */
package app.module

import app.descriptor.ModuleDescriptor

fun createModule(
    isDebug: Boolean = false,
    moduleDeclaration: ModuleDescriptor.() -> Unit
): ModuleDescriptor {
    val moduleDescriptor = ModuleDescriptor(isDebug)
    moduleDescriptor.moduleDeclaration()
    return moduleDescriptor
}
