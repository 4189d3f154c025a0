/*
 * An empty marker interface; Dispatcher can be built from one.
 */
package compat

interface Creator
