/*
 * Wraps built content in a TaggedValue; tests read the ContentInfo from its value.
 */
package content

import app.core.TaggedValue

class ContentPayload(val content: TaggedValue)
