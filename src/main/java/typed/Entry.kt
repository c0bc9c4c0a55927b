package typed

/**
 * Base of Labeled. Declares no members.
 */
interface Entry
