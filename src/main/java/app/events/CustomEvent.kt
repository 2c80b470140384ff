package app.events

/** An event that a module tracks is the SDK's tracked event. */
typealias CustomEvent = model.EnrichedEvent
