/*
 * An empty class: it holds no state and adds no behavior.
 */
package bike.donkey.lockkit.results

class InitSdkSuccess
