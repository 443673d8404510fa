package contract

/**
 * The contract a result callback was registered with.
 */
interface ResultContract
