// Stands in for AndroidX viewpager2 internal fragment state adapter; only the members app code calls.
package app.adapter

abstract class ContainerAdapter {
    abstract val controller: Controller

    abstract fun bindHolder(holder: ContainerViewHolder)

    interface Controller {
        fun isBlocked(): Boolean
    }
}
