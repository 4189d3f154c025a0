/*
 * Keeps the list of Registrations; removal goes through Dispatcher.
 */
package registry

import compat.Registration

class Registry {
    val entries = ArrayList<Registration>()
}
