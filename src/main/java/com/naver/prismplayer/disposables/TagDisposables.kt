/*
 * Wraps a CompositeDisposable and adds a tag index, so that one subscription per tag can be
 * replaced or cancelled by its tag. addWithTag writes to both the tag map and the composite.
 * remove and delete, called with a disposable, also drop every tag that points to it. removeTagged
 * and deleteTagged find the disposable by its tag and act only on the composite.
 */
package com.naver.prismplayer.disposables

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer

class TagDisposables : Disposable, DisposableContainer {
    private val composite = CompositeDisposable()
    private val tagMap = hashMapOf<Any, Disposable>()

    override fun isDisposed(): Boolean {
        return composite.isDisposed
    }

    private fun addDisposable(disposable: Disposable) = composite.add(disposable)

    private fun removeDisposable(disposable: Disposable) = composite.remove(disposable)

    private fun removeFromTagMap(disposable: Disposable) {
        // Filtering first builds a separate map, so removing keys inside forEach does not change
        // the map that is being iterated.
        tagMap.filter {
            it.value == disposable
        }.forEach {
            tagMap.remove(it.key)
        }
    }

    /**
     * A null argument returns false. CompositeDisposable.delete takes the item out without
     * disposing it, while remove disposes it.
     */
    override fun delete(disposable: Disposable?) = disposable?.run {
        val isDeleted = deleteDisposable(disposable)
        if (isDeleted) {
            removeFromTagMap(this)
        }
        return@run isDeleted
    } ?: false

    private fun deleteDisposable(disposable: Disposable) = composite.delete(disposable)

    override fun add(disposable: Disposable?) = disposable?.run { addDisposable(disposable) } ?: false


    override fun remove(disposable: Disposable?) = disposable?.run {
        val isRemoved = removeDisposable(disposable)
        if (isRemoved) {
            removeFromTagMap(disposable)
        }
        return@run isRemoved
    } ?: false

    /** @return false if disposable is not added to this container. */
    fun addWithTag(tag: Any, disposable: Disposable): Boolean {
        // An existing disposable under the same tag is removed and disposed before the new one
        // takes its place.
        if (tagMap[tag] != null) {
            removeTagged(tag)
        }

        tagMap[tag] = disposable
        return addDisposable(disposable)
    }

    /**
     * After dispose, the composite disposes anything later added to it at once. clearAll, by
     * contrast, leaves the container usable.
     */
    override fun dispose() {
        tagMap.clear()
        composite.dispose()
    }

    fun clearAll() {
        tagMap.clear()
        composite.clear()
    }

    fun removeTagged(tag: Any) = tagMap[tag]?.run { removeDisposable(this) } ?: false

    fun deleteTagged(tag: Any) = tagMap[tag]?.run { deleteDisposable(this) } ?: false

    /**
     * map runs add for every item before any is checked. The result is true if at least one add
     * succeeded.
     */
    fun addAllDisposables(vararg disposables: Disposable) = disposables.map {
        add(it)
    }.any { it }

    fun size() = composite.size()
}
