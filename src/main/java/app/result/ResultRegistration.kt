/*
 * Holds a result callback together with the contract it belongs to.
 */
package app.result

import contract.ResultContract

class ResultRegistration(val callback: ResultCallback, val contract: ResultContract)
