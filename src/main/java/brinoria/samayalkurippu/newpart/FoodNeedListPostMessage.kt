/*
 * Queues result as a message with code what on the given handler and returns whether it was
 * queued.
 */
package brinoria.samayalkurippu.newpart

    fun FoodNeedList.FoodNeedListIdHandlerloop.postMessage(handlerloop: FoodNeedList.FoodNeedListIdHandlerloop, what: Int, result:String?): Boolean {
        return handlerloop.sendMessage(handlerloop.obtainMessage(what, result))
}
