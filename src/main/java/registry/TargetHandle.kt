package registry

/**
 * A registered target; id is the key it is known by.
 */
class TargetHandle(val id: Any)
