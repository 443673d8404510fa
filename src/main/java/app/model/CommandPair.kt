package app.model

/**
 * The discovered services, as readable text and as JSON.
 */
class CommandPair(val pretty: String, val json: String)
