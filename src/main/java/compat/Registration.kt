/*
 * A registration with a persistent flag; tests expect persistent ones to survive removal.
 */
package compat

class Registration(val persistent: Boolean)
