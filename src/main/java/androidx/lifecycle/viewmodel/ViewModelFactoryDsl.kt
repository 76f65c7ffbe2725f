package androidx.lifecycle.viewmodel

/**
 * Each DSL builder cannot see properties, functions, or scopes declared in outer DSL builders, even if they are annotated with [ViewModelFactoryDsl].
 */
@DslMarker
annotation class ViewModelFactoryDsl
