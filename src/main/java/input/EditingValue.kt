package input

/** Text with its composing region [regionStart, regionEnd); a negative start means none. */
class EditingValue(val text: String, val regionStart: Int, val regionEnd: Int)
