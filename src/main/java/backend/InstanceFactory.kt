/*
 * A Binding marker interface that adds no members of its own.
 */
package backend

import inject.Binding

interface InstanceFactory : Binding
