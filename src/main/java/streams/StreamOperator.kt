/*
 * A Stream marker that adds no members.
 */
package streams

import flow.Stream

interface StreamOperator : Stream
