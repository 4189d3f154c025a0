/*
 * A single-value enum, so INSTANCE serves as a shared singleton target.
 */
package defaults

enum class DefaultTarget { INSTANCE }
