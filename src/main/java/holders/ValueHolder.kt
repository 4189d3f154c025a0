/*
 * An empty class with no state or members.
 */
package holders

class ValueHolder
