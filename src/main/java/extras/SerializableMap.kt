package extras

import java.io.Serializable

/** Carries an event's map in an Intent extra ("event_map"). */
class SerializableMap(val map: HashMap<String, Any>) : Serializable
