/*
 * A process-wide logger whose copy-on-write list lets any thread plant a tree while another logs;
 * before any tree is planted, messages go nowhere.
 */
package logging

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logger: each message goes to every planted tree.
 */
object Logs {
    interface Tree {
        fun log(message: String)
    }

    private val trees = CopyOnWriteArrayList<Tree>()

    fun plant(tree: Tree) {
        trees += tree
    }

    fun log(message: String) {
        trees.forEach { it.log(message) }
    }
}
