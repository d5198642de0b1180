package com.dratavo.code.customui

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Holder for Epoxy models: keeps the bound item view, and subclasses declare their views with
 * `val name: Type by bind(R.id.x)`, looked up once on first use.
 */
abstract class BaseEpoxyHolder : EpoxyHolder() {
    lateinit var itemView: View

    override fun bindView(itemView: View) {
        this.itemView = itemView
    }

    protected fun <V : View> bind(id: Int): ReadOnlyProperty<BaseEpoxyHolder, V> =
        LazyView { holder: BaseEpoxyHolder, property ->
            holder.itemView.findViewById(id) as V?
                ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")
        }

    private class LazyView<V>(
        private val initializer: (BaseEpoxyHolder, KProperty<*>) -> V
    ) : ReadOnlyProperty<BaseEpoxyHolder, V> {
        private var value: V? = null

        override fun getValue(thisRef: BaseEpoxyHolder, property: KProperty<*>): V {
            return value ?: initializer(thisRef, property).also { value = it }
        }
    }
}
